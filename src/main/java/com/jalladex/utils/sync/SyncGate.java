package com.jalladex.utils.sync;

/** This is a class that allows to only take one slot at a time and release it. This is thread-safe.<br>
 * While the slot is taken, tryAcquire() returns false and the <code>slotDenied</code> flag is set.<br>
 * consumePending() frees the slot, returns whether a tryAcquire() was denied in the meantime and resets that flag,
 * so a caller that gets true runs its work again through tryAcquire().
 * Note that a new tryAcquire() following a consumePending() will always return true.
 */
public class SyncGate {
	
	/**
	 * Both flags are only read or written inside synchronized methods, so each call sees a
	 * consistent pair.
	 */
	private boolean         slotTaken  = false;
	private boolean         slotDenied = false;
	
	
	public SyncGate() {
		
	}
	
	/**
	 * Frees the slot whether or not the caller acquired it, since no owner is recorded.
	 */
	public synchronized boolean consumePending() {
		slotTaken = false;
		
		// Reports whether a tryAcquire() call was refused while the slot was held, then clears that
		// record for the next holder.
		boolean ret = slotDenied;
		slotDenied = false;
		
		return ret;
	}
	
	public synchronized boolean tryAcquire() {
		if (slotTaken) {
			// A refused call is remembered so that the holder can learn from consumePending() that
			// work was requested in the meantime.
			slotDenied = true;
			return false;
		}
		else {
			slotTaken = true;
			return true;
		}
	}

	/** Open while no holder has the slot. */
	public synchronized boolean isOpen() {
		// The answer can be out of date once the lock is released, so only tryAcquire() decides
		// who takes the slot.
		return !slotTaken;
	}

	/** Same as {@link #tryAcquire()}. */
	public boolean tryStart() {
		// Not synchronized itself; the locking of tryAcquire() covers it.
		return tryAcquire();
	}

	/** Same as {@link #consumePending()}. */
	public boolean finishAndCheckPending() {
		return consumePending();
	}
}
