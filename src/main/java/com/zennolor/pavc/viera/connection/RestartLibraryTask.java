/*
 * Restarts the native library off the UI thread. It releases the TvController, then initializes it
 * again with the stored context only when airplane mode is off and Wi-Fi is on. Otherwise the
 * library stays released. The RestartListener, if set, is told when the task ends, whether it
 * finished or was cancelled.
 */
package com.zennolor.pavc.viera.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

final class RestartLibraryTask extends AsyncTask {

  /** TAG */
  private static String TAG = "RestartLibraryTask";

  /** アクティビティコンテキスト */
  private Context context;

  /** リスナー */
  private RestartListener listener;

  public RestartLibraryTask(Context activity, RestartListener listener) {
    super();
    this.context = activity;
    this.listener = listener;
  }

  private void notifyListener() {
    if (this.listener != null) {
      this.listener.onRestartFinished();
    }
  }

  @Override
  protected final Object doInBackground(Object... params) {

    String msg = TAG;

    TvController.getInstance().release();

    msg = TAG;

    // 機内モードかどうか
    boolean isAirplane = VieraRemoteApplication.isAirplaneModeOn(this.context);

    // Both checks must pass. For example, with Wi-Fi on but airplane mode also on, the library
    // stays released.
    if (!isAirplane && VieraRemoteApplication.isWifiEnabled(this.context)) {

      msg = TAG;

      // ライブラリの初期化を行う
      TvController.getInstance().initLibrary(this.context);

      msg = TAG;

    } else {
      msg = TAG;
    }

    return null;
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
    // Cancellation also notifies, so a caller waiting for the restart still hears that it ended.
    this.notifyListener();
  }

  @Override
  protected final void onPostExecute(Object result) {
    super.onPostExecute(result);
    this.notifyListener();
  }

  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
  }

}
