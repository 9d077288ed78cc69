/*
 * Process-wide holder of one eagerly created cached thread pool that runs submitted tasks on
 * reused or new threads.
 */
package com.obnero.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {

  private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();

  public static ThreadPoolFactory getInstance() {
    return ourInstance;
  }

  private ThreadPoolFactory() {
  }

  private ExecutorService threadPool = Executors.newCachedThreadPool();


  public void execute(ThreadTask threadTask) {
    // submit keeps any thrown exception inside the discarded Future, so task failures are not
    // reported here.
    threadPool.submit(threadTask);
  }

  public void execute(Runnable run) {
    threadPool.submit(run);
  }
}
