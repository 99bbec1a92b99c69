/*
 * Holds one shared list of activities. Screens add and remove themselves, and finishAllActivity
 * closes every screen still listed, then empties the list.
 */
package com.galvomex.unit;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The open screens, so that they can all be closed at once.
 */
public class ManagerActivity {
	/**
	 * Created when the class loads, so getAppManager always returns the same instance.
	 */
	private static ManagerActivity instance = new ManagerActivity();
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	public static ManagerActivity getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		// Loops over a copy, so removeActivity calls made while it runs cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
