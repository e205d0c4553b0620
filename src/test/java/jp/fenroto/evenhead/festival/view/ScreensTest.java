/*
 * Drives the festival app's screens under Robolectric, with each test reaching a screen the way a
 * user does and checking what it shows and what it opens. Before each test the fixture is given
 * DATA. Host.launch starts the first screen and waits until its progress dialogs have closed.
 * tapRow clicks list rows, and Fixture.next fetches the screen that a click started. Views are
 * read through fresh adapter rows, and the main looper is idled wherever a screen or the map
 * answers by posting work.
 */
package jp.fenroto.evenhead.festival.view;

import static jp.fenroto.evenhead.festival.Fixture.day;
import static jp.fenroto.evenhead.festival.Fixture.festival;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import jp.fenroto.evenhead.festival.Fixture;
import jp.fenroto.evenhead.festival.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public final Fixture m_fixture = new Fixture();

    /**
     * One festival with two motions: 山車巡行 has the days 宵宮 and 本宮, and 花火大会 has one day. 宵宮 holds
     * four state-1 items that take different routes: one with coordinates, one without, one with a
     * SPEC_PLACE and one with an empty TIME. It also holds one state-2 item, 公民館, which is the
     * only row left once the second state is chosen.
     */
    static final String DATA = festival("夏祭り", "2026/7/1",
            "山車巡行",
            day("宵宮", "2026/8/1",
                    "<ITEM><PLACE><NAME>駅前広場</NAME><LON>135.5</LON><LAT>34.6</LAT></PLACE><TIME STATE=\"1\">9:30</TIME></ITEM>"
                    + "<ITEM><PLACE><NAME>商店街</NAME></PLACE><TIME STATE=\"1\">11:05</TIME></ITEM>"
                    + "<ITEM><PLACE><NAME>神社</NAME></PLACE><SPEC_PLACE STATE=\"1\"><NAME>本殿前</NAME>"
                    + "<LON>135.7</LON><LAT>34.8</LAT></SPEC_PLACE></ITEM>"
                    + "<ITEM><PLACE><NAME>御旅所</NAME></PLACE><TIME STATE=\"1\"/></ITEM>"
                    + "<ITEM><PLACE><NAME>公民館</NAME></PLACE><TIME STATE=\"2\">10:00</TIME></ITEM>")
            + day("本宮", "2026/8/2",
                    "<ITEM><PLACE><NAME>港</NAME></PLACE><TIME STATE=\"1\">14:00</TIME></ITEM>"),
            "花火大会",
            day("当日", "2026/8/15", "<ITEM><PLACE><NAME>河原</NAME></PLACE><TIME STATE=\"1\">19:30</TIME></ITEM>"));

    @Before
    public void serve() throws Exception {
        // Runs before every test, so each screen the test launches reads the same data.
        m_fixture.write(DATA);
    }

    static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each row of the list as its adapter draws it: the texts of the given views, joined by "|".
     */
    static List<String> rows(Activity activity, int list_id, int... ids) {
        // Builds each row fresh with a null convertView, so no recycled view carries text over
        // from another row. A view the row lacks adds nothing, not even a separator. A present
        // view with empty text still adds "|" when text comes before it.
        ListView list = activity.findViewById(list_id);
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                TextView view = row.findViewById(id);
                if (view != null) line.append(line.length() > 0 ? "|" : "").append(view.getText());
            }
            ret.add(line.toString());
        }
        return ret;
    }

    static void tapRow(Activity activity, int list_id, int position) {
        ListView list = activity.findViewById(list_id);
        // Clicks with a freshly built row view and id 0, which is enough for listeners that act on
        // the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    static MotionActivity openMotion(int position) {
        // The row position picks a motion in list order; 0 is 山車巡行 in DATA.
        FestivalActivity festival = Host.launch();
        tapRow(festival, R.id.lv_list, position);
        return Fixture.next(festival, MotionActivity.class);
    }

    static DayActivity openDay(int motion, int day) {
        MotionActivity motion_activity = openMotion(motion);
        tapRow(motion_activity, R.id.lv_mot_list, day);
        DayActivity ret = Fixture.next(motion_activity, DayActivity.class);
        // The day screen fills its list through work posted to the main looper, so rows are empty
        // until the looper has run.
        ShadowLooper.idleMainLooper();
        return ret;
    }

    /**
     * Column order of a day row. The time columns come first for rows that have a time, and the
     * name column comes last.
     */
    static final int[] DAY_ROW = {R.id.txt_day_time_place, R.id.txt_day_time_time, R.id.txt_day_place_name,
            R.id.txt_day_place_spec_place, R.id.txt_day_name_name};

    @Test
    public void motionScreenShowsTheDaysAndOpensOne() {
        MotionActivity motion = openMotion(0);

        assertEquals("夏祭り\n山車巡行", text(motion, R.id.txt_mot_title));
        assertEquals(List.of("2026/8/1|宵宮", "2026/8/2|本宮"),
                rows(motion, R.id.lv_mot_list, R.id.txt_mot_date, R.id.txt_mot_name));
        tapRow(motion, R.id.lv_mot_list, 1);
        assertEquals("夏祭り\n山車巡行\n本宮(2026/8/2)", text(Fixture.next(motion, DayActivity.class), R.id.txt_day_title));
    }

    @Test
    public void dayScreenShowsTheRowsOfTheChosenStateAndRemembersIt() {
        DayActivity day = openDay(0, 0);

        assertEquals("夏祭り\n山車巡行\n宵宮(2026/8/1)", text(day, R.id.txt_day_title));
        Spinner states = day.findViewById(R.id.cmb_day_state);
        assertEquals(2, states.getCount());
        assertEquals("晴天", states.getItemAtPosition(0));
        assertEquals("雨天", states.getItemAtPosition(1));
        // Only state-1 items (晴天) are listed at first. A time such as 9:30 is shown right-aligned
        // as " 9:30", and the row for 御旅所, whose TIME is empty, shows only its name.
        assertEquals(List.of("駅前広場| 9:30", "商店街|11:05", "神社|本殿前", "御旅所"),
                rows(day, R.id.lv_day_list, DAY_ROW));

        // Choosing 雨天 reloads the list on the main looper, leaving only the state-2 item.
        states.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("公民館|10:00"), rows(day, R.id.lv_day_list, DAY_ROW));

        // A new day screen for the same day opens on the state chosen last, so the choice outlives
        // the screen that made it.
        DayActivity again = openDay(0, 0);
        assertEquals(1, ((Spinner) again.findViewById(R.id.cmb_day_state)).getSelectedItemPosition());
        assertEquals(List.of("公民館|10:00"), rows(again, R.id.lv_day_list, DAY_ROW));
    }

    @Test
    public void dayRowsOpenTheMapTheNoMapOrThePlaceScreen() {
        DayActivity day = openDay(0, 0);

        // Row 0 has LON and LAT, so it opens the map. Row 1 has neither, so it opens the no-map
        // screen. Row 2 has a SPEC_PLACE, so it opens the place screen. Row 3 has no time, so it
        // starts nothing.
        tapRow(day, R.id.lv_day_list, 0);
        assertEquals("夏祭り\n山車巡行\n宵宮(2026/8/1)\n駅前広場", text(Fixture.next(day, MapActivity.class), R.id.txt_map_title));
        tapRow(day, R.id.lv_day_list, 1);
        assertEquals("夏祭り\n山車巡行\n宵宮(2026/8/1)\n商店街", text(Fixture.next(day, NoMapActivity.class), R.id.txt_nomap_title));
        tapRow(day, R.id.lv_day_list, 2);
        assertEquals("夏祭り\n山車巡行\n宵宮(2026/8/1)\n神社", text(Fixture.next(day, PlaceActivity.class), R.id.txt_place_title));
        tapRow(day, R.id.lv_day_list, 3);
        assertNull(shadowOf(day).getNextStartedActivity());
    }

    @Test
    public void mapScreenShowsThePlaceOnTheMap() {
        DayActivity day = openDay(0, 0);
        tapRow(day, R.id.lv_day_list, 0);
        MapActivity map = Fixture.next(day, MapActivity.class);

        assertEquals(List.of("晴天| 9:30"), rows(map, R.id.lv_map_list, R.id.txt_map_state, R.id.txt_map_time));
        GoogleMap google_map = mapOf(map);
        // The camera is centred on the item's LAT 34.6 and LON 135.5 at zoom 17, and a single
        // marker is placed there.
        assertEquals(34.6, google_map.getCamera().target.latitude, 0);
        assertEquals(135.5, google_map.getCamera().target.longitude, 0);
        assertEquals(17, google_map.getCamera().zoom, 0);
        assertEquals(1, google_map.getMarkers().size());
        assertEquals(34.6, google_map.getMarkers().get(0).getPosition().latitude, 0);
    }

    static GoogleMap mapOf(MapActivity activity) {
        // A one-slot array lets the lambda hand the map back out of the callback.
        GoogleMap[] ret = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> ret[0] = map);
        // getMapAsync posts its callback to the main looper, so ret[0] stays null until the looper
        // is idled.
        ShadowLooper.idleMainLooper();
        return ret[0];
    }

    @Test
    public void noMapScreenShowsTheTimesOfThePlace() {
        DayActivity day = openDay(0, 0);
        tapRow(day, R.id.lv_day_list, 1);
        NoMapActivity no_map = Fixture.next(day, NoMapActivity.class);

        assertEquals(List.of("晴天|11:05"), rows(no_map, R.id.lv_nomap_list, R.id.txt_nomap_state, R.id.txt_nomap_time));
    }

    @Test
    public void placeScreenShowsTheSpecPlacesAndOpensTheirMap() {
        DayActivity day = openDay(0, 0);
        tapRow(day, R.id.lv_day_list, 2);
        PlaceActivity place = Fixture.next(day, PlaceActivity.class);

        // The place screen lists the SPEC_PLACE names. Tapping one opens the map titled with that
        // name and centred on its own coordinates (34.8), not the parent place's.
        assertEquals(List.of("晴天|本殿前"), rows(place, R.id.lv_place_list, R.id.txt_place_state, R.id.txt_place_place));
        tapRow(place, R.id.lv_place_list, 0);
        MapActivity map = Fixture.next(place, MapActivity.class);
        assertEquals("夏祭り\n山車巡行\n宵宮(2026/8/1)\n本殿前", text(map, R.id.txt_map_title));
        assertEquals(34.8, mapOf(map).getCamera().target.latitude, 0);
    }

    /**
     * Every screen, reached as a user reaches it, with the ids of its バージョン, 戻る and 終了 buttons
     * (no 戻る on the first).
     */
    static List<Object[]> everyScreen() {
        // Map, no-map and place are each started from the same day screen by tapping rows 0, 1 and
        // 2. Each stays open afterwards, so all six screens can be checked in one loop.
        FestivalActivity festival = Host.launch();
        tapRow(festival, R.id.lv_list, 0);
        MotionActivity motion = Fixture.next(festival, MotionActivity.class);
        tapRow(motion, R.id.lv_mot_list, 0);
        DayActivity day = Fixture.next(motion, DayActivity.class);
        ShadowLooper.idleMainLooper();
        tapRow(day, R.id.lv_day_list, 0);
        MapActivity map = Fixture.next(day, MapActivity.class);
        tapRow(day, R.id.lv_day_list, 1);
        NoMapActivity no_map = Fixture.next(day, NoMapActivity.class);
        tapRow(day, R.id.lv_day_list, 2);
        PlaceActivity place = Fixture.next(day, PlaceActivity.class);
        // The 0 in the first screen's back slot is never read, because the back test skips
        // FestivalActivity before it uses screen[2].
        return List.of(
                new Object[]{festival, R.id.btn_version, 0, R.id.btn_end},
                new Object[]{motion, R.id.btn_mot_version, R.id.btn_mot_back, R.id.btn_mot_end},
                new Object[]{day, R.id.btn_day_version, R.id.btn_day_back, R.id.btn_day_end},
                new Object[]{map, R.id.btn_map_version, R.id.btn_map_back, R.id.btn_map_end},
                new Object[]{no_map, R.id.btn_nomap_version, R.id.btn_nomap_back, R.id.btn_nomap_end},
                new Object[]{place, R.id.btn_place_version, R.id.btn_place_back, R.id.btn_place_end});
    }

    @Test
    public void versionDialogOpensFromEveryScreenAndOkClosesIt() {
        for (Object[] screen : everyScreen()) {
            Activity activity = (Activity) screen[0];
            activity.findViewById((int) screen[1]).performClick();
            ShadowLooper.idleMainLooper();
            // Takes the dialog shown last, so each pass of the loop checks the dialog just opened
            // and not one from an earlier screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Festival Ver.1.02.00", ((TextView) dialog.findViewById(R.id.txt_ver_appname)).getText().toString());
            assertEquals("Copyright (C) 2017-2024 Sample Developer",
                    ((TextView) dialog.findViewById(R.id.txt_ver_copyright)).getText().toString());
            assertEquals("http://app-author.example/manual/festival.htm", link(dialog, R.id.txt_ver_manual));
            assertEquals("http://app-author.example/manual/festival/policy.htm", link(dialog, R.id.txt_ver_policy));
            dialog.findViewById(R.id.btn_ver_ok).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
    }

    static String link(Dialog dialog, int id) {
        Spanned text = (Spanned) ((TextView) dialog.findViewById(id)).getText();
        // Takes the first URLSpan over the whole text; an array index error follows if the text
        // has no link.
        return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void backClosesAScreenAndEndClosesTheApp() {
        for (Object[] screen : everyScreen()) {
            Activity activity = (Activity) screen[0];
            // On the first screen, 終了 finishes the screen itself. On every other screen it starts
            // FestivalActivity with FLAG_ACTIVITY_CLEAR_TOP, and the started screen then finishes.
            activity.findViewById((int) screen[3]).performClick();
            if (activity instanceof FestivalActivity) {
                assertTrue(activity.isFinishing());
                continue;
            }
            Intent end = shadowOf(activity).getNextStartedActivity();
            assertEquals(FestivalActivity.class.getName(), end.getComponent().getClassName());
            assertTrue((end.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // The end intent is built into a real FestivalActivity to show that it finishes when
            // started that way. Settling lets its progress dialogs close before the next screen is
            // checked.
            FestivalActivity ended = Robolectric.buildActivity(FestivalActivity.class, end).setup().get();
            assertTrue(ended.isFinishing());
            Host.settle(ended);

            // 終了 on this screen only starts another screen, so this one is not yet finishing until
            // 戻る is clicked.
            assertFalse(activity.isFinishing());
            activity.findViewById((int) screen[2]).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
