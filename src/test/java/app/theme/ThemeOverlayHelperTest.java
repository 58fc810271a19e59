/*
 * Checks that ThemeOverlayHelper wraps a context in the overlay theme that goes with an outlined
 * TextInputLayout style, reuses a context it already wrapped, and returns the context unchanged
 * when the style is 0.
 */
package app.theme;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;

import org.gardarel.quran.meaning.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {
    @Test
    public void wrapsOnceWithTheOverlayAndNotWithoutOne() {
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
        int style = R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox;

        ContextThemeWrapper wrapped = (ContextThemeWrapper) ThemeOverlayHelper.wrapWithThemeOverlay(context, null, 0, style);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox, wrapped.getThemeResId());
        // The wrapper's base is the context passed in, so the app theme stays underneath the
        // overlay.
        assertSame(context, wrapped.getBaseContext());
        // Wrapping the wrapped context again returns the same object, so the overlay is not
        // stacked twice.
        assertSame(wrapped, ThemeOverlayHelper.wrapWithThemeOverlay(wrapped, null, 0, style));
        assertSame(context, ThemeOverlayHelper.wrapWithThemeOverlay(context, null, 0, 0));
    }
}
