package com.jalladex.utils.queue;

/** This is a class that allows to only take one slot at a time and release it. This is thread-safe.<br>
 * While the slot is taken, takeSlot() returns false and the <code>slotDenied</code> flag is set.<br>
 * releaseSlot() frees the slot, returns whether a takeSlot() was denied in the meantime and resets that flag.
 * Note that a new takeSlot() following a releaseSlot() will always return true.
 */
public class OneSlotsQueue {
	
	/**
	 * Both flags are only read or written inside synchronized methods, so each call sees a
	 * consistent pair.
	 */
	private boolean         slotTaken  = false;
	private boolean         slotDenied = false;
	
	
	public OneSlotsQueue() {
		
	}
	
	public synchronized boolean releaseSlot() {
		slotTaken = false;
		
		// Reports whether a takeSlot() call was refused while the slot was held, then clears that
		// record for the next holder.
		boolean ret = slotDenied;
		slotDenied = false;
		
		return ret;
	}
	
	public synchronized boolean takeSlot() {
		if (slotTaken) {
			// A refused call is remembered so that the holder can learn from releaseSlot() that
			// work was requested in the meantime.
			slotDenied = true;
			return false;
		}
		else {
			slotTaken = true;
			return true;
		}
	}
}
