/*
 * Tracks open activities in a process-wide singleton so they can be finished together. Each one is
 * stored under its toString() value behind a soft reference, so the map alone does not keep it
 * from being collected, and removeActivity finds it by the same key. exitActivity finishes
 * everything and ends the process, while logout finishes all but LoginActivity instances.
 */
package com.tg.transparent.repairing.activity;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityManager {
  private final HashMap<String, SoftReference<Activity>> activities =
      new HashMap<String, SoftReference<Activity>>();

  private static ActivityManager activityManager;


  public static ActivityManager getActivityManager(Context context) {
    // Created on first call; the context is passed along but the constructor ignores it.
    if (activityManager == null) {
      activityManager = new ActivityManager(context);
    }
    return activityManager;
  }

  /**
   * @param context 应用程序环境
   */
  private ActivityManager(Context context) {

  }

  /**
   * @param activity 需要被管理的Activity
   */
  public final void putActivity(Activity activity) {
    activities.put(activity.toString(), new SoftReference<Activity>(activity));
  }

  /**
   * @param activity 从容器中移除此activity
   */
  public final void removeActivity(Activity activity) {
    activities.remove(activity.toString());
  }

  /**
   * 关闭容器中所有的Activity,并且退出程序
   */
  public final void exitActivity() {
    Iterator<Map.Entry<String, SoftReference<Activity>>> iterator =
        activities.entrySet().iterator();
    while (iterator.hasNext()) {
      SoftReference<Activity> reference = iterator.next().getValue();
      // Referents already cleared by the collector are skipped.
      Activity activity = reference.get();
      if (activity != null) {
        activity.finish();
      }
    }
    activities.clear();
    // Ends the process with status 0, so nothing after this call runs.
    System.exit(0);
  }
  public final void logout(){
    // Keys are gathered first and removed afterwards, since removing from the map while iterating
    // its entry set would throw ConcurrentModificationException.
    List<String> removeList = new ArrayList<String>();
    Iterator<Map.Entry<String, SoftReference<Activity>>> iterator =
            activities.entrySet().iterator();
    while (iterator.hasNext()) {
      Activity activity = iterator.next().getValue().get();
      if (activity != null) {
        if(!(activity instanceof LoginActivity)){
          removeList.add(activity.toString());
        }
      }
    }
    for(int i=0;i<removeList.size();i++){
      activities.get(removeList.get(i)).get().finish();
      activities.remove(removeList.get(i));
    }
  }
}
