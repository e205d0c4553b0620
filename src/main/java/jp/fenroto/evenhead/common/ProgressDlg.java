package jp.fenroto.evenhead.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning progress dialog shown while a background job runs; setMessage names the job.
 */
@SuppressWarnings("deprecation")
public class ProgressDlg extends ProgressDialog {

    public ProgressDlg(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
