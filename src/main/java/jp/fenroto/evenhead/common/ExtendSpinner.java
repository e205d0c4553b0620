package jp.fenroto.evenhead.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner whose open popup can be saved with the activity's state and opened again after it is
 * recreated.
 */
public class ExtendSpinner extends Spinner {

    private static final String KEY_POPUP_SHOWING = "popup showing";

    /**
     * Set when the popup opens; cleared when the window gets its focus back from the closed popup.
     */
    private boolean m_popup_showing = false;

    public ExtendSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        m_popup_showing = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean has_window_focus) {
        super.onWindowFocusChanged(has_window_focus);
        if (has_window_focus) m_popup_showing = false;
    }

    public Bundle saveManagedDialogs() {
        Bundle ret = new Bundle();
        ret.putBoolean(KEY_POPUP_SHOWING, m_popup_showing);
        return ret;
    }

    /**
     * The popup needs the spinner in its window, so it is opened once the spinner is attached.
     */
    public void restoreManagedDialogs(Bundle saved) {
        if (saved.getBoolean(KEY_POPUP_SHOWING)) post(this::performClick);
    }
}
