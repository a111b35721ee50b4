/*
 * Runs tasks on a thread pool whose waiting queue is a PriorityBlockingQueue, so queued work is
 * taken in order of its Priority and then by a submission sequence number. execute stamps each
 * PriorityRunnable with a number from a shared counter, and the comparator chosen at construction
 * breaks ties oldest-first (FIFO) or newest-first (LIFO). A lazily created static instance, built
 * in LIFO mode, serves as the shared pool.
 */
package com.privaria.cloud;

import android.content.Context;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityThreadPool extends ThreadPoolExecutor{

	private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 256;
    private static final int KEEP_ALIVE = 1;

    public enum Priority{
    	HIGH,
    	NORMAL,
    	LOW
    }
    
    /**
     * Wraps a task with its priority; a null priority falls back to NORMAL.
     */
    static class PriorityRunnable implements Runnable{
    	final public Priority priority;
    	private final Runnable runnable;
    	
    	/**
    	 * Set by execute just before queueing, not in the constructor.
    	 */
    	long SEQ;
    	
    	public PriorityRunnable(Priority priority,Runnable runnable){
    		this.priority = priority == null? Priority.NORMAL:priority;
    		this.runnable = runnable;
    	}
    	@Override
    	final public void run(){
    		this.runnable.run();
    	}
    }
    
	private static Context sContext = null;
	private static PriorityThreadPool sInst = null;
	/**
	 * Records the context on every call but creates the shared pool only once, in LIFO mode.
	 */
	public static void initialize(Context context){
		sContext = context;
		if(null==sInst){
			sInst = new PriorityThreadPool(false);
		}
	}
	
	/**
	 * Creates the pool on first use with whatever context was last recorded, which may still be
	 * null.
	 */
	public static PriorityThreadPool inst(){
		if(null==sInst){
			initialize(sContext);
		}
		return sInst;
	}
	
	/**
	 * Shared by all pool instances, so sequence numbers rise across every pool.
	 */
	private static final AtomicLong SEQ_SEED = new AtomicLong(0);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
    	
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
        	return new Thread(r, "PriorityThreadPool #" + mCount.getAndIncrement());
        }
    };
    
    public PriorityThreadPool(boolean fifo){
    	this(CORE_POOL_SIZE,fifo);
    }
    
    public PriorityThreadPool(int coreThreadSize,boolean fifo){
    	// The queue's 256 is only its starting capacity; the queue itself is unbounded.
    	// ThreadPoolExecutor adds threads beyond the core count only when the queue refuses a
    	// task, so this pool runs at most coreThreadSize threads.
    	this(coreThreadSize, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE,fifo? FIFO:LIFO), sThreadFactory);
    }
    
    public PriorityThreadPool(int corePoolSize,int maximumPoolSize,long keepAliveTime,TimeUnit unit,BlockingQueue<Runnable> workQueue,ThreadFactory threadFactory){
    	super(corePoolSize,maximumPoolSize,keepAliveTime,unit,workQueue,threadFactory);
    }
    
    private final static Comparator<Runnable> FIFO = new Comparator<Runnable>() {
		@Override
		public int compare(Runnable lhs, Runnable rhs) {
			
			if((lhs instanceof PriorityRunnable)&&(rhs instanceof PriorityRunnable)){
				PriorityRunnable pLHS = (PriorityRunnable)lhs;
				PriorityRunnable pRHS = (PriorityRunnable)rhs;
				
				// Lower ordinals sort first: HIGH (0) against LOW (2) gives -2, so HIGH is taken
				// first.
				int priorityDiff = pLHS.priority.ordinal() - pRHS.priority.ordinal();
				if(0==priorityDiff){
					// With equal priority, SEQ 3 against SEQ 7 gives -4, so the older task runs
					// first.
					return (int)(pLHS.SEQ - pRHS.SEQ);
				}else {
					return priorityDiff;
				}
			}else {
				// Tasks that are not PriorityRunnable compare as equal and get no defined order.
				return 0;
			}
		}
	};
	
	private final static Comparator<Runnable> LIFO = new Comparator<Runnable>() {
		@Override
		public int compare(Runnable lhs, Runnable rhs) {
			
			if((lhs instanceof PriorityRunnable)&&(rhs instanceof PriorityRunnable)){
				PriorityRunnable pLHS = (PriorityRunnable)lhs;
				PriorityRunnable pRHS = (PriorityRunnable)rhs;
				
				int priorityDiff = pLHS.priority.ordinal() - pRHS.priority.ordinal();
				if(0==priorityDiff){
					// The operands are reversed, so SEQ 7 runs before SEQ 3 and the newest task
					// goes first.
					return (int)(pRHS.SEQ - pLHS.SEQ);
				}else {
					return priorityDiff;
				}
			}else {
				return 0;
			}
		}
	};

	@Override
	public void execute(Runnable command) {
		// Numbering must happen before super.execute, because the queue orders the task as soon as
		// it is inserted.
		if(command instanceof PriorityRunnable){
			((PriorityRunnable)command).SEQ = SEQ_SEED.getAndIncrement();
		}
		
		super.execute(command);
	}

	public boolean isBusy(){
		// True once the active threads reach the core count, the point where new tasks start
		// waiting in the queue.
		return getActiveCount() >= getCorePoolSize();
	}
	
	public void putRunnable(Priority priority,Runnable runnable){
		execute(new PriorityRunnable(priority, runnable));
	}
}
