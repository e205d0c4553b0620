/*
 * Lists the days of one motion, with the festival title and the motion name as the title. Tapping
 * a day opens DayActivity with that day's id. On a first creation with the start flag set, it
 * jumps straight to the day whose date is today, if there is one. The toolbar is a horizontal
 * scroll view in portrait and a vertical one otherwise. Its offset and the list's position are
 * saved before recreation; the toolbar offset is restored through a posted TBarScroll, the list
 * position in onRestoreInstanceState.
 */
package jp.fenroto.evenhead.festival.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.fenroto.evenhead.festival.FestivalApp;
import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.data.Day;

public class MotionActivity extends FragmentActivity {

    private static final String KEY_TBAR_SCROLL_POS = "position of toolbar";
    private static final String KEY_LV_POSITION = "list view position";
    private static final String KEY_LV_Y = "list view Y";

    /**
     * Non-null only while the posted toolbar restore has not run yet.
     */
    private TBarScroll m_run_tbar_scroll = null;
    private HorizontalScrollView m_hsv_tbar;
    private ScrollView m_sv_tbar;

    /**
     * Values from the last restore, written back when the list cannot be measured.
     */
    private int m_lv_position;
    private int m_lv_y;

    private ListView m_lv_list;

    @Override
    public void onCreate(Bundle in_state) {
        super.onCreate(in_state);

        setContentView(R.layout.motion);

        // Only one toolbar container field is set, so later code checks m_hsv_tbar for null to
        // pick the scroll axis.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {

            m_hsv_tbar = findViewById(R.id.hsv_mot_tbar);
            m_sv_tbar = null;

        } else {

            m_hsv_tbar = null;
            m_sv_tbar = findViewById(R.id.sv_mot_tbar);
        }

        TextView txt_title = findViewById(R.id.txt_mot_title);
        m_lv_list = findViewById(R.id.lv_mot_list);
        Button btn_back = findViewById(R.id.btn_mot_back);
        Button btn_ver = findViewById(R.id.btn_mot_version);
        Button btn_end = findViewById(R.id.btn_mot_end);

        DataMgr data_mgr =
                ((FestivalApp)getApplication()).getData();

        String title = data_mgr.getTitle() + '\n';

        // Intentデータの取得
        Intent   intent = getIntent();
        // A missing extra falls back to motion id 0.
        int motion_id = intent.getIntExtra(
                getString(R.string.IntentExtraMotionId),
                0
        );

        // タイトルバーに表示
        title += data_mgr.getMotion(motion_id).getName();
        txt_title.setText(title);

        // 日にちリストの取得
        ArrayList<Day> day_list = data_mgr.getDayList(motion_id);

        // 日にちリストを設定
        m_lv_list.setAdapter(new MotionAdapter(this, day_list));
        m_lv_list.setOnItemClickListener(new OnListClick());

        // クリックリスナーを設定
        btn_back.setOnClickListener(new OnBtnBack());
        btn_ver.setOnClickListener(new OnBtnVersion());
        btn_end.setOnClickListener(new OnBtnEnd());

        // The jump to today's day happens only on a fresh start. Recreation skips it, so rotating
        // does not open the day screen again.
        if (in_state == null) {
            Calendar today = GregorianCalendar.getInstance();
            boolean first =
                    intent.getBooleanExtra(
                            getString(R.string.IntentExtraStartFlag),
                            false
                    );

            if (first) {
                for (Day day : day_list) {
                    Calendar date = day.getDate();
                    // Only year, month and day of month are compared, so the time of day is
                    // ignored. The first match in list order wins.
                    if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                        date.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                        date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                        Intent day_intent = new Intent(this, DayActivity.class);
                        day_intent.putExtra(getString(R.string.IntentExtraDayId), day.getId());
                        startActivity(day_intent);
                        // This activity stays below DayActivity, so going back returns to the day
                        // list.
                        return;
                    }
                }
            }

        } else {
            // Posting defers the scroll until the scroll view has been laid out.
            m_run_tbar_scroll =
                    new TBarScroll(
                            in_state.getInt(KEY_TBAR_SCROLL_POS)
                    );

            if (m_hsv_tbar != null) {
                m_hsv_tbar.post(m_run_tbar_scroll);
            } else {
                m_sv_tbar.post(m_run_tbar_scroll);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out_state) {
        super.onSaveInstanceState(out_state);

        int pos;

        // A restore that is still queued means the view has not scrolled yet, so its target offset
        // is saved.
        if (m_run_tbar_scroll != null) {
            pos = m_run_tbar_scroll.m_pos;
        } else {
            if (m_hsv_tbar != null) {
                pos = m_hsv_tbar.getScrollX();
            } else {
                pos = m_sv_tbar.getScrollY();
            }
        }
        out_state.putInt(KEY_TBAR_SCROLL_POS, pos);

        // Requires a laid-out first row, whose getTop gives the pixel offset of the first visible
        // position.
        if (m_lv_list != null &&
            m_lv_list.getAdapter() != null &&
            !m_lv_list.getAdapter().isEmpty() &&
            m_lv_list.getChildAt(0) != null) {
            
            out_state.putInt(
                    KEY_LV_POSITION,
                    m_lv_list.getFirstVisiblePosition()
            );

            out_state.putInt(KEY_LV_Y, m_lv_list.getChildAt(0).getTop());
            
        } else {
            // Keeps the last restored values when no rows exist yet.
            out_state.putInt(KEY_LV_POSITION, m_lv_position);
            out_state.putInt(KEY_LV_Y, m_lv_y);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle saved_state) {
        super.onRestoreInstanceState(saved_state);

        // Applied after onCreate has set the adapter, placing row m_lv_position at m_lv_y pixels
        // from the top.
        m_lv_position = saved_state.getInt(KEY_LV_POSITION);
        m_lv_y = saved_state.getInt(KEY_LV_Y);

        m_lv_list.setSelectionFromTop(m_lv_position, m_lv_y);
    }

    @Override
    protected void onDestroy() {
        // Removes a queued restore that has not run before the views go away.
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
            // Marks the restore as done, so saves fall back to the live scroll offset.
            m_run_tbar_scroll = null;
            if (m_hsv_tbar != null) {
                m_hsv_tbar.scrollTo(m_pos, 0);
            } else {
                m_sv_tbar.scrollTo(0, m_pos);
            }
        }
    }

    private class OnListClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id
        ) {
            // 選択された日にちの画面を開く
            Intent intent = new Intent(MotionActivity.this, DayActivity.class);

            // getItemAtPosition returns the adapter's Day for the tapped row.
            Day sel_day = (Day)parent.getItemAtPosition(position);
            intent.putExtra(
                    getString(R.string.IntentExtraDayId),
                    sel_day.getId()
            );
            startActivity(intent);
        }
    }

    private class OnBtnVersion implements OnClickListener {
        @Override
        public void onClick(View v) {
            VersionDlgFragment.show(getSupportFragmentManager());
        }
    }

    private class OnBtnBack implements OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Public and static so the fragment manager can re-create the version dialog after recreation.
     */
    public static class VersionDlgFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle saved_instance_state) {
            return new VersionDlg(getActivity());
        }

        private static void show(FragmentManager fragment_manager) {
            new VersionDlgFragment().show(
                    fragment_manager,
                    VersionDlgFragment.class.getSimpleName()
            );
        }
    }

    private class OnBtnEnd implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent =
                    new Intent(MotionActivity.this, FestivalActivity.class);
            // Clears every activity above an existing FestivalActivity and brings it to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
