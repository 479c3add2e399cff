/*
 * Keeps one process-wide list of BaseActivity instances, created lazily on first request, in the
 * order they were added. Callers can add or remove an activity, read the most recent one, count
 * the entries, or finish every recorded activity at once through exit.
 */
package com.telrelia.wallpaper;

import java.util.Vector;

public class ActivityStackManager {
    private Vector activityStack = new Vector();

    private static ActivityStackManager sInstance;

    public static ActivityStackManager getsInstance() {

        if (sInstance == null)
            sInstance = new ActivityStackManager();

        return sInstance;
    }

    public void add(BaseActivity activity) {

        activityStack.add(activity);
    }

    public void remove(BaseActivity activity) {

        activityStack.remove(activity);
    }

    public void clear() {

        activityStack.clear();
    }

    public BaseActivity getLast()
    {

        // Vector.lastElement throws NoSuchElementException when the list is empty, so check
        // getSize first.
        return (BaseActivity) activityStack.lastElement();
    }

    public int getSize()
    {

        return activityStack.size();
    }

    public void exit() {

        for (Object aActivityStack : activityStack) {

            if (aActivityStack == null)
                continue;

            ((BaseActivity) aActivityStack).finish();
        }

        // Clearing after the loop leaves the list empty once every entry has been told to finish.
        clear();
    }
}
