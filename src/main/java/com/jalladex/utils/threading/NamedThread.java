package com.jalladex.utils.threading;

import androidx.annotation.Nullable;

import com.jalladex.utils.tuple.Pair;

import java.util.ArrayList;
import java.util.List;

/** class to post a queue to execute kind of a linear execution. Just post your runnable in the queue and they will be executed in their post order
 * <br/>
 * Note that postPriorityRunnable will also always have a guaranteed order but always OUTRANKING the normal ones still waiting in the queue.
 * <br/>
 */
public final class NamedThread {
	
	/**
	 * Guards both lists and every read of killed made from posting threads.
	 */
	private final Object   syncMutex             = new Object();
	
	                                                                           // Tuple<Runnable doRun, Runnable doCancel>, so we can kill the queue by running the "doCancel" in the not-running-anymore queue thread
	private final List<Pair<Runnable, Runnable>>   runnableList          = new ArrayList<>();
	/**
	 * Always drained before runnableList; within each list the order of posting is kept.
	 */
	private final List<Pair<Runnable, Runnable>>   priorityRunnableList  = new ArrayList<>();
	
	/**
	 * Written only on the queue thread by the kill task, and read under syncMutex by the posting
	 * methods.
	 */
	private boolean            killed               = false;
	
	private final String       queueThreadName;
	private final Thread       queueThread;
	
