/*
 * Shows one day's schedule: a title built from shared data, a spinner of the day's states, and a
 * list of that day's items for the selected state. Every spinner selection goes through OnCmbState
 * to selectState, which rebuilds the list adapter, jumps to the row for the current time when the
 * day is today, and remembers the state name in default preferences; on a fresh start that name
 * picks the spinner entry again. Across recreation the activity saves the toolbar scroll offset,
 * the spinner position and popup, and the list position. It restores them in
 * onRestoreInstanceState, while the toolbar scroll is posted as a TBarScroll that stays pending in
 * m_run_tbar_scroll until it runs. Tapping a row opens the place, map or no-map screen, and the
 * toolbar buttons close the screen, show the version dialog or return to FestivalActivity.
 */
package jp.fenroto.evenhead.festival.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.fenroto.evenhead.common.ExtendSpinner;
import jp.fenroto.evenhead.festival.FestivalApp;
import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.data.Day;
import jp.fenroto.evenhead.festival.data.Item;
import jp.fenroto.evenhead.festival.data.Place;
import jp.fenroto.evenhead.festival.data.State;

public class DayActivity extends FragmentActivity {

    /**
     * These keys address the instance-state Bundle, while KEY_STATE names the preference that
     * remembers the last chosen state across launches.
     */
    private static final String KEY_TBAR_SCROLL_POS = "position of toolbar"; // intです
    private static final String KEY_LV_POSITION = "list view position"; // intです
    private static final String KEY_LV_Y = "list view Y"; // intです
    private static final String KEY_CMB_STATE_POPUP = "popup of combo of state"; // Bundleです
    private static final String KEY_SELECT_STATE_POS = "select position of combo of state"; // intです
    private static final String KEY_STATE = "state"; // Stringです
    // @ {依存
    private ArrayList<Place> m_place_list;
    // @ }依存
    private int m_day_id;
    /**
     * Kept in the same order as the spinner's adapter, so a spinner position indexes directly into
     * this list.
     */
    private ArrayList<State> m_state_list;
    private ListView m_lv_list;
    private ExtendSpinner m_cmb_state;
    // 画面の向きにより、どちらか一方のみ使用し、他方はnull
    private ScrollView m_sv_tbar;
    private HorizontalScrollView m_hsv_tbar;
    /**
     * Holds the position last passed to selectState; starting at -1 means the spinner's first
     * selection event always differs and loads the list.
     */
    private int m_sel_state = -1; // 初期化時の再選択防止
    /**
     * Non-null from a restore until the posted scroll runs, so onSaveInstanceState can save the
     * target offset even though the view has not moved yet.
     */
    private TBarScroll m_run_tbar_scroll = null;
    /**
     * Last restored list position and top offset, written back on save when the list has no
     * visible row to measure.
     */
    private int m_lv_position;
    private int m_lv_y;

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        setContentView(R.layout.day);

