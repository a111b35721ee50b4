/*
 * Runs background tasks on one shared, lazily built thread pool. getExecutor returns the single
 * static BoundedExecutor. Each execute call first has ensurePool build a pool when none exists or
 * the last one was shut down, then hands the task over.
 */
package com.privaria.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {
    /**
     * One process-wide executor: up to 3 threads, idle threads ending after
     * 5000 ms.
     */
    private static BoundedExecutor executor=new BoundedExecutor(1,3,5000);

    public static BoundedExecutor getExecutor(){
        return executor;
    }


    public static class BoundedExecutor {
        private final int coreSize;
        private final int maxSize;
        private final long keepAliveMs;
        private ThreadPoolExecutor pool;

        public BoundedExecutor(int coreSize, int maxSize, long keepAliveMs) {
            this.coreSize = coreSize;
            this.maxSize = maxSize;
            this.keepAliveMs = keepAliveMs;
        }

        private synchronized void ensurePool() {
            if (pool == null || pool.isShutdown()) {
                ThreadFactory factory = Executors.defaultThreadFactory();
                // Core and maximum counts both use maxSize, so up to 3 threads start before tasks
                // wait in the unbounded queue; the discard policy drops only tasks the pool
                // refuses.
                pool = new ThreadPoolExecutor(
                        maxSize, maxSize, keepAliveMs, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        factory,
                        new ThreadPoolExecutor.DiscardPolicy() // 拒绝策略：溢出直接丢弃
                );
                // Lets core threads end after keepAliveMs idle too, so an unused pool holds no
                // threads until the next execute.
                pool.allowCoreThreadTimeOut(true);
            }
        }

        public void execute(Runnable r) {
            ensurePool();
            pool.execute(r);
        }


    }
}
