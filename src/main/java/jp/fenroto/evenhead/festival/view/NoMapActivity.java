/*
 * Shows the schedule of one place on one day as a list, under a header built from the shared
 * DataMgr, with back, version and end buttons in a scrolling toolbar. onCreate reads the day and
 * place ids from the launching Intent, builds the header text and passes the place's items to
 * NoMapAdapter. Portrait uses a horizontal toolbar scroller and landscape a vertical one, so
 * exactly one of the two fields is non-null and every scroll step branches on which. The toolbar
 * offset comes back through a posted TBarScroll, and the list offset comes back in
 * onRestoreInstanceState.
 */
package jp.fenroto.evenhead.festival.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.fenroto.evenhead.festival.FestivalApp;
import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.data.Day;
import jp.fenroto.evenhead.festival.data.Place;

public class NoMapActivity extends FragmentActivity {

    private static final String KEY_TBAR_SCROLL_POS = "position of toolbar";
    private static final String KEY_LV_Y = "list view Y";
    private static final String KEY_LV_POSITION = "list view position";

    private HorizontalScrollView m_hsv_tbar;
    private ScrollView m_sv_tbar;
    private ListView m_lv_list;
    /**
     * Hold the list position and row offset read from a restored Bundle, so they can be saved
     * again while the list has no child to measure.
     */
    private int m_lv_y;
    private int m_lv_position;
    /**
     * Non-null from onCreate until the posted runnable runs, which lets onSaveInstanceState and
     * onDestroy see a restore that has not yet happened.
     */
    private TBarScroll m_run_tbar_scroll = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomap);

        // The toolbar field that does not match the orientation is set to null, and every later
        // null check depends on that.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            m_hsv_tbar = findViewById(R.id.hsv_nomap_tbar);
            m_sv_tbar = null;
        } else {
            m_hsv_tbar = null;
            m_sv_tbar = findViewById(R.id.sv_nomap_tbar);
        }
        final TextView txt_title = findViewById(R.id.txt_nomap_title);
        m_lv_list = findViewById(R.id.lv_nomap_list);
        final Button btn_back = findViewById(R.id.btn_nomap_back);
        final Button btn_ver = findViewById(R.id.btn_nomap_version);
        final Button btn_end = findViewById(R.id.btn_nomap_end);

        final DataMgr mgr = ((FestivalApp) getApplication()).getData();
        String str = mgr.getTitle() + "\n";
        final Intent intent = getIntent();
        // Both ids are 0 when the Intent lacks the extra.
        final int day_id = intent.getIntExtra(getString(R.string.IntentExtraDayId), 0);
        final int place_id = intent.getIntExtra(getString(R.string.IntentExtraPlaceId), 0);
        final Day day = mgr.getDay(day_id);
        str += mgr.getMotion(day.getMotion()).getName() + "\n";
        final Calendar cal = day.getDate();
        // Calendar.MONTH counts from 0, so the +1 shows MONTH 0 as 1.
        str += day.getName() + "("
                + cal.get(Calendar.YEAR) + "/"
                + (cal.get(Calendar.MONTH) + 1) + "/"
                + cal.get(Calendar.DATE) + ")\n";
        final ArrayList<Place> list_place = mgr.getPlaceList();
        // indexOf calls SearchPlace.equals on each Place and matches by id. If no place has
        // place_id, indexOf returns -1 and get throws IndexOutOfBoundsException.
        final Place place = list_place.get(
                list_place.indexOf(new SearchPlace(place_id)));
        str += place.getName();
        txt_title.setText(str);
        m_lv_list.setAdapter(new NoMapAdapter(this, mgr.getItemList(place_id),
                mgr));

        btn_back.setOnClickListener(new OnBtnBack());
        btn_ver.setOnClickListener(new OnBtnVersion());
        btn_end.setOnClickListener(new OnBtnEnd());

        // The runnable is kept in m_run_tbar_scroll so that a save or destroy that comes before it
        // runs can still find it.
        if (savedInstanceState != null) {
            // Restore the toolbar scroll position once the view has been laid out
            m_run_tbar_scroll = new TBarScroll(
                    savedInstanceState.getInt(KEY_TBAR_SCROLL_POS));
            if (m_hsv_tbar != null) {
                m_hsv_tbar.post(m_run_tbar_scroll);
            } else {
                m_sv_tbar.post(m_run_tbar_scroll);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While the posted restore is pending, the view has not moved yet, so the pending target
        // is saved. Otherwise the live offset is saved: X for the horizontal toolbar, Y for the
        // vertical one.
        if (m_run_tbar_scroll != null) {
            outState.putInt(KEY_TBAR_SCROLL_POS, m_run_tbar_scroll.m_pos);
        } else {
            outState.putInt(KEY_TBAR_SCROLL_POS, m_hsv_tbar != null
                    ? m_hsv_tbar.getScrollX() : m_sv_tbar.getScrollY());
        }
        // If row 12 is the first visible row and its top sits 30 px above the list edge, the saved
        // values are position 12 and Y -30. Without an adapter, items or a laid-out child, the
        // values last restored are saved again, so they survive repeated recreation before layout.
        if (m_lv_list != null
                && (m_lv_list.getAdapter() != null)
                && !m_lv_list.getAdapter().isEmpty()
                && m_lv_list.getChildAt(0) != null) {
            outState.putInt(KEY_LV_POSITION, m_lv_list.getFirstVisiblePosition());
            outState.putInt(KEY_LV_Y, m_lv_list.getChildAt(0).getTop());
        } else {
            outState.putInt(KEY_LV_POSITION, m_lv_position);
            outState.putInt(KEY_LV_Y, m_lv_y);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_lv_position = savedInstanceState.getInt(KEY_LV_POSITION);
        m_lv_y = savedInstanceState.getInt(KEY_LV_Y);
        m_lv_list.setSelectionFromTop(m_lv_position, m_lv_y);
    }

    @Override
    protected void onDestroy() {
        // Removes a scroll that is still pending, so it never runs against the views of a
        // destroyed activity.
        if (m_run_tbar_scroll != null) {
            if (m_hsv_tbar != null) {
                m_hsv_tbar.removeCallbacks(m_run_tbar_scroll);
            } else {
                m_sv_tbar.removeCallbacks(m_run_tbar_scroll);
            }
        }
        super.onDestroy();
    }

    private class TBarScroll implements Runnable {
        private final int m_pos;

        private TBarScroll(int pos) {
            m_pos = pos;
        }

        @Override
        public void run() {
            // Clearing the field first makes later saves read the live offset instead of this
            // target.
            m_run_tbar_scroll = null;
            if (m_hsv_tbar != null) {
                m_hsv_tbar.scrollTo(m_pos, 0);
            } else {
                m_sv_tbar.scrollTo(0, m_pos);
            }
        }
    }

    private class OnBtnBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    private class OnBtnVersion implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            VersionDlgFragment.show(getSupportFragmentManager());
        }

    }

    private class OnBtnEnd implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(NoMapActivity.this,
                    FestivalActivity.class);
            // CLEAR_TOP finishes the activities above an existing FestivalActivity in the task and
            // returns to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    /**
     * Putting VersionDlg inside a DialogFragment lets the fragment manager recreate the dialog
     * after a configuration change. For that, the class must be public and static.
     */
    public static class VersionDlgFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new VersionDlg(getActivity());
        }

        private static void show(FragmentManager manager) {
            new VersionDlgFragment().show(manager,
                    VersionDlgFragment.class.getSimpleName());
        }
    }

}
