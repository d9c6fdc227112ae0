package com.jalladex.utils;

/**
 * An object may be unusable after kill(), since its fields are set to null.
 */
public interface KillableResource {
	
	/**
	 * Implements a way to forcefully Garbage Collect the object.
	 * <p>Note that this call shall try to do its best to delete all references from the given object, so set everything to null. This will free most of the memory even if the object is not counted as Garbage Collected (because of a reference left somewhere)</p>
	 */
	void kill();
}
