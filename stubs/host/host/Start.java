// Stand-in for the device's launcher: starts the data-server stand-in with its sample data,
// launches FestivalActivity with the launcher intent under Robolectric and prints what the first
// screen shows once the progress dialogs have closed. Run: mvn -q test -Dtest=Start
package host;

import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;

import dataserver.DataServer;
import jp.fenroto.evenhead.festival.R;
import jp.fenroto.evenhead.festival.view.FestivalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        final DataServer server = new DataServer(Paths.get("stubs/server/data"));
        try {
            server.useAsProxy();
            final FestivalActivity activity = Host.launch();
            System.out.println(((TextView) activity.findViewById(R.id.txt_title)).getText());
            final ListView list = activity.findViewById(R.id.lv_list);
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + list.getItemAtPosition(i));
            }
        } finally {
            server.stop();
        }
    }
}
