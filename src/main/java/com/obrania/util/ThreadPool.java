/*
 * Keeps one fixed five-thread executor that ErrorUtil and HttpRequestUtil share. Tasks beyond five
 * running wait in its queue.
 */
package com.obrania.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 * 
 */
public class ThreadPool {
	/**
	 * Created eagerly when the class loads.
	 */
	private static final ThreadPool manager = new ThreadPool();
	private ExecutorService service;
	private ThreadPool(){
		service = Executors.newFixedThreadPool(5);
	}
	
	public static ThreadPool getInstance(){
		return manager;
	}
	
	public void addTask(Runnable runnable){
		service.execute(runnable);
	}
	
}