        // Later code tests m_hsv_tbar for null to decide which toolbar container is in use, so
        // exactly one of the two is set here.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // portrait
            m_hsv_tbar = findViewById(R.id.hsv_day_tbar);
            m_sv_tbar = null;
        } else { // landscape
            m_hsv_tbar = null;
            m_sv_tbar = findViewById(R.id.sv_day_tbar);
        }
        TextView lbl_title = findViewById(R.id.txt_day_title);
        m_cmb_state = findViewById(R.id.cmb_day_state);
        m_lv_list = findViewById(R.id.lv_day_list);
        // handle the buttons of toolbar
        Button btn_back = findViewById(R.id.btn_day_back);
        Button btn_version = findViewById(R.id.btn_day_version);
        Button btn_end = findViewById(R.id.btn_day_end);
        // ---------------------------------------------------
        // listener
        // ---------------------------------------------------
        m_lv_list.setOnItemClickListener(new OnListClick());

        // ---------------------------------------------------
        // combo box
        // ---------------------------------------------------
        // data
        DataMgr dataMgr = ((FestivalApp)getApplication()).getData();
        m_place_list = dataMgr.getPlaceList();

        // title
        // 共通データのタイトル
        String title = dataMgr.getTitle() + "\n";
        // 表示する日のデータ
        m_day_id = getIntent().getIntExtra(getString(R.string.IntentExtraDayId), 0);
        Day day = dataMgr.getDay(m_day_id);
        // 名称と年月日
        title += dataMgr.getMotion(day.getMotion()).getName() + "\n";
        Calendar day_date = day.getDate();
        // Calendar.MONTH is zero-based, so a date in March gives 2 and is shown as 3.
        title += day.getName() + "(" + day_date.get(Calendar.YEAR) + "/" + (day_date.get(Calendar.MONTH) + 1) + "/" + day_date.get(Calendar.DAY_OF_MONTH) + ")";
        lbl_title.setText(title);
        // 状態の選択
        ArrayList<String> state_name_list = new ArrayList<String>();
        m_state_list = dataMgr.getStateList(m_day_id);
        for (State state : m_state_list) {
            state_name_list.add(state.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, state_name_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmb_state.setAdapter(adapter);
        // The list itself is filled only when this listener reports a selection, not directly in
        // onCreate.
        m_cmb_state.setOnItemSelectedListener(new OnCmbState());

        // ---------------------------------------------------
        // button
        // ---------------------------------------------------
        btn_back.setOnClickListener(new OnBtnBack());
        btn_version.setOnClickListener(new OnBtnVersion());
        btn_end.setOnClickListener(new OnBtnEnd());

        // ---------------------------------------------------
        // 履歴の使用
        // ---------------------------------------------------
        if (p_savedInstanceState == null) {
            // With a single state there is nothing to choose, and selectState also skips saving
            // the preference in that case.
            if (m_state_list.size() > 1) {
                // 新規起動時のみ処理を行う
                String state = getSharedPreferences().getString(KEY_STATE, "");
                // いずれの状態でも見つからない場合は0番目を選択する(初期化時に0が選択されているため)
                // 同じ文字列を持っている場合は最後を選択するので注意
                for (State state_data : m_state_list) {
                    if (state.equals(state_data.getName())) {
                        // An unmatched or empty saved name leaves the selection at 0; the list
                        // loads when the spinner reports the selection to OnCmbState.
                        m_cmb_state.setSelection(m_state_list.indexOf(state_data));
                    }
                }
            }
        } else {
            // Posting defers scrollTo until the toolbar view has been laid out; the runnable is
            // kept so it can be saved again or removed in onDestroy.
            m_run_tbar_scroll = new TBarScroll(p_savedInstanceState.getInt(KEY_TBAR_SCROLL_POS));
            if (m_hsv_tbar != null) {
                m_hsv_tbar.post(m_run_tbar_scroll);
            } else {
                m_sv_tbar.post(m_run_tbar_scroll);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle p_outState) {
        super.onSaveInstanceState(p_outState);

        // 画面向き変更時にダイアログが消える問題に対して、個別コントロールを保存/復元する方法
        // スクロール待ちの場合は、その位置を保存する
        int tbar_pos;
        // A scroll still waiting to run leaves the view at its unscrolled offset, so the pending
        // target is saved instead; otherwise a quick second rotation would lose it.
        if (m_run_tbar_scroll != null) {
            tbar_pos = m_run_tbar_scroll.m_pos;
        } else if (m_hsv_tbar != null) {
            tbar_pos = m_hsv_tbar.getScrollX();
        } else {
            tbar_pos = m_sv_tbar.getScrollY();
        }

        p_outState.putInt(KEY_TBAR_SCROLL_POS, tbar_pos);
        // Read back in onRestoreInstanceState, which reloads the list for this position.
        p_outState.putInt(KEY_SELECT_STATE_POS, m_cmb_state.getSelectedItemPosition());
        p_outState.putBundle(KEY_CMB_STATE_POPUP, m_cmb_state.saveManagedDialogs());


        // ListView状態保存 @{
        if ((m_lv_list == null)
                || (m_lv_list.getAdapter() == null)
                || (m_lv_list.getAdapter().isEmpty())
                || (m_lv_list.getChildAt(0) == null)) {
            // With no adapter, no rows or no laid-out child there is nothing to measure, so the
            // values restored earlier are written again and survive another recreation.
            p_outState.putInt(KEY_LV_POSITION, m_lv_position);
            p_outState.putInt(KEY_LV_Y, m_lv_y);
            return;
        }
        // The top of the first visible child is in pixels and is negative when that row is partly
        // scrolled off, for example -30.
        p_outState.putInt(KEY_LV_POSITION, m_lv_list.getFirstVisiblePosition());
        p_outState.putInt(KEY_LV_Y, m_lv_list.getChildAt(0).getTop());
        // ListView状態保存 @}
    }


    @Override
    protected void onRestoreInstanceState(Bundle p_savedInstanceState) {
        super.onRestoreInstanceState(p_savedInstanceState);

        // selectState also sets m_sel_state, so a later spinner event for the same position does
        // not reload the list.
        selectState(p_savedInstanceState.getInt(KEY_SELECT_STATE_POS));

        m_cmb_state.restoreManagedDialogs(p_savedInstanceState.getBundle(KEY_CMB_STATE_POPUP));

        // Kept in fields so onSaveInstanceState can fall back to them while the list has no rows.
        m_lv_position = p_savedInstanceState.getInt(KEY_LV_POSITION);
        m_lv_y = p_savedInstanceState.getInt(KEY_LV_Y);
        // Runs after selectState, so this restored scroll replaces any current-time jump that
        // selectState made for today.
        m_lv_list.setSelectionFromTop(m_lv_position, m_lv_y);
    }

    @Override
    protected void onDestroy() {
        // 実行待ちのスクロールを破棄する
        if (m_run_tbar_scroll != null) {
            if (m_hsv_tbar != null) {
                // Removing the pending scroll means it never runs against the views of a destroyed
                // activity.
                m_hsv_tbar.removeCallbacks(m_run_tbar_scroll);
            } else {
                m_sv_tbar.removeCallbacks(m_run_tbar_scroll);
            }
        }
        super.onDestroy();
    }

    // 状態を選択し、一覧を更新して履歴に保存する
    private void selectState(int p_select_position) {
        // Recorded first so OnCmbState ignores a repeated event for this same position.
        m_sel_state = p_select_position;
        DataMgr dataMgr = ((FestivalApp)getApplication()).getData();
        // p_select_position must be a valid index into m_state_list; the items are fetched by day
        // id and that state's id.
        ArrayList<Item> list_item = dataMgr.getItemList(m_day_id, m_state_list.get(p_select_position).getId());
        m_lv_list.setAdapter(new DayAdapter(list_item, m_place_list));

        Calendar now = GregorianCalendar.getInstance();
        // The day is today only when year, month and day of month all match the current date.
        if ((dataMgr.getDay(m_day_id).getDate().get(Calendar.YEAR) == now.get(Calendar.YEAR))
                && (dataMgr.getDay(m_day_id).getDate().get(Calendar.MONTH) == now.get(Calendar.MONTH))
                && (dataMgr.getDay(m_day_id).getDate().get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))) {
            // 当日の場合は現在時刻に合わせて選択する
            int select_position = 0;
            // Untimed rows are skipped, and the last timed row at or before the current hour and
            // minute is selected. With times 10:00, 11:30 and 13:00 and a current time of 11:45,
            // the index of 11:30 is kept and the loop stops at 13:00. Because it stops at the
            // first later row, it relies on timed items being in ascending order. Before the first
            // timed row, position 0 stays selected.
            for (Item item : list_item) {
                Calendar item_time = item.getTime();
                if (item_time != null) {
                    // 現在時刻より後の行に達したら、直前の行を選択して終了させる
                    if ((now.get(Calendar.HOUR_OF_DAY) < item_time.get(Calendar.HOUR_OF_DAY))
                            || ((now.get(Calendar.HOUR_OF_DAY) == item_time.get(Calendar.HOUR_OF_DAY))
                            && (now.get(Calendar.MINUTE) < item_time.get(Calendar.MINUTE)))) {
                        break;
                    } else {
                        select_position = list_item.indexOf(item);
                    }
                }
            }
            m_lv_list.setSelection(select_position);
        }
        //
        if (m_state_list.size() > 1) {
            // 履歴に書き込み
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            // The name rather than the position is stored, and onCreate matches it against the
            // state names.
            editor.putString(KEY_STATE, m_state_list.get(p_select_position).getName());
            // apply writes the preference asynchronously and does not wait for the disk.
            editor.apply();
        }
    }

    /**
     * Reapplies a saved toolbar offset, as x for the horizontal bar in portrait or as y for the
     * vertical bar in landscape.
     */
    private class TBarScroll implements Runnable {
        private final int m_pos;

        private TBarScroll(int p_pos) {
            m_pos = p_pos;
        }

        @Override
        public void run() {
            // 実行済みのため、保存時に参照されないようにする
            m_run_tbar_scroll = null;
            if (m_hsv_tbar != null) {
                m_hsv_tbar.scrollTo(m_pos, 0);
            } else {
                m_sv_tbar.scrollTo(0, m_pos);
            }
        }
    }

    private class OnListClick implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> p_list, View p_item, int p_position, long p_id) {
            // Rows come from DayAdapter, whose getItem returns the Item at that position.
            Item item = (Item)p_list.getItemAtPosition(p_position);
            // Untimed rows only navigate when they name a specific place; timed rows always
            // navigate, to a map or a no-map screen.
            if (item.getTime() == null) {
                if (item.hasSpecPlace()) {
                    Intent intent = new Intent(DayActivity.this, PlaceActivity.class);
                    intent.putExtra(getString(R.string.IntentExtraDayId), m_day_id);
                    intent.putExtra(getString(R.string.IntentExtraPlaceId), item.getPlace());
                    startActivity(intent);
                }
            } else {
                // 地図の場所の有無の判断
                if ((m_place_list.get(m_place_list.indexOf(new SearchPlace(item.getPlace())))).hasGeometry()) {
                    Intent intent = new Intent(DayActivity.this, MapActivity.class);
                    intent.putExtra(getString(R.string.IntentExtraDayId), m_day_id);
                    intent.putExtra(getString(R.string.IntentExtraPlaceId), item.getPlace());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DayActivity.this, NoMapActivity.class);
                    intent.putExtra(getString(R.string.IntentExtraDayId), m_day_id);
                    intent.putExtra(getString(R.string.IntentExtraPlaceId), item.getPlace());
                    startActivity(intent);
                }
            }
        }
    }

    private class OnCmbState implements android.widget.AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> p_list, View p_item, int p_position, long p_id) {
            // 無駄な再選択をしないようにチェックする
            if (p_position != m_sel_state) {
                selectState(p_position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> p_list) {
        }
    }

    private class OnBtnBack implements View.OnClickListener {
        @Override
        public void onClick(View p_view) {
            DayActivity.this.finish();
        }
    }

    /**
     * Public and static so the framework can recreate this fragment, and its dialog, after a
     * configuration change.
     */
    public static class VersionDlgFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new VersionDlg(getActivity());
        }

        private static void show(FragmentManager p_fm) {
            // The fragment is tagged with the class's simple name.
            new VersionDlgFragment().show(p_fm, VersionDlgFragment.class.getSimpleName());
        }
    }

    private class OnBtnVersion implements View.OnClickListener {
        @Override
        public void onClick(View p_view) {
            VersionDlgFragment.show(getSupportFragmentManager());
        }
    }

    private class OnBtnEnd implements View.OnClickListener {
        @Override
        public void onClick(View p_view) {
            Intent intent = new Intent(DayActivity.this, FestivalActivity.class);
            // If FestivalActivity is already in the task, every activity above it, this one
            // included, is finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private SharedPreferences getSharedPreferences() {
        // Both the saved state name and the lookup in onCreate use the app's default preferences.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
