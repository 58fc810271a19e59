/*
 * Dialog button handler whose click does nothing, exposed as a single shared instance since it
 * keeps no state.
 */
package app.favorites;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    public final static NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
