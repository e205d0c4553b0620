// Stand-in for the device that hosts the app: Robolectric runs the app here. This launches the app
// as the launcher would and runs its main looper, as the device would, while the app's background
// threads work.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import jp.fenroto.evenhead.festival.view.FestivalActivity;

import org.robolectric.Robolectric;

public final class Host {
    private static final long TIMEOUT_MS = 20000;

    private Host() {
    }

    /**
     * FestivalActivity from the launcher intent, once its progress dialogs have closed.
     */
    public static FestivalActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FestivalActivity activity = Robolectric.buildActivity(FestivalActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Runs the main looper until no progress dialog of the activity is left.
     */
    public static void settle(FragmentActivity activity) {
        runUntil(() ->
                activity.getSupportFragmentManager().findFragmentByTag("TermProgressDlgFragment") == null
                && activity.getSupportFragmentManager().findFragmentByTag("UpdateProgressDlgFragment") == null);
    }

    /**
     * Runs the main looper until done holds; fails after TIMEOUT_MS.
     */
    public static void runUntil(BooleanSupplier done) {
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
