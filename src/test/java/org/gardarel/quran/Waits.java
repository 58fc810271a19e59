/*
 * Polls a condition between main-looper runs; tests call idleUntil before reading views whose
 * content is set only after background work posts back.
 */
package org.gardarel.quran;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: the database is read on background threads. */
public final class Waits {
    private Waits() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        // Up to 200 tries with a 25 ms sleep between them gives the 5 s budget named in the
        // failure message.
        for (int i = 0; i < 200; i++) {
            // The looper runs before the first check, so a condition that is already met after the
            // pending work returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt is rethrown as an AssertionError, so callers need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met within 5 s");
    }
}
