/*
 * Front for the festival data used by the rest of the app. analyzeFestivalInfo parses a DOM
 * document into a FestivalInfo kept only in m_info, while setData passes a FestivalInfo on to the
 * Holder. Every lookup of update time, title, motions, days, states, places and items delegates to
 * the Holder rather than reading m_info. A StateOfProgress built from the same Holder is created
 * once in the constructor and returned on each call.
 */
package jp.fenroto.evenhead.festival.data;

import java.util.ArrayList;
import java.util.Calendar;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.festival.excep.DataErrException;
import jp.fenroto.evenhead.festival.holder.FestivalInfo;
import jp.fenroto.evenhead.festival.holder.Holder;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DataMgr {

    private final Holder        m_holder;
    /**
     * Null until analyzeFestivalInfo succeeds; if parsing throws, the assignment is skipped and
     * the previous value stays.
     */
    private FestivalInfo        m_info;
    private final StateOfProgress m_state;

    public DataMgr( Holder holder ) {
        // 属性の設定
        m_holder    = holder;
        m_info      = null;
        m_state     = new StateOfProgress( holder );
    }

    public void analyzeFestivalInfo(Document doc) throws DataErrException {

        // The document's top-level children are passed on, and FestivalInfo requires the first of
        // them to be the FESTIVAL element.
        NodeList nodes = doc.getChildNodes();

        m_info = new FestivalInfo(nodes);

    }

    public FestivalInfo getFestivalInfo() { return m_info; }

    /**
     * Only the Holder is updated; m_info is untouched, so getFestivalInfo keeps returning what the
     * last parse produced.
     */
    public void setData( FestivalInfo info ) { m_holder.setData( info ); }

    public StateOfProgress getStateOfProgress() { return m_state; }

    public Calendar getUpdateTime() { return m_holder.getUpdateTime(); }

    public String getTitle() { return m_holder.getTitle(); }

    public ArrayList<Motion> getMotionList() { return m_holder.getMotionList(); }

    public Motion getMotion( int motion_id ) { return m_holder.getMotion( motion_id ); }

    public ArrayList<Day> getDayList( int motion_id ) { return m_holder.getDayList( motion_id ); }

    public Day getDay( int day_id ) { return m_holder.getDay( day_id ); }

    public ArrayList<State> getStateList( int day_id ) { return m_holder.getStateList( day_id ); }

    public State getState( int state_id ) { return m_holder.getState( state_id ); }

    public ArrayList<Place> getPlaceList() { return m_holder.getPlaceList(); }

    /**
     * Two overloads: items for a given day and state pair, or items for a given place.
     */
    public ArrayList<Item> getItemList( int day_id, int state_id ) { return m_holder.getItemList( day_id, state_id ); }

    public ArrayList<Item> getItemList( int place_id ) { return m_holder.getItemList( place_id ); }

}
