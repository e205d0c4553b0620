package jp.fenroto.evenhead.festival.view;

import static jp.fenroto.evenhead.festival.Fixture.day;
import static jp.fenroto.evenhead.festival.Fixture.festival;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.fenroto.evenhead.common.ProgressDlg;
import jp.fenroto.evenhead.festival.Fixture;
import jp.fenroto.evenhead.festival.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FestivalActivityTest {

    @Rule
    public final Fixture m_fixture = new Fixture();

    private static final String MOTIONS[] = {
            "山車巡行", day("宵宮", "2026/8/1", "<ITEM><PLACE><NAME>駅前</NAME></PLACE><TIME STATE=\"1\">9:30</TIME></ITEM>"),
            "花火大会", day("当日", "2026/8/15", "<ITEM><PLACE><NAME>河原</NAME></PLACE><TIME STATE=\"2\"/></ITEM>")};

    @Test
    public void startFetchesStoresAndShowsTheMotions() throws Exception {
        m_fixture.write(festival("夏祭り", "2026/7/1", MOTIONS));

        FestivalActivity activity = Fixture.launch();

        List<String> progress = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDlg) {
                progress.add(shadowOf((ProgressDialog) dialog).getMessage().toString());
            }
        }
        assertEquals(List.of("通信中", "更新中"), progress);
        assertEquals("夏祭り", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(2, list.getCount());
        assertEquals("山車巡行", list.getItemAtPosition(0));
        assertEquals("花火大会", list.getItemAtPosition(1));
    }
}
