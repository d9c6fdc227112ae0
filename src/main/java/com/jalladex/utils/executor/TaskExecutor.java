package com.jalladex.utils.executor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** executor that runs multiple tasks concurrently.<br/>
 *  this is implemented using a ScheduledThreadPoolExecutor<br/>
 */
public class TaskExecutor {

	/**
	 * Five core threads; tasks posted at the same time may run in any order and concurrently.
	 */
	private final ScheduledThreadPoolExecutor executor;
	
	//kill variables for the execute entry point
	private final Object killMutex    = new Object();
	/**
	 * Read once without the lock in execute as a quick exit; the decision that counts is made
	 * again under killMutex.
	 */
	private boolean killed            = false;
	
	
	/**
	 * The core threads stay alive until clear() is called.
	 */
	public TaskExecutor(final String _threadsBaseName) {
		
		ThreadFactory tf = new ThreadFactory() {
			
			private final AtomicInteger counter = new AtomicInteger(0);
			
			@Override
			public Thread newThread(Runnable r) {
				//names the thread with pre-pended number
				return new MultiTaskExecutorThread(r, "(" + counter.incrementAndGet() + ")" + _threadsBaseName);
			}
		};
		
		//create a new pool executor
		executor = new ScheduledThreadPoolExecutor(5, tf);    //five core threads
		
		//force-start the core thread of the executor
		executor.prestartCoreThread();
	}
	
	/** Runs the runnable safely, with a catch on any thrown exception. */
	private static void runRunnableSafely(Runnable runnable) {
		try {
			runnable.run();
		}
		catch (Throwable t) {
			// Any Throwable, including Errors, is printed and swallowed so that one failing task
			// leaves the pool threads running.
			t.printStackTrace();
		}
	}
	
	/** returns whether the current thread is one of this executor's threads */
	public boolean isQueueThread() {
		// The check is by class, so a thread of any TaskExecutor matches, not only one of this
		// instance.
		return Thread.currentThread() instanceof MultiTaskExecutorThread;
	}
	
	/** terminates executor and execute shut down. call this to ensure the service is destroyed.
	 *  this also prevents the execute from creating more tasks to run when the queue is terminated
	 */
	public void clear() {
		// After this block execute schedules nothing more, so shutdown() cannot race with a
		// new schedule call.
		synchronized (killMutex) {
			killed = true;
		}
		
		try {
			// Tasks already queued still run. Only new schedules are refused.
			executor.shutdown();
			
			// Blocks the caller for at most 60 seconds; tasks still running after that are left
			// running.
			executor.awaitTermination(60, TimeUnit.SECONDS);   //we just wait for all the tasks to complete - the shutdown() stops the pool
		}
		catch (Throwable t) {
			// An InterruptedException from the wait also lands here and is only printed.
			t.printStackTrace();
		}
	}
	
	/** Schedules a runnable to be run on the pool as soon as possible. */
	public void execute(final Runnable _runnable) {
		if (killed)    //quick check before taking the lock
			return;
		
		synchronized (killMutex) {    //no new thread can be started on a killed queue
			if (killed)
				return;
			
			// A zero delay makes the task run as soon as a pool thread is free.
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					// schedule keeps a task's exception inside its Future, where nobody reads it.
					// The wrapper prints it instead.
					runRunnableSafely(_runnable);
				}
			}, 0, TimeUnit.SECONDS);
		}
	}

	/** Thread subclass used to recognise the threads created by this executor. */
	private static final class MultiTaskExecutorThread extends Thread {
		
		MultiTaskExecutorThread(Runnable r, String s) {
			super(r, s);
		}
		
	}
}
