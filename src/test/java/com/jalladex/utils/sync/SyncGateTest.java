package com.jalladex.utils.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SyncGateTest {

	/** One holder at a time; requests refused meanwhile come back as one rerun, then the gate is free. */
	@Test
	public void refusedRequestsCollapseIntoOneRerun() {
		SyncGate gate = new SyncGate();
		assertTrue(gate.tryAcquire());
		assertFalse(gate.isOpen());
		assertFalse(gate.tryAcquire());
		assertFalse(gate.tryStart());

		// The two refused requests, tryAcquire and tryStart, come back as a single pending rerun,
		// and taking it frees the gate.
		assertTrue(gate.consumePending());
		assertTrue(gate.isOpen());
		assertTrue(gate.tryAcquire());
		assertFalse(gate.finishAndCheckPending());
		assertTrue(gate.isOpen());
	}
}
