/*
 * Holds a shared Executor, built lazily as a four-thread pool unless setExecutor installs one
 * first, plus a stored callback and a single-thread executor.
 */
package com.kwad.sdk.utils.async;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步执行器管理类
 */
public final class AsyncExecutors {
	
	static ValueStore.Callback callback;
	
	/**
	 * Volatile so getExecutor's unlocked null check sees a fully built pool.
	 */
	static volatile Executor executor = null;
	
	/**
	 * 单线程执行器
	 */
	static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	
	private AsyncExecutors(){}
	
	public static void setCallback(ValueStore.Callback callback) {
		AsyncExecutors.callback = callback;
	}
	
	/**
	 * 获取执行器
	 *
	 * @return java.util.concurrent.Executor
	 */
	static Executor getExecutor() {
		if(executor == null) {
			synchronized (AsyncExecutors.class) {
				if(executor == null) {
					// Fixed four threads over an unbounded queue, so extra tasks wait rather than
					// add threads, and idle ones exit after 10 seconds.
					ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
					//核心线程空闲超时后也退出
					executor.allowCoreThreadTimeOut(true);
					AsyncExecutors.executor = executor;
				}
			}
		}
		return executor;
	}
	
	/**
	 * 设置执行器，传入 null 时忽略
	 */
	public static void setExecutor(Executor executor){
		if(executor != null){
			AsyncExecutors.executor = executor;
		}
	}
}
