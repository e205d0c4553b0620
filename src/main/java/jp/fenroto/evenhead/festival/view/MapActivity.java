/*
 * Shows one place for a chosen day. onCreate reads the place and day ids from the Intent and
 * builds a four-line title from the DataMgr: festival title, the day's motion name, the day name
 * with its date, and the place name. It then fills the list with that place's items through
 * MapAdapter and asks the map fragment to centre on the place once the map is ready. The toolbar
 * lives in a horizontal scroll view in portrait and a vertical one otherwise, so exactly one of
 * m_hsv_tbar and m_sv_tbar is set, and every scroll method branches on which one it is. Toolbar
 * and list scroll positions are saved before recreation and put back afterwards.
 */
package jp.fenroto.evenhead.festival.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;

import jp.fenroto.evenhead.festival.FestivalApp;
import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.data.DataMgr;
import jp.fenroto.evenhead.festival.data.Day;
import jp.fenroto.evenhead.festival.data.Place;

public class MapActivity extends FragmentActivity {

    /**
     * Bundle keys that pair each putInt in onSaveInstanceState with its getInt in onCreate or
     * onRestoreInstanceState.
     */
    private static final String KEY_TBAR_SCROLL_POS = "position of toolbar";
    private static final String KEY_LV_POSITION = "list view position";
    private static final String KEY_LV_Y = "list view Y";

    /**
     * Pending toolbar restore. It is non-null from the post in onCreate until run() clears it, so
     * onSaveInstanceState and onDestroy can tell that a restore is still queued.
     */
    private TBarScroll m_run_tbar_scroll = null;
    private HorizontalScrollView m_hsv_tbar;
    private ScrollView m_sv_tbar;

    /**
     * List position and top offset read back in onRestoreInstanceState. They are written out again
     * when the list has no child view to measure.
     */
    private int m_lv_position;
    private int m_lv_y;

    private ListView m_lv_list;

    @Override
    public void onCreate(Bundle in_state) {
        super.onCreate(in_state);

        setContentView(R.layout.map);

        // findViewById returns null when the current layout lacks an id, so each orientation's
        // layout must provide the container chosen here.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {

            m_hsv_tbar = findViewById(R.id.hsv_map_tbar);
            m_sv_tbar = null;

        } else {
            m_hsv_tbar = null;
            m_sv_tbar = findViewById(R.id.sv_map_tbar);
        }

        TextView txt_title = findViewById(R.id.txt_map_title);
        m_lv_list = findViewById(R.id.lv_map_list);
        Button btn_back = findViewById(R.id.btn_map_back);
        Button btn_ver = findViewById(R.id.btn_map_version);
        Button btn_end = findViewById(R.id.btn_map_end);

        DataMgr data_mgr =
                ((FestivalApp)getApplication()).getData();

        String title = data_mgr.getTitle() + '\n';

        // Intentデータの取得
        Intent   intent = getIntent();
        // A missing extra falls back to id 0, which is then looked up like any other id.
        int place_id = intent.getIntExtra(
                getString(R.string.IntentExtraPlaceId),
                0
        );
        int day_id = intent.getIntExtra(
                getString(R.string.IntentExtraDayId),
                0
        );

        // タイトルバーに表示
        Day day = data_mgr.getDay(day_id);
        // The day stores only a motion id, which is resolved here to the motion's display name.
        title += data_mgr.getMotion(day.getMotion()).getName();

        title += '\n';
        Calendar date = day.getDate();
        // Calendar.MONTH is zero-based, hence the +1. For example, month index 2 prints as 3 in
        // "name(year/3/day)".
        title += day.getName() + "(" +
                date.get(Calendar.YEAR) + "/" +
                (date.get(Calendar.MONTH) + 1) + "/" +
                date.get(Calendar.DAY_OF_MONTH) +
                ")";

        Place now_place;
        title += '\n';
        ArrayList<Place> place_list = data_mgr.getPlaceList();
        // indexOf with a SearchPlace probe finds the place, so the match depends on how equals
        // compares a SearchPlace with a Place. If nothing matches, indexOf returns -1 and get
        // throws IndexOutOfBoundsException.
        now_place =
                place_list.get(place_list.indexOf(new SearchPlace(place_id)));
        title += now_place.getName();

