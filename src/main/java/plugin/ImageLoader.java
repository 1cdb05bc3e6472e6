/*
 * Loads offer icons from local files into an ImageView, and uses the host app's icon whenever no
 * image could be loaded.
 */
package plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public final class ImageLoader
{
    /**
     * Decodes a local image file; null when the path names no file.
     */
    public static Bitmap loadBitmap(String path)
    {
        // The null check comes first because new File(null) would throw.
        if ((path == null) || !new File(path).isFile())
        {
            return null;
        }
        // decodeFile returns null for a file it cannot decode as an image, and showIcon treats
        // that null as no icon.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Shows the bitmap, or the app's own icon when there is none.
     */
    public static void showIcon(Context context, ImageView view, Bitmap bitmap)
    {
        if (bitmap != null)
        {
            view.setImageBitmap(bitmap);
        }
        else
        {
            // The application info is the host app's own, so the fallback is the host's icon, not
            // the offer's.
            view.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        }
    }
}
