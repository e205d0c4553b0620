/*
 * Checks the screens in landscape and across recreation. In landscape every screen is expected to
 * show its toolbar id. A rotated DayActivity must keep its spinner choice, its first visible row
 * and its open spinner popup. A FestivalActivity recreated right after setup must still end up
 * showing the data. Rotation is made by adding the "land" qualifier and then calling the
 * controller's recreate.
 */
package jp.fenroto.evenhead.festival.view;

import static jp.fenroto.evenhead.festival.Fixture.day;
import static jp.fenroto.evenhead.festival.Fixture.festival;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import host.Host;
import jp.fenroto.evenhead.festival.Fixture;
import jp.fenroto.evenhead.festival.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {

    @Rule
    public final Fixture m_fixture = new Fixture();

    @Test
    @Config(qualifiers = "land")
    public void everyScreenOpensInLandscapeWithItsVerticalToolbar() throws Exception {
        m_fixture.write(ScreensTest.DATA);
        // The ids must be in the same order as the screens of ScreensTest.everyScreen, since i
        // walks both together; screen[0] is the activity.
        int[] toolbars = {R.id.sv_tbar, R.id.sv_mot_tbar, R.id.sv_day_tbar, R.id.sv_map_tbar, R.id.sv_nomap_tbar,
                R.id.sv_place_tbar};
        int i = 0;
        for (Object[] screen : ScreensTest.everyScreen()) {
            assertNotNull(((Activity) screen[0]).findViewById(toolbars[i++]));
        }
    }

    @Test
    public void dayScreenKeepsItsStateFirstRowAndOpenPopupWhenRotated() throws Exception {
        // This makes 41 items: 駅 at 9:00 with state 1, then 40 places from 10:10 to 10:49 with
        // state 2. That is enough rows for row 12 to be scrolled to the top.
        StringBuilder items = new StringBuilder("<ITEM><PLACE><NAME>駅</NAME></PLACE><TIME STATE=\"1\">9:00</TIME></ITEM>");
        for (int minute = 10; minute < 50; minute++) {
            items.append("<ITEM><PLACE><NAME>所").append(minute).append("</NAME></PLACE><TIME STATE=\"2\">10:")
                    .append(minute).append("</TIME></ITEM>");
        }
        m_fixture.write(festival("夏祭り", "2026/7/1", "山車巡行", day("宵宮", "2026/8/1", items.toString())));
        MotionActivity motion = ScreensTest.openMotion(0);
        ScreensTest.tapRow(motion, R.id.lv_mot_list, 0);
        // The controller is kept so that the same DayActivity can be recreated below.
        ActivityController<DayActivity> controller =
                Robolectric.buildActivity(DayActivity.class, shadowOf(motion).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        Spinner states = controller.get().findViewById(R.id.cmb_day_state);
        // After rotation, position 1 is expected to list 40 rows, which is the number of items
        // with state 2.
        states.setSelection(1);
        ShadowLooper.idleMainLooper();
        ListView list = controller.get().findViewById(R.id.lv_day_list);
        list.setSelection(12);
        ShadowLooper.idleMainLooper();
        assertEquals(12, list.getFirstVisiblePosition());
        // The popup opened here is kept to compare with the one showing after recreation.
        states.performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());

        // Adding the "land" qualifier and recreating takes the activity through saving and
        // restoring its state.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        ShadowLooper.idleMainLooper();

        DayActivity rotated = controller.get();
        assertNotNull(rotated.findViewById(R.id.sv_day_tbar));
        assertEquals(1, ((Spinner) rotated.findViewById(R.id.cmb_day_state)).getSelectedItemPosition());
        ListView rotated_list = rotated.findViewById(R.id.lv_day_list);
        assertEquals(40, rotated_list.getCount());
        assertEquals(12, rotated_list.getFirstVisiblePosition());
        // A popup that is a different object, and showing, proves it was opened again on the new
        // activity and is not the old one.
        assertNotSame(popup, ShadowListPopupWindow.getLatestListPopupWindow());
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
    }

    @Test
    public void firstScreenRotatedDuringTheFetchStillShowsTheData() throws Exception {
        m_fixture.write(ScreensTest.DATA);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through to resume, and the recreate follows at once, with no
        // settle in between. Host.settle then runs only on the new instance, which must show the
        // data.
        ActivityController<FestivalActivity> controller = Robolectric.buildActivity(FestivalActivity.class, launcher).setup();

        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        Host.settle(controller.get());

        assertEquals("夏祭り", ((TextView) controller.get().findViewById(R.id.txt_title)).getText().toString());
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.lv_list)).getCount());
    }
}
