/*
 * A TaskCallback that streams one download into a cache file named after the package. Then, on the
 * UI thread, it opens the system installer if every step worked, and finishes the activity in
 * every case. The failed flag collects errors from opening, writing and closing the file and from
 * the task itself, so any one of them skips the install.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mobovee.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ads.plugin.ErrorType;
import ads.plugin.HttpMethod;
import ads.plugin.HttpTask;
import ads.plugin.HttpTaskManager;
import ads.plugin.TaskCallback;

/**
 * Fetches the app named by the extra "apppath" into the app's cache and hands it to the system
 * installer. The activity finishes either way.
 */
public final class AdsInstaller
    implements TaskCallback
{
    private final Activity activity;
    private final String url;
    private final File file;
    private FileOutputStream output = null;
    private boolean failed = false;

    public AdsInstaller(Activity activity, Intent intent)
    {
        this.activity = activity;
        this.url = intent.getStringExtra("apppath");
        // A packagename of a.b gives a file a.b.apk in the cache folder, so a later download of
        // the same package overwrites that file.
        this.file = new File(activity.getCacheDir(), intent.getStringExtra("packagename") + ".apk");
    }

    public final void start()
    {
        HttpTaskManager manager = HttpTaskManager.getInstance();
        manager.init(activity);
        // Id 0 and a null tag, because this callback serves a single task and never needs to tell
        // tasks apart.
        manager.submit(new HttpTask(0, null, url, HttpMethod.METHOD_GET, this));
    }

    @Override
    public final void onStart(int id, Object tag)
    {
        try
        {
            output = new FileOutputStream(file);
        }
        catch (IOException e)
        {
            // output stays null here. failed then makes onData skip every write, and the null
            // check in onFinish skips the close.
            failed = true;
        }
    }

    @Override
    public final void onData(byte[] data, int size)
    {
        try
        {
            // Once one write fails, later chunks are dropped instead of being written after a gap.
            if (!failed)
            {
                output.write(data, 0, size);
            }
        }
        catch (IOException e)
        {
            failed = true;
        }
    }

    @Override
    public final void onError(int id, ErrorType errorType, Object tag)
    {
        LogUtils.e("AdsInstaller", "fetch failed:" + url + " " + errorType);
        failed = true;
        // onError finishes by running onFinish, so on errors the stream is still closed and the
        // activity still finished.
        onFinish(id, tag);
    }

    @Override
    public final void onFinish(int id, Object tag)
    {
        try
        {
            if (output != null)
            {
                // Closing writes out any last bytes, and a failed close counts as a failed
                // download.
                output.close();
            }
        }
        catch (IOException e)
        {
            failed = true;
        }
        // The callbacks arrive on a worker thread, while starting an activity and finishing one
        // belong on the UI thread.
        activity.runOnUiThread(() -> {
            if (!failed)
            {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(install);
            }
            // Finishes whether the download succeeded or failed.
            activity.finish();
        });
    }
}
