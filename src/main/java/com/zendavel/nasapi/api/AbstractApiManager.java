/*
 * Base for the API managers: shares a CommunicationManager and a one-thread executor, so each
 * manager runs its requests one at a time, in the order they were submitted.
 */
package com.zendavel.nasapi.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractApiManager {
	
	protected CommunicationManager commManager;
	
	protected ExecutorService executor;
	
	protected AbstractApiManager(CommunicationManager cm) {
		this.commManager = cm;
		executor = new ThreadPoolExecutor(1,1,0L,TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
	}
	public void stopAllRequest() {
    	// Interrupts the running task and drops the queued ones, then installs a fresh executor so
    	// later submissions still run.
    	executor.shutdownNow();
    	executor = new ThreadPoolExecutor(1,1,0L,TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
    }
}
