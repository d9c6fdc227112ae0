/*
 * Shows one progress bar for several concurrent tasks keyed by id. addTask and removeTask change a
 * synchronized map from any thread, and each change posts the task count and summed progress to
 * the UI thread. There the bar shows the average, or hides when no task is left. Until findViews
 * has run, updates are dropped.
 */
package com.jalladex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.dub.app.ou.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MainViewProgress {
    private final Activity activity;
    /**
     * Maps each task id to its latest progress; calling addTask again with the same id replaces
     * the value.
     */
    private final Map<Integer, Integer> pendingTasks = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    private View progressContainer;
    private ProgressBar progressBar;

    public MainViewProgress(Activity activity) {
        this.activity = activity;
    }

    /**
     * For example, tasks at 40 and 80 give 120 / 2 = 60. Integer division truncates, so 33 and 34
     * give 33. A count of 0 hides the bar before any division happens.
     */
    private void updateProgress(int count, int sum) {
        if (progressContainer != null && progressBar != null) {
            if (count == 0) {
                if (progressContainer.getVisibility() != View.GONE) {
                    progressContainer.setVisibility(View.GONE);
                }
            }
            else {
                if (progressContainer.getVisibility() != View.VISIBLE) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
                int progress = sum / count;
                progressBar.setProgress(progress);
            }
        }
    }

    private void postProgress() {
        int count;
        int totalProgress;

        // Iterating a synchronized map's values needs the map's own lock, so count and sum come
        // from one consistent snapshot.
        synchronized (pendingTasks) {
            count = pendingTasks.size();
            totalProgress = 0;
            for (Integer progress : pendingTasks.values()) {
                totalProgress += progress;
            }
        }

        final int finalCount      = count;
        final int finalSum        = totalProgress;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(finalCount, finalSum);
            }
        });
    }

    public void removeTask(int taskId) {
        pendingTasks.remove(taskId);
        postProgress();
    }

    public void addTask(int taskId, int initialValue) {
        pendingTasks.put(taskId, initialValue);
        postProgress();
    }

    public boolean hasTasks() {
        return !pendingTasks.isEmpty();
    }

    void findViews() {
        progressContainer = activity.findViewById(R.id.main_progressbar_container);
        progressBar       = (ProgressBar) activity.findViewById(R.id.main_progressbar);
    }
}
