/*
 * Tests TaskExecutor's threading. Tasks run on the executor's own queue thread, a task that throws
 * does not stop the ones after it, and clear lets queued work finish, after which new tasks are
 * refused. The second test depends on timing: it sleeps long enough that a task accepted after
 * clear would have run.
 */
package com.jalladex.utils.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskExecutorTest {

	@Test
	public void runsTasksOnItsOwnThreadsAndKeepsGoingAfterAFailingTask() throws InterruptedException {
		final TaskExecutor executor = new TaskExecutor("test-executor");
		final AtomicBoolean onQueueThread = new AtomicBoolean(false);
		final CountDownLatch done = new CountDownLatch(1);

		// This first task throws. The second task only reaches countDown if the queue keeps
		// running after the failure.
		executor.execute(new Runnable() {
			@Override public void run() { throw new IllegalStateException("task failure"); }
		});
		executor.execute(new Runnable() {
			@Override public void run() {
				onQueueThread.set(executor.isQueueThread());
				done.countDown();
			}
		});

		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(onQueueThread.get());
		// The test thread itself is not the queue thread.
		assertTrue(!executor.isQueueThread());
		// The executor is cleared so its thread does not outlive the test.
		executor.clear();
	}

	@Test
	public void clearFinishesQueuedTasksAndRejectsLaterOnes() {
		final TaskExecutor executor = new TaskExecutor("test-executor");
		final AtomicInteger runs = new AtomicInteger();
		final Runnable slowTask = new Runnable() {
			@Override public void run() {
				try { Thread.sleep(100); } catch (InterruptedException ignored) { }
				runs.incrementAndGet();
			}
		};

		executor.execute(slowTask);
		// clear returns only after the 100 ms task has run, so the count is already 1 without any
		// extra waiting.
		executor.clear();
		assertEquals(1, runs.get());

		executor.execute(slowTask);
		// 300 ms is three times the task's sleep, so a task accepted after clear would have raised
		// the count to 2 by now.
		try { Thread.sleep(300); } catch (InterruptedException ignored) { }
		assertEquals(1, runs.get());
	}
}