        txt_title.setText(title);

        // 行動リストの設定
        m_lv_list.setAdapter(
                new MapAdapter(
                        this,
                        data_mgr.getItemList(place_id),
                        data_mgr
                )
        );

        // クリックリスナーを設定
        btn_back.setOnClickListener(new OnBtnBack());
        btn_ver.setOnClickListener(new OnBtnVersion());
        btn_end.setOnClickListener(new OnBtnEnd());

        // The map fragment is declared in the layout. getMapAsync reports back when the map is
        // usable, so camera and marker setup wait in MapCallback.
        SupportMapFragment fragment =
                (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map);
        fragment.getMapAsync(new MapCallback(now_place));

        // Runs only on recreation. post queues the scroll on the view's message queue, so it runs
        // after the pending layout pass, when the scroll view knows its content size.
        if (in_state != null) {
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

        // While the restore is still queued the view has not moved yet, so its target is saved
        // instead of the current scroll. A second rotation before layout then keeps the position.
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

        // The position is measured only when a first visible child exists. getTop of that child is
        // its pixel offset, and it is negative when the row is partly scrolled off the top.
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
            // With no rows laid out, the values from the last restore are kept, so they survive
            // back-to-back recreation.
            out_state.putInt(KEY_LV_POSITION, m_lv_position);
            out_state.putInt(KEY_LV_Y, m_lv_y);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle saved_state) {
        super.onRestoreInstanceState(saved_state);

        // Runs after onCreate, so m_lv_list and its adapter are already set. For example, position
        // 4 and y -20 show row 4 at the top with 20 px hidden above it.
        m_lv_position = saved_state.getInt(KEY_LV_POSITION);
        m_lv_y = saved_state.getInt(KEY_LV_Y);

        m_lv_list.setSelectionFromTop(m_lv_position, m_lv_y);
    }

    @Override
    protected void onDestroy() {
        // Drops a restore that has not run yet, so it cannot scroll views belonging to a destroyed
        // activity.
        if (m_run_tbar_scroll != null) {
            if (m_hsv_tbar != null) {
                m_hsv_tbar.removeCallbacks(m_run_tbar_scroll);
            } else {
                m_sv_tbar.removeCallbacks(m_run_tbar_scroll);
            }
        }
        super.onDestroy();
    }

    private class OnBtnBack implements OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class OnBtnVersion implements OnClickListener {
        @Override
        public void onClick(View v) {
            VersionDlgFragment.show(getSupportFragmentManager());
        }
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if FestivalActivity is already in the task, every activity
     * above it, including this one, is finished and it comes to the front.
     */
    private class OnBtnEnd implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent =
                    new Intent(MapActivity.this, FestivalActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Public and static so the fragment manager can re-create the dialog by itself after a
     * configuration change. The class's simple name is used as the fragment tag.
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

    /**
     * Scrolls the toolbar container back to a saved offset: x for the horizontal view, y for the
     * vertical one.
     */
    private class TBarScroll implements Runnable {
        private final int m_pos;

        private TBarScroll(int pos) {
            m_pos = pos;
        }

        @Override
        public void run() {
            // Cleared first, so later saves read the live scroll position instead of this target.
            m_run_tbar_scroll = null;
            if (m_hsv_tbar != null) {
                m_hsv_tbar.scrollTo(m_pos, 0);
            } else {
                m_sv_tbar.scrollTo(0, m_pos);
            }
        }
    }

    private class MapCallback implements OnMapReadyCallback {

        private final Place m_place;

        private MapCallback(Place place) {
            m_place = place;
        }

        @Override
        public void onMapReady(GoogleMap p_map) {
            Log.d("festivl", "onMapReady");

            // Initializes the Maps factory classes, such as CameraUpdateFactory, before they are
            // used below.
            MapsInitializer.initialize(MapActivity.this);

            LatLng latlon =
                    new LatLng(m_place.getLat(), m_place.getLon());

            // Passed as the zoom level, so the camera starts at this fixed zoom and is centred on
            // the place.
            final float SCALE = 17;
            p_map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, SCALE));

            // A single default marker is placed at the same coordinates the camera is centred on.
            MarkerOptions opts = new MarkerOptions();
            opts.position(latlon);
            p_map.addMarker(opts);
        }
    }
}
