/*
 * Runs through BrowserModeTask's handler and opens the top tab of the task's activity, which must
 * be a BrowserModeActivity.
 */
package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.activity.BrowserModeActivity;

final class BrowserRefreshRunnable implements Runnable {

  /** タスクを指すポインタ */
  final BrowserModeTask task;

  BrowserRefreshRunnable(BrowserModeTask task) {
    this.task = task;
  }
  @Override
  public final void run() {
    ((BrowserModeActivity)this.task.activity).openTopTab();
  }
}
