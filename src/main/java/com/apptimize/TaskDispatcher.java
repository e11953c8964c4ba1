package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Serializes UI tasks across threads using one shared lock and an ownership token. A caller thread
 * may run a task itself only while it owns the dispatcher, runLoop runs queued jobs under the same
 * ownership, and tasks that must run on the looper thread are handed over and awaited.
 * currentOwnerId and nestLevel track re-entrant ownership; when the depth falls to zero, deferred
 * tasks are flushed, then ownership is cleared and waiters are woken. The singleton is created
 * lazily, and getInstance does not return until the loop thread has released its latch.
 */
public class TaskDispatcher
{

	private TaskDispatcher()
	{
		currentOwnerId = null;
		nestLevel = 0;
		latestId = null;
		running = false;
		waitingTasks = new ConcurrentLinkedQueue<MainThreadTask>();
		pendingTasks = new ConcurrentLinkedQueue<UiTask>();
		jobQueue = new ConcurrentLinkedQueue<QueuedJob>();
		postRunnable = new ExecutorDrainTask(this);
		// Handed-over tasks run on this looper; when there is no main looper, a dedicated
		// HandlerThread supplies one.
		looper = Looper.getMainLooper();
		if (looper == null)
		{
			handlerThread = new HandlerThread(stringTable[3]);
			handlerThread.start();
			looper = handlerThread.getLooper();
		}
		// Callers compare their own thread id with threadId to decide whether they must drain
		// waitingTasks themselves instead of blocking.
		threadId = looper.getThread().getId();
	}

	public static void setLogMode(boolean flag)
	{
		// true selects DEFAULT and false selects BACKGROUND; neither is MAIN_THREAD, so after this
		// call dispatch runs tasks on the calling thread.
		mode = flag ? DispatchMode.DEFAULT : DispatchMode.BACKGROUND;
	}

	public static void dispatch(UiTask uitask)
	{
		// Outside MAIN_THREAD mode the task runs on the calling thread under ownership; in
		// MAIN_THREAD mode it goes through execute, which runs it on the main thread or waits for
		// the looper to run it.
		if (mode != DispatchMode.MAIN_THREAD)
		{
			runNow(uitask);
			if (Apptimize.controlFlag == 0)
				return;
		}
		execute(uitask);
	}

	public static long peekLatestId()
	{
		return getInstance().getLatestId();
	}

	public static void postAsync(UiTask uitask)
	{
		getInstance().enqueueAndWait(uitask, 0);
	}

	public static void postAndWait(UiTask uitask, int drainLimit)
	{
		// On the looper thread with a positive limit, this blocks until the job has run or until
		// limit waiting tasks have been drained in the meantime.
		getInstance().enqueueAndWait(uitask, drainLimit);
	}

	public static void runNow(UiTask uitask)
	{
		getInstance().runOnCurrentThread(uitask);
	}

	public static void execute(UiTask uitask)
	{
		getInstance().executeOrEnqueue(uitask);
	}

	public static void enqueue(UiTask uitask)
	{
		getInstance().addPending(uitask);
	}