	/**
	 * Handles exactly one task per call and returns whether the queue thread should keep looping.
	 */
	private boolean runLoop() {
		
		Pair<Runnable, Runnable> currentRunnable;
		
		synchronized (syncMutex) {
			while (runnableList.isEmpty() && priorityRunnableList.isEmpty()) { //while nothing to process
				try {
					// Released by notifyAll in the post methods; the while loop re-checks the
					// lists, so spurious wakeups are harmless.
					syncMutex.wait();    //wait for new messages
				} catch (Throwable t) {
					// An interrupt does not stop the queue thread; it is printed and the loop
					// waits again.
					t.printStackTrace(); //can happen
				}
			}
			
			// The task is taken out while syncMutex is held, but it runs outside the lock so that
			// posting never waits for a task to finish.
			currentRunnable = priorityRunnableList.isEmpty()   //we always take priority tasks to execute first
					? runnableList.remove(0)
					: priorityRunnableList.remove(0);
		}
		
		try {
			// Once killed, every task still waiting runs only its cancel part; a task with a null
			// cancel part is dropped.
			if (killed) {
				Runnable cancelRunnable = currentRunnable.getSecond();
				if (cancelRunnable != null) {
					cancelRunnable.run();    //"cancel" just the "Runnable" part of the Tuple of runnables
				}
			} else {
				// A null run part is skipped, so post(null, cancel) only does something if the
				// queue is killed.
				Runnable doRunRunnable = currentRunnable.getFirst();
				if (doRunRunnable != null) {
					doRunRunnable.run();
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace(); //a failing task must not stop the queue
		}
		
		synchronized (syncMutex) {    //we stop looping only once we have fully processed all commandList
			// Keeps looping after the kill until both lists are empty, so every cancel runnable
			// already queued still gets run.
			return !killed || !runnableList.isEmpty() || !priorityRunnableList.isEmpty(); //when killed, this doesn't loop over the commands list anymore, because it will have been fully cleared.
		}
	}
	
	/** Runs a dying queue's cancel runnable in a new thread to ensure its execution.
	 * @param _doRun runnable to execute
	 */
	private void runSimpleTaskInANewThread(final Runnable _doRun) {
		// With a null cancel part, a post after the kill simply does nothing.
		if (_doRun == null)
			return;
		
		// The thread that posts must not run the cancel part itself, and the queue thread has
		// already ended, so a fresh thread is used.
		new Thread(queueThreadName + " createdForCancelThread") {
			@Override
			public void run() {
				// Runs on its own thread, so an exception from the cancel part is not caught here.
				_doRun.run();
			}
			
		}.start();
	}
	
	
	public NamedThread(final String _queueThreadName) {
		this.queueThreadName = _queueThreadName;
		
		queueThread = new Thread(queueThreadName) {
			@Override
			public void run() {
				while (runLoop()) { } // will exit the loop once finished with all messages after the queue is killed
			}
		};
		
		// Started only after queueThread is assigned, so isQueueThread() already works inside the
		// first task.
		queueThread.start();
	}
	
	/** allows to check whether the current thread is the queueThread */
	public final boolean isQueueThread() {
		// Reference comparison with the single thread created in the constructor.
		return Thread.currentThread().equals(queueThread);
	}
	
	/** kills the queue so it doesn't run anymore the runnables posted in it after kill is effective.<br/>
	 * IMPORTANT: All the runnables having a <code>cancel</code> runnable posted will have that runnable run instead when killed effectively.
	 * Note that the quit() method blocks the calling thread until the messages already queued are processed.
	 * Do NOT call quit() inside the queue. */
	public final void quit() {
		// The kill task outranks waiting normal tasks, so they reach the loop after the kill and
		// run only their cancel parts.
		postPriorityRunnable(new Runnable() {
			@Override
			public void run() {
				// Written on the queue thread; runLoop then takes syncMutex, which makes the new
				// value visible to posting threads that lock it.
				killed = true;
			}
		});
		
		// Blocks until the notifier is reached; once the kill has run, its cancel copy wakes the
		// caller. Called from the queue thread, it deadlocks.
		waitForCurrentRunnablesExecution();
	}
	
	/** Posts or runs a runnable in the queue.<br/>
	 *  Avoid the posted runnable to be put at the end of the queue it this is called from the queue thread as well<br/>
	 *  Use this only when need to run a runnable NOW in a queue<br/>
	 */
	public final void execute(@Nullable Runnable runnable) {
		// A null runnable is ignored here, while post(null) still queues an entry whose run part
		// is skipped.
		if (runnable == null) return;
		
		// Running inline on the queue thread keeps nested calls from waiting behind the current
		// task, which could deadlock.
		if (isQueueThread())
			runnable.run();    //if we're on queue thread, run it now
		else
			post(runnable);
	}
	
	
	/** Convenience method for when cancel not needed. It will be ignored in case the queue is killed when the task is activated */
	public final void postPriorityRunnable(Runnable runnable) {
		postPriorityRunnable(runnable, null);
	}
	
	/** Takes 2 runnables: runnable and cancelRunnable. The cancelRunnable is run in lieu of the runnable when the the queue is killed and that command is later reached.<br/>
	 * These will be executed in the exact order of posted priority runnables outranking all posted runnables.
	 */
	public final void postPriorityRunnable(Runnable runnable, Runnable cancelRunnable) {
		// If killed, the cancel part runs on a new thread and the runnable is never queued.
		synchronized (syncMutex) {                //we first need to obtain the syncMutex in order to get an exact view of the killed value, even if that killed value only changes on the queueThread itself.
			if (killed) {
				// Each cancel part gets its own thread, so cancel parts posted after the kill keep
				// no order among themselves.
				runSimpleTaskInANewThread(cancelRunnable);
			} else {
				// Appended at the end, so priority tasks keep their posting order among
				// themselves.
				priorityRunnableList.add(new Pair<>(runnable, cancelRunnable));
				syncMutex.notifyAll(); //notify the run loop that some work is available
			}
		}
	}
	
	/** Convenience method for when cancel not needed. It will be ignored in case the queue is killed when the task is activated */
	public final void post(Runnable runnable) {
		post(runnable, null);
	}
	
	/** Takes 2 runnables: runnable and cancelRunnable. The cancelRunnable is run in lieu of the runnable when the the queue is killed and that command is later reached
	 * <br/>
	 * If the queue is already dead when calling this, the cancel runnable will be run in a new thread.
	 */
	public final void post(Runnable runnable, Runnable cancelRunnable) {
		synchronized (syncMutex) {                //we first need to obtain the syncMutex in order to get an exact view of the killed value, even if that killed value only changes on the queueThread itself.
			if (killed) {
				runSimpleTaskInANewThread(cancelRunnable);
			} else {
				// Normal tasks wait until no priority task is left, even one posted after them.
				runnableList.add(new Pair<>(runnable, cancelRunnable));
				syncMutex.notifyAll(); //notify the run loop that some work is available
			}
		}
	}
	
	/** Posts a runnable on the queue and waits on the current thread for it to be run. This CAN block the caller:
	 * if the task never gets executed because of a quit(), the caller is never woken up.
	 * Do NOT call it inside the queue.
	 */
	public final void postRunnableAndWait(final Runnable _taskRunnable) {
		// A fresh lock per call, so concurrent waiters never wake each other.
		final Object waitMutex = new Object();
		
		// waitMutex is held before the task is posted, so the task's notifyAll cannot happen
		// before this thread has started waiting.
		synchronized (waitMutex) {
			post(new Runnable() {
				@Override
				public void run() {
					// The finally block wakes the caller even when the task throws; the exception
					// then reaches runLoop and is printed.
					try {
						_taskRunnable.run();
					} finally {
						synchronized (waitMutex) {
							waitMutex.notifyAll();
						}
					}
				}
			});
			
			try {
				waitMutex.wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, possibly before the task has run.
				e.printStackTrace();
			}
		}
	}
	
	/** waits for all currently pending tasks to be executed in the queue. USE THIS ONLY IF YOU CANNOT POST THE FOLLOW UP TASK ON THE QUEUE WITH THE post() METHOD!! */
	public final void waitForCurrentRunnablesExecution() {
		final Object waitMutex = new Object();
		
		synchronized (waitMutex) {
			// The same runnable is given as both the run and cancel parts, so the caller is woken
			// whether or not the queue is killed.
			Runnable notifier = new Runnable() {
				@Override
				public void run() {
					synchronized (waitMutex) {
						waitMutex.notifyAll();
					}
				}
			};
			
			// A normal post, so it runs after every task already queued; priority tasks posted
			// later may still run before it.
			post(notifier, notifier);
			
			try {
				waitMutex.wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, possibly before the pending tasks have run.
				e.printStackTrace();
			}
		}
	}
	
} //end class
