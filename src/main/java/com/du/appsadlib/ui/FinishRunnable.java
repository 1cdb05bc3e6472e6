package com.du.appsadlib.ui;

/**
 * Finishes the given ProxyActivity when run, which lets finishing be posted to a handler so that
 * it happens later.
 */
final class FinishRunnable implements Runnable
{
    final ProxyActivity activity;

    FinishRunnable(ProxyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.finish();
    }
}
