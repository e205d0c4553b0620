/*
 * Application subclass that creates one DataMgr when the process starts, backed by a Holder built
 * on the application context, and hands it out through getData.
 */
package jp.fenroto.evenhead.festival;

import android.app.Application;

import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.holder.Holder;

public class FestivalApp extends Application {

    private DataMgr m_data;

    @Override public void onCreate() {
        super.onCreate();
        // The application context is used rather than this activity-independent object itself, and
        // getData returns null until this line has run.
        m_data = new DataMgr( new Holder( getApplicationContext() ) );
    }

    public DataMgr getData() { return m_data; }

}
