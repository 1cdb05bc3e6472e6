/*
 * Builds a modal dialog from the intent's extras and sends its two buttons to AdOverlayHandler's
 * install and close. Both of those notify the ads manager and finish the activity. Whether the
 * screen also closes by itself is fixed when the handler is constructed.
 */
package plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

/**
 * Shows the offer from the intent's extras as a dialog with an install and a close button.
 */
public final class AdDialogHandler
    implements AdProxyHandler
{
    private final boolean timeout;

    /**
     * @param timeout whether the screen closes by itself
     */
    public AdDialogHandler(boolean timeout)
    {
        this.timeout = timeout;
    }

    @Override
    public final void onCreateActivity(final Activity activity, final Intent intent)
    {
        ImageView icon = new ImageView(activity);
        // A missing icon path, or a file that cannot be decoded, falls back to the host app's
        // icon.
        ImageLoader.showIcon(activity, icon, ImageLoader.loadBitmap(intent.getStringExtra("packageicon")));
        // Not cancelable, so back presses and taps outside leave the dialog up. The buttons are
        // the only way out of the dialog, and each one sends a notification.
        new AlertDialog.Builder(activity)
            .setTitle(intent.getStringExtra("appname"))
            .setMessage(intent.getStringExtra("packagedesc"))
            .setView(icon)
            .setCancelable(false)
            .setPositiveButton("Install", (dialog, which) -> AdOverlayHandler.install(activity, intent))
            .setNegativeButton("Close", (dialog, which) -> AdOverlayHandler.close(activity, intent))
            .show();
    }

    @Override
    public final boolean hasTimeout()
    {
        return timeout;
    }

    @Override
    public final boolean onKeyBack(int keyCode)
    {
        return false;
    }
}