	private static TaskDispatcher getInstance()
	{
		// Creation and startThread both happen under the lock, so concurrent first callers all see
		// one started instance.
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new TaskDispatcher();
				instance.startThread();
			}
		}
		return instance;
	}

	private long getLatestId()
	{
		return latestId.longValue();
	}

	private void startThread()
	{
		CountDownLatch countdownlatch = new CountDownLatch(1);
		Thread thread = new Thread(new DispatcherLoop(this, countdownlatch));
		thread.setName(logTag);
		thread.setPriority(9);
		thread.start();
		try
		{
			// Only DispatcherLoop holds the latch, so this waits until that loop releases it; an
			// interrupt is only logged, and getInstance returns anyway.
			countdownlatch.await();
		}
		catch (InterruptedException interruptedexception)
		{
			ApptimizeLogger.errorTagged(logTag, (new StringBuilder()).append(stringTable[2]).append(interruptedexception).toString());
		}
	}

	final void runLoop()
	{
		int flag = Apptimize.controlFlag;
		while (running)
		{
			try
			{
				QueuedJob job = null;
				synchronized (lock)
				{
					// A job is taken only when ownership is free or already held under latestId;
					// the loop then owns the dispatcher, with nestLevel reset to 1.
					if (!jobQueue.isEmpty() && (currentOwnerId == null || currentOwnerId.longValue() == latestId.longValue()))
					{
						currentOwnerId = latestId;
						nestLevel = 1;
						job = jobQueue.poll();
					}
					else if (jobQueue.isEmpty() && currentOwnerId != null && currentOwnerId.longValue() == latestId.longValue())
					{
						// The dispatcher thread gives up ownership once its queue is empty
						currentOwnerId = null;
						nestLevel = 0;
						lock.notifyAll();
						if (flag != 0)
							lock.wait();
					}
					else
					{
						// Another thread owns the dispatcher, or there is nothing to do, so the
						// loop waits for a notifyAll from an enqueue or a release.
						lock.wait();
					}
				}
				if (job != null)
				{
					// The job runs outside the lock so that other threads can still queue work and
					// wake the loop.
					ThreadPool.run(logTag, job.task);
					job.done = true;
					drainPending();
				}
			}
			catch (Exception exception)
			{
				// Failures, including an interrupted wait, are logged, and the loop keeps going
				// unless controlFlag was nonzero.
				ApptimizeLogger.error(logTag, stringTable[1], exception);
				if (flag != 0)
					break;
			}
		}
	}

	private void enqueueAndWait(UiTask uitask, int drainLimit)
	{
		int flag = Apptimize.controlFlag;
		QueuedJob runnable = new QueuedJob(this, uitask);
		synchronized (lock)
		{
			jobQueue.add(runnable);
			lock.notifyAll();
		}
		if (drainLimit > 0)
		{
			// Only the looper thread waits, draining its own queue meanwhile
			if (threadId != Thread.currentThread().getId())
				return;
			do
			{
				// Stops once the job is done or the drain budget is spent; for example, with a
				// limit of 2 and three tasks drained in one pass, the limit becomes -1 and the
				// method returns.
				if (drainLimit <= 0 || runnable.done)
					return;
				synchronized (lock)
				{
					// It waits only when there is nothing to drain, so tasks that other threads
					// have handed to this looper are not left blocked behind this wait.
					if (!runnable.done && waitingTasks.isEmpty())
					{
						try
						{
							lock.wait();
						}
						catch (InterruptedException interruptedexception) { }
					}
				}
				drainLimit -= drainQueue();
			} while (flag == 0);
		}
	}

	private void runOnCurrentThread(UiTask uitask)
	{
		int flag = Apptimize.controlFlag;
		long currentThreadId = Thread.currentThread().getId();
		boolean owner = false;
		while (uitask != null)
		{
			try
			{
				synchronized (lock)
				{
					// Ownership goes to the thread whose id equals latestId, to any thread when
					// the dispatcher is free and no jobs are queued, or again to the current
					// owner; each grant raises nestLevel.
					if (currentThreadId == latestId.longValue() || currentOwnerId == null && jobQueue.isEmpty()
							|| currentOwnerId != null && currentOwnerId.longValue() == currentThreadId)
					{
						currentOwnerId = Long.valueOf(currentThreadId);
						nestLevel++;
						owner = true;
					}
				}
				// The looper thread first runs handed-over tasks, because their senders are
				// blocked waiting on it.
				if (threadId == currentThreadId)
					drainQueue();
				if (owner)
				{
					try
					{
						if (TaskMonitor.instance != null)
							TaskMonitor.instance.onTaskStart(uitask);
						uitask.run();
						uitask = null;
					}
					catch (Throwable throwable)
					{
						if (TaskMonitor.instance != null)
							TaskMonitor.instance.onTaskEnd();
						// TaskMonitor is told the task ended before the failure reaches the outer
						// handler, which releases ownership.
						throw throwable;
					}
					if (TaskMonitor.instance != null)
						TaskMonitor.instance.onTaskEnd();
				}
				else
				{
					synchronized (lock)
					{
						// A non-owner sleeps only while another thread owns the dispatcher; the
						// looper thread stays awake while handed-over tasks wait, so it can drain
						// them on the next pass.
						if (currentOwnerId != null && currentOwnerId.longValue() != currentThreadId && (threadId != currentThreadId || waitingTasks.isEmpty()))
						{
							try
							{
								lock.wait();
							}
							catch (InterruptedException interruptedexception) { }
						}
					}
				}
			}
			catch (Throwable throwable)
			{
				if (owner)
				{
					boolean released = false;
					try
					{
						synchronized (lock)
						{
							// Only the outermost release flushes pendingTasks; clearing the owner
							// sits in finally, so a failing flush still frees the dispatcher.
							if (--nestLevel == 0)
								released = true;
						}
						if (released)
							drainPending();
					}
					finally
					{
						if (released)
						{
							synchronized (lock)
							{
								currentOwnerId = null;
								lock.notifyAll();
							}
						}
					}
				}
				throw throwable;
			}
			if (owner)
			{
				boolean released = false;
				try
				{
					synchronized (lock)
					{
						// Same release path as the failure case: the outermost exit flushes
						// deferred tasks, then clears the owner and wakes waiters.
						if (--nestLevel == 0)
							released = true;
					}
					if (released)
						drainPending();
				}
				finally
				{
					if (released)
					{
						synchronized (lock)
						{
							currentOwnerId = null;
							lock.notifyAll();
						}
					}
				}
			}
			if (flag != 0)
				break;
		}
	}

	final int drainQueue()
	{
		int i = 0;
		MainThreadTask waiting;
		do
		{
			// Each task is polled under the lock but run outside it, so new tasks can be added
			// while one runs.
			synchronized (lock)
			{
				waiting = null;
				if (!waitingTasks.isEmpty())
					waiting = waitingTasks.poll();
			}
			if (waiting != null)
			{
				i++;
				try
				{
					ThreadPool.run(logTag, waiting.task);
				}
				finally
				{
					// done is set and the sender is notified under the task's own monitor even if
					// the task threw, which matches the check-then-wait in executeOrEnqueue.
					synchronized (waiting)
					{
						waiting.done = true;
						waiting.notify();
					}
				}
			}
		} while (waiting != null);
		return i;
	}

	private void drainPending()
	{
		UiTask uitask;
		do
		{
			synchronized (lock)
			{
				uitask = pendingTasks.poll();
			}
			if (uitask != null)
				executeOrEnqueue(uitask);
		} while (uitask != null);
	}

	private void executeOrEnqueue(UiTask uitask)
	{
		if (!DeviceUtils.isOnMainThread()) {
			// Hand the task to the looper thread and block until it has run
			MainThreadTask waiting = new MainThreadTask(uitask);
			synchronized (lock)
			{
				waitingTasks.add(waiting);
				lock.notifyAll();
			}
			(new Handler(looper)).post(postRunnable);
			synchronized (waiting)
			{
				try
				{
					// Checking done under the same monitor that drainQueue uses prevents a lost
					// wakeup when the task finishes before this wait starts.
					if (!waiting.done)
						waiting.wait();
				}
				catch (InterruptedException interruptedexception)
				{
					ApptimizeLogger.errorLocalOnly(logTag, stringTable[0], interruptedexception);
					// On interrupt the wait is abandoned, so the task may not have run yet; the
					// interrupt status is restored for the caller.
					Thread.currentThread().interrupt();
				}
			}
		} else {
			try
			{
				if (TaskMonitor.instance != null)
					TaskMonitor.instance.onMainThreadTaskStart(uitask);
				// On the main thread the task runs immediately, wrapped in the TaskMonitor start
				// and end hooks.
				uitask.run();
			}
			catch (Throwable throwable)
			{
				if (TaskMonitor.instance != null)
					TaskMonitor.instance.onTaskEnd();
				throw throwable;
			}
			if (TaskMonitor.instance != null)
				TaskMonitor.instance.onTaskEnd();
		}
	}

	private void addPending(UiTask uitask)
	{
		synchronized (lock)
		{
			// Queued tasks run later, when ownership nesting unwinds to zero or after the loop
			// finishes a job.
			pendingTasks.add(uitask);
			lock.notifyAll();
		}
	}

	private static final String stringTable[];
	private static final Object lock;
	private static final String logTag;
	public static DispatchMode mode;
	private static TaskDispatcher instance;

	// Decodes the string table
	static 
	{
		String[] table = new String[4];
		int index = 0;
		String encoded = "";
		int next = -1;
		decode:
		while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			boolean decodeStep = length == 1;
			while (true) {
				if (decodeStep) {
					char c = chars[pos];
					int key;
					switch (pos % 5) {
						case 0: key = 89; break;
						case 1: key = 83; break;
						case 2: key = 24; break;
						case 3: key = 56; break;
						default: key = 109; break;
					}
					chars[pos] = (char)(c ^ key);
					pos++;
					decodeStep = false;
					continue;
				}
				if (length <= pos) {
					table[index] = new String(chars).intern();
					switch (current) {
						case 0:
							index = 2;
							encoded = "";
							next = 1;
							continue decode;
						case 1:
							index = 3;
							encoded = "";
							next = 2;
							continue decode;
						case 2:
							break decode;
						default:
							index = 1;
							encoded = "";
							next = 0;
							continue decode;
					}
				}
				decodeStep = true;
			}
		}
		stringTable = table;
		mode = DispatchMode.DEFAULT;
		logTag = TaskDispatcher.class.getSimpleName();
		lock = new Object();
		instance = null;
	}


	private long threadId;
	private android.os.Looper looper;
	private android.os.HandlerThread handlerThread;
	/**
	 * Thread id of the owner, or null when the dispatcher is free.
	 */
	private Long currentOwnerId;
	/**
	 * Re-entrant depth of the current owner; ownership is cleared only when this returns to zero.
	 */
	private int nestLevel;
	Long latestId;
	boolean running;
	/**
	 * Tasks handed to the looper thread, each one awaited by its sender.
	 */
	private final Queue<MainThreadTask> waitingTasks;
	private final Queue<UiTask> pendingTasks;
	private final Queue<QueuedJob> jobQueue;
	private UiTask postRunnable;
}
