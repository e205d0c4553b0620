/*
 * Drives FestivalActivity through Host.launch against the Fixture's data server, and checks what
 * it shows and which dialogs it raises. The cases are a first fetch that stores and lists the
 * motions, an update prompt shown only when the server's UPDATE date differs, a fetch error dialog
 * whose retry keeps trying until valid data arrives and whose cancel ends the app, a fall back to
 * saved data, and the automatic opening of today's day. Dialogs are found by their fragment tag.
 * Each button press is followed by idling the main looper and Host.settle.
 */
package jp.fenroto.evenhead.festival.view;

import static jp.fenroto.evenhead.festival.Fixture.day;
import static jp.fenroto.evenhead.festival.Fixture.festival;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.festival.FestivalApp;
import host.Host;
import jp.fenroto.evenhead.festival.Fixture;
import jp.fenroto.evenhead.festival.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FestivalActivityTest {

    @Rule
    public final Fixture m_fixture = new Fixture();

    /**
     * Name and DAY XML pairs, in the order that Fixture.festival reads its varargs: two motions,
     * each with one day of one item.
     */
    private static final String[] MOTIONS = {
            "山車巡行", day("宵宮", "2026/8/1", "<ITEM><PLACE><NAME>駅前</NAME></PLACE><TIME STATE=\"1\">9:30</TIME></ITEM>"),
            "花火大会", day("当日", "2026/8/15", "<ITEM><PLACE><NAME>河原</NAME></PLACE><TIME STATE=\"2\"/></ITEM>")};

    @Test
    public void startFetchesStoresAndShowsTheMotions() throws Exception {
        m_fixture.write(festival("夏祭り", "2026/7/1", MOTIONS));

        FestivalActivity activity = Host.launch();

        List<String> progress = new ArrayList<>();
        // Collects the message of every ProgressDlg that was shown, in order. Exactly two are
        // expected: "通信中" and then "更新中".
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDlg) {
                progress.add(shadowOf((ProgressDialog) dialog).getMessage().toString());
            }
        }
        assertEquals(List.of("通信中", "更新中"), progress);
        assertEquals("夏祭り", title(activity));
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(2, list.getCount());
        assertEquals("山車巡行", list.getItemAtPosition(0));
        assertEquals("花火大会", list.getItemAtPosition(1));
    }

    static String title(FestivalActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * The AlertDialog of the activity's dialog fragment with that tag, or null when none is shown.
     */
    static AlertDialog alert(FestivalActivity activity, String tag) {
        // findFragmentByTag gives null when no fragment with that tag was added, and that null is
        // passed on.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * Idling the main looper runs the work that the click posted, and Host.settle(activity)
     * follows, before the caller reads the screen.
     */
    static void click(FestivalActivity activity, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        Host.settle(activity);
    }

    @Test
    public void newerDataOnTheServerIsStoredOnlyWhenTheUserSaysSo() throws Exception {
        m_fixture.write(festival("夏祭り", "2026/7/1", MOTIONS));
        Host.launch();

        // Only the name changes and the UPDATE date stays 2026/7/1, so no prompt is expected and
        // the stored "夏祭り" stays. The check turns on the date, not on the content.
        m_fixture.write(festival("秋祭り", "2026/7/1", MOTIONS));
        FestivalActivity same = Host.launch();
        assertNull(alert(same, "UpdateChkDlgFragment"));
        assertEquals("夏祭り", title(same));

        // A newer date, and only one motion, is passed as a single name and day pair. The negative
        // answer must leave both the screen and FestivalApp's data at "夏祭り".
        m_fixture.write(festival("秋祭り", "2026/7/2", MOTIONS[0], MOTIONS[1]));
        FestivalActivity no = Host.launch();
        AlertDialog ask = alert(no, "UpdateChkDlgFragment");
        assertEquals("更新確認", shadowOf(ask).getTitle().toString());
        assertEquals("更新しますか？", shadowOf(ask).getMessage().toString());
        click(no, ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("夏祭り", title(no));
        assertEquals(2, ((ListView) no.findViewById(R.id.lv_list)).getCount());
        assertEquals("夏祭り", ((FestivalApp) no.getApplication()).getData().getTitle());

        // The server still holds the 2026/7/2 data, so this launch asks again. The positive answer
        // stores it, which leaves one row.
        FestivalActivity yes = Host.launch();
        click(yes, alert(yes, "UpdateChkDlgFragment"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("秋祭り", title(yes));
        assertEquals(1, ((ListView) yes.findViewById(R.id.lv_list)).getCount());
    }

    static void assertFetchError(FestivalActivity activity) {
        AlertDialog error = alert(activity, "ShowErrMsgDlgFragment");
        assertEquals("エラー", shadowOf(error).getTitle().toString());
        assertEquals("データ取得失敗", shadowOf(error).getMessage().toString());
    }

    @Test
    public void failedFetchWithoutSavedDataOffersRetryUntilTheDataComes() throws Exception {
        // With no server and no saved data, the first fetch fails.
        m_fixture.stopServer();
        FestivalActivity activity = Host.launch();
        assertFetchError(activity);

        // The server is back but festival.xml is still missing, so the retry fails the same way.
        m_fixture.startServer();
        click(activity, alert(activity, "ShowErrMsgDlgFragment"), DialogInterface.BUTTON_POSITIVE);
        assertFetchError(activity);

        // The misspelt UPDATE tag makes the data invalid, and this gives the same dialog and
        // message as a failed connection.
        m_fixture.write(festival("夏祭り", "2026/7/1", MOTIONS).replace("<UPDATE", "<UPDATA"));
        click(activity, alert(activity, "ShowErrMsgDlgFragment"), DialogInterface.BUTTON_POSITIVE);
        assertFetchError(activity);

        m_fixture.write(festival("夏祭り", "2026/7/1", MOTIONS));
        click(activity, alert(activity, "ShowErrMsgDlgFragment"), DialogInterface.BUTTON_POSITIVE);
        assertNull(alert(activity, "ShowErrMsgDlgFragment"));
        assertEquals("夏祭り", title(activity));
    }

    @Test
    public void cancelAfterAFailedFetchClosesTheApp() {
        // No festival.xml was written and nothing is saved, so the fetch fails. The negative
        // button is expected to finish the activity.
        FestivalActivity activity = Host.launch();
        click(activity, alert(activity, "ShowErrMsgDlgFragment"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedFetchWithSavedDataShowsTheSavedData() throws Exception {
        // The first launch saves the data. Removing the file then makes the second fetch fail, and
        // the saved data must be shown without an error dialog.
        m_fixture.write(festival("夏祭り", "2026/7/1", MOTIONS));
        Host.launch();
        m_fixture.remove();

        FestivalActivity activity = Host.launch();
        assertNull(alert(activity, "ShowErrMsgDlgFragment"));
        assertEquals("夏祭り", title(activity));
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_list)).getCount());
    }

    @Test
    public void todaysDayOpensByItself() throws Exception {
        // Builds today's date without zero padding, in the same form as "2026/8/1".
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
        m_fixture.write(festival("夏祭り", "2026/7/1", MOTIONS[0], MOTIONS[1], "秋の陣",
                day("前日", "2000/1/1", "") + day("今日", today,
                        "<ITEM><PLACE><NAME>始め</NAME></PLACE><TIME STATE=\"1\">0:00</TIME></ITEM>"
                        + "<ITEM><PLACE><NAME>今</NAME></PLACE><TIME STATE=\"1\">" + now.get(Calendar.HOUR_OF_DAY) + ":"
                        + now.get(Calendar.MINUTE) + "</TIME></ITEM>"
                        + "<ITEM><PLACE><NAME>終わり</NAME></PLACE><TIME STATE=\"1\">23:59</TIME></ITEM>")));

        // Today's day is in the third motion, so the launch is expected to start MotionActivity by
        // itself. Its title joins the festival name and the motion name with a line break, and
        // MotionActivity then starts DayActivity.
        MotionActivity motion = Fixture.next(Host.launch(), MotionActivity.class);
        assertEquals("夏祭り\n秋の陣", ((TextView) motion.findViewById(R.id.txt_mot_title)).getText().toString());
        DayActivity day = Fixture.next(motion, DayActivity.class);
        // Runs what DayActivity posted, such as its row selection, before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) day.findViewById(R.id.txt_day_title)).getText().toString().endsWith("今日(" + today + ")"));
        // On today the row at the current time is chosen (in the last minute of the day, the last row).
        assertEquals(now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59 ? 2 : 1,
                ((ListView) day.findViewById(R.id.lv_day_list)).getSelectedItemPosition());
    }
}
