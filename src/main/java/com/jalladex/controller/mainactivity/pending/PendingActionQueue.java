package com.jalladex.controller.mainactivity.pending;

import androidx.annotation.NonNull;

import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.utils.EventFireer;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts each callback to every registered listener, in the order getListeners returns them.
 * Activity results that arrive while the activity is not resumed are held and delivered, in
 * arrival order, on the next resume, before the resume itself is broadcast.
 */
public class PendingActionQueue extends EventFireer<PendingAction> {

	private final List<PendingAction.ActivityResult> heldResults = new ArrayList<>();
	private boolean resumed;

	public void add(PendingAction listener) {
		addListener(listener);
	}

	public void remove(PendingAction listener) {
		removeListener(listener);
	}

	public void setResumed(boolean isResumed) {
		// Held results are copied out under the lock and delivered outside it, so listener
		// callbacks never run while the lock is held.
		List<PendingAction.ActivityResult> results = new ArrayList<>();
		synchronized (this) {
			resumed = isResumed;
			if (isResumed) {
				results.addAll(heldResults);
				// Pausing flushes nothing; held results wait for the next resume.
				heldResults.clear();
			}
		}
		// Held results go out before onResumeStateChanged(true) is broadcast.
		for (PendingAction.ActivityResult result: results)
			deliver(result);
		for (PendingAction l: getListeners())
			l.onResumeStateChanged(isResumed);
	}

	/**
	 * While resumed, the result is delivered at once on the calling thread.
	 */
	public void add(@NonNull PendingAction.ActivityResult result) {
		synchronized (this) {
			if (!resumed) {
				heldResults.add(result);
				return;
			}
		}
		deliver(result);
	}

	private void deliver(@NonNull PendingAction.ActivityResult result) {
		for (PendingAction l: getListeners())
			l.onActivityResult(result);
	}

}
