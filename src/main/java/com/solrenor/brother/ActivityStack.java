/*
 * Keeps one lazily created list of activities in the order they were added, so the last element is
 * treated as the top. Lookups by class scan from the newest entry, and the finish methods call
 * finish() and drop entries. The list is created only on the first addActivity, so the queries
 * cope with it still being null.
 */
package com.solrenor.brother;

import android.app.Activity;

import java.util.Vector;

public class ActivityStack {
    private static ActivityStack instance;
    private Vector<Activity> activities;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public Activity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.elementAt(activities.size() - 1);
        }
        return null;
    }

    /**
     * Reports the state of the newest instance of the class; returns true when the list is
     * missing, the class is null or no instance is found.
     */
    public boolean isActivityFinished(Class<?> activityClass) {
        if (activities == null) {
            return true;
        }

        for (int i = activities.size() - 1; i >= 0; --i) {
            Activity activity = activities.elementAt(i);
            if (activityClass != null && activityClass.equals(activity.getClass())) {
                return activity.isFinishing();
            }
        }

        return true;
    }

    public boolean isActivityAbsent(Class<?> activityClass) {
        if (activities == null) {
            return true;
        }

        for (int i = activities.size() - 1; i >= 0; --i) {
            Activity activity = activities.elementAt(i);
            if (activityClass != null && activityClass.equals(activity.getClass())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Also removes an entry whose activity is already finishing, so the list does not keep it.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            activities.remove(activity);
        }
    }

    public void finishActivities(Class<?>... activityClasses) {
        if (activities == null) {
            return;
        }

        // Iterating from the end keeps indices valid while finishActivity removes entries during
        // the loop.
        for (int i = activities.size() - 1; i >= 0; --i) {
            Activity activity = activities.elementAt(i);
            // With no classes given, nothing is finished.
            if (activityClasses != null && activityClasses.length > 0) {
                for (Class<?> activityClass : activityClasses) {
                    if (activityClass.equals(activity.getClass())) {
                        finishActivity(activity);
                        break;
                    }
                }
            }
        }
    }

    public void finishAllExcept(Class<?>... except) {
        if (activities == null) {
            return;
        }

        // With no exceptions given, every activity in the list is finished; for example, with [A,
        // B, C] and except B, C and then A are finished and B stays.
        for (int i = activities.size() - 1; i >= 0; --i) {
            Activity activity = activities.elementAt(i);
            if (except != null && except.length > 0) {
                boolean skip = false;
                for (Class<?> ignored : except) {
                    if (ignored.equals(activity.getClass())) {
                        skip = true;
                        break;
                    }
                }

                if (skip) {
                    continue;
                }
            }

            finishActivity(activity);
        }
    }

    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new Vector<>();
        }
        this.activities.add(activity);
    }
}
