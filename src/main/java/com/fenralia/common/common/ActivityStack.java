/*
 * Keeps a process-wide list of live activities in creation order, fed by lifecycle callbacks:
 * added on create, removed on destroy. The last element counts as the top activity. The finish
 * methods remove an activity from the list before calling finish, so the later destroy callback
 * finds nothing to remove. The list is static and synchronized, shared by every caller of the
 * singleton.
 */
package com.fenralia.common.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 缓存Activity 使用集合实现
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {


    /**
     * Lazily created under the synchronized getInstance; the list itself is static, not tied to
     * this instance.
     */
    private static ActivityStack instance;
    private static List<Activity> activities = Collections
            .synchronizedList(new LinkedList<Activity>());

    private ActivityStack() {
    }

    public synchronized static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Appended at creation, so order follows creation, not which activity was last resumed.
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(activities != null || !activities.isEmpty()){
            // Activities already finished through finishActivity or finishAll are no longer
            // listed, so nothing is removed twice.
            if(activities.contains(activity)){
                removeActivity(activity);
            }
        }
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }


    public int getActivityCount() {
        return activities.size();
    }



    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity getTopActivity() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // Example: after A, B and C are created this returns C; once C is destroyed it returns B.
        return activities.get(activities.size() - 1);
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishTopActivity() {
        if (activities == null || activities.isEmpty())
            return;

        finishActivity(activities.get(activities.size() - 1));
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activities != null && !activities.isEmpty()) {
            if (activity != null) {
                // Removed before finish so the destroy callback's contains check skips it.
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        if (activities == null) return ;
        for (Activity activity : activities) {
            activity.finish();
        }
        // Cleared in one step after every listed activity has been told to finish.
        activities.clear();
    }

    /**
     * 安全的结束所有Activity
     */
    public void finishAllSafely() {
        try {
            finishAll();
        } catch (Exception e) {
            // Any exception from finishAll is printed and swallowed, so callers never see it.
            e.printStackTrace();
        }
    }
}
