/*
 * AsyncTask with two modes. Mode 0 posts BrowserRefreshRunnable to open the top tab and sends url
 * to the TV through TvController. Mode 1 asks the TV for its current URL and, back on the UI
 * thread, loads it into the WebView. Any other mode does nothing and returns null.
 */
package com.zennolor.pavc.viera.connection;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

/**
 * ブラウザモードの画面更新や、ブラウザモードのURLを取得する非同期タスク。
 */
public final class BrowserModeTask extends AsyncTask {

  /** Activityを指すポインタ */
  Activity activity;

  /** URLを表示するWebViewを指すポインタ */
  private WebView webView;

  /** 処理のモード。サーバーに送る場合は0。URLを受け取る場合は1。 */
  private int mode;

  /** 0のモード用。サーバーに送るURL */
  private String url;

  private Handler handler;

  public BrowserModeTask(Activity activity, WebView webView, int mode, String url) {
    this.activity = activity;
    this.webView = webView;
    this.mode = mode;
    this.url = url;

    // The no-argument Handler binds to the Looper of the thread that builds the task, so
    // BrowserRefreshRunnable runs on that thread.
    this.handler = new Handler();
  }

  @Override
  protected final Object doInBackground(Object... params) {
    TvController controller = TvController.getInstance();

    // サーバーにURLを送る
    if (this.mode == 0) {

      // UIスレッドで画面を更新します
      this.handler.post(new BrowserRefreshRunnable(this));

      // URLをサーバーに送ります。
      controller.sendUrlToBrowser(this.url);

      return null;
    }

    // サーバーにURLを要求
    else if (this.mode == 1) {

      // URLを返す
      String url = controller.requestUrlForBrowser();
      return url;
    }

    return null;
  }

  @Override
  protected final void onPostExecute(Object result) {
    // In mode 0 the result is always null and is ignored.
    String url = (String)result;
    // サーバーからURLを取得
    if (this.mode == 1) {
      if (url != null) {
        this.webView.loadUrl(url);
      }
    }
  }
}
