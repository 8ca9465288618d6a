/*
 * Tracks open activities in one static stack so they can be finished by class, all except one
 * class, or all at once, and the process ended. getInstance creates the single instance on its
 * first call. The stack is created by the first addActivity, so getCurrentActivity, finishActivity
 * and finishCurrentActivity need an add before them. finishOtherActivities and finishAllActivities
 * return early when nothing was added. exitApp finishes every tracked activity before it ends the
 * process.
 */
package com.solvetia.ai.iplay.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class AppManager {

    private static AppManager instance;
    private static Stack<Activity> activityStack;

    private AppManager() {

    }

    /**
     * 单实例
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    // 获取当前的Activity (堆栈中最后一个压入的)
    public Activity getCurrentActivity() {
        // Throws EmptyStackException when the stack exists but holds no activity.
        return activityStack.lastElement();
    }

    // 添加Activity到堆栈
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 结束应用程序
     *
     * @param context
     */
    public void exitApp(Context context) {
        try {
            Log.i("AppManager", "Appmanager AppExit()-------");

            finishAllActivities();
            // 杀死该应用进程
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 结束指定的Activity
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because removeActivity removes from activityStack, and removing
        // from the list being iterated would throw ConcurrentModificationException. Only instances
        // of exactly cls match; subclasses do not.
        Iterator<Activity> it = new ArrayList<Activity>(activityStack).iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                removeActivity(activity);
            }
        }
    }

    // 结束当前Activity (堆栈中最后一个压入的)
    public void finishCurrentActivity() {
        removeActivity(activityStack.lastElement());
    }

    // 删除指定的栈中活动
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // An activity that is already finishing is only untracked, so finish() is not called
            // on it a second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    // 结束其他所有Activity
    public void finishOtherActivities(Class<?> cls) {

        if (activityStack == null) {
            return;
        }

        final int size = activityStack.size();
        ArrayList<Activity> kept = new ArrayList<Activity>();
        for (int i = 0; i < size; i++) {

            if (null != activityStack.get(i)) {

                Activity activity = activityStack.get(i);

                // Example: a stack of [A, B, A] with cls A finishes B and keeps both A instances.
                // Null entries are dropped as well, because retainAll keeps only the entries
                // collected in kept.
                if (!activity.getClass().equals(cls)) {
                    activity.finish();
                } else {
                    kept.add(activity);
                }
            }
        }

        // The activity of class cls is left open and stays tracked.
        activityStack.retainAll(kept);
    }

    // 结束所有Activity
    public void finishAllActivities() {
        if (null == activityStack) {
            return;
        }
        if (activityStack.size() == 0) {
            return;
        }
        int size = activityStack.size();
        // The loop only finishes activities; the stack is emptied in one step after it, so the
        // indexes stay valid while it runs.
        for (int i = 0; i < size; i++) {

            if (null != activityStack.get(i)) {

                activityStack.get(i).finish();

            }

        }

        activityStack.clear();
    }

}
