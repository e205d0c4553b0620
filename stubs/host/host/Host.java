// Stand-in for the device that hosts the app: Robolectric runs the app here, and this runs its
// main looper, as the device would, while the app's background threads work.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Host {
    private static final long TIMEOUT_MS = 20000;

    private Host() {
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
