/*
 * Runs background work, then posts the completion step to the thread whose Looper created the
 * task.
 */
package com.obnero.util;

import android.os.Handler;

public abstract class ThreadTask implements Runnable {

  /**
   * Bound to the constructing thread's Looper, so the task must be built on the main thread for
   * the callback to run there; without a Looper the constructor throws.
   */
  private Handler handler = new Handler();

  @Override
  public void run() {
    // If this throws, the completion callback is never posted.
    runInNewThread();
    handler.post(new Runnable() {
      @Override
      public void run() {
        onFinishRunInMainThread();
      }
    });
  }

  public abstract void runInNewThread();

  public abstract void onFinishRunInMainThread();
}
