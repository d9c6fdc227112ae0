/*
 * Tracks the progress of tasks keyed by integer id and shows one shared bar with their average
 * while any task is present. Updates can arrive from any thread: each one snapshots the count and
 * sum under the map lock, then applies them to the views on the UI thread. The views are looked up
 * only in startDisplay, so updates made before that are recorded but not drawn.
 */
package com.jalladex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.jalladex.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MainViewProgressBarManager {
	
	/**
	 * Synchronised map; a task stays listed from its first update until endTaskProgress removes
	 * its id.
	 */
	private final Map<Integer, Integer> tasksProgressMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	
	private final Activity activity;
	private View progressBarContainer;
	private ProgressBar progressBar;
	
	public MainViewProgressBarManager(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Removing an id that is not present still triggers a refresh.
	 */
	public void endTaskProgress(int uniqueIdentifier) {
		tasksProgressMap.remove(uniqueIdentifier);
		updateProgressBarStatus();
	}
	
	/**
	 * put replaces the earlier value for the same id, so each task counts once in the average.
	 */
	public void updateTaskProgress(int uniqueIdentifier, int progress) {
		tasksProgressMap.put(uniqueIdentifier, progress);
		updateProgressBarStatus();
	}
	
	
	private void updateProgressBarStatus() {
		int progressEntriesCount;
		int totalProgress = 0;
		// The explicit lock is needed because iterating the values of a synchronised map is not
		// atomic by itself.
		synchronized (tasksProgressMap) {
			progressEntriesCount = tasksProgressMap.size();
			for (int progress : tasksProgressMap.values()) {
				totalProgress += progress;
			}
		}
		final int finalProgressEntriesCount = progressEntriesCount;
		final int finalTotalProgress = totalProgress;
		
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				updateProgressBarStatusRun(finalProgressEntriesCount, finalTotalProgress);
			}
		});
	}
	
	/**
	 * Uses integer division: tasks at 40 and 80 give 120 / 2 = 60, and tasks at 33 and 34 give 33.
	 * A size of 0 hides the bar before any division happens.
	 */
	private void updateProgressBarStatusRun(int upgradeTasksProgressMapSize, int totalProgress) {
		// The views stay null until startDisplay has run, so earlier updates change nothing on
		// screen.
		if ((progressBarContainer != null) && (progressBar != null)) {
			if (upgradeTasksProgressMapSize == 0) {
				if (progressBarContainer.getVisibility() != View.GONE) {
					progressBarContainer.setVisibility(View.GONE);
				}
			}else{
				if (progressBarContainer.getVisibility() != View.VISIBLE) {
					progressBarContainer.setVisibility(View.VISIBLE);
				}
				int progressValue = totalProgress / upgradeTasksProgressMapSize;
				progressBar.setProgress(progressValue);
			}
		}
	}
	
	/**
	 * True while at least one task id is registered, whatever kind of task it is.
	 */
	public boolean hasUploadTaskProgress() {
		return !tasksProgressMap.isEmpty();
	}
	
	void startDisplay() {
		progressBarContainer = activity.findViewById(R.id.main_progressbar_container);
		progressBar = (ProgressBar)activity.findViewById(R.id.main_progressbar);
	}
}
