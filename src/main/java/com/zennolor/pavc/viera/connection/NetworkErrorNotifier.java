/*
 * When run, first sets the owner's state to DISCONNECTED. It then passes the error code to each
 * StateListener in the owner's listeners, in list order. The tag appears only in a local message
 * string.
 */
package com.zennolor.pavc.viera.connection;

final class NetworkErrorNotifier implements Runnable {

  /** TvControllerを指すポインタ */
  final TvController owner;
  
  /** ログタグ */
  private final String tag;
  
  /** エラーコード */
  private final ErrorCode errorCode;

  NetworkErrorNotifier(TvController controller, String tag, ErrorCode errorCode) {
    this.owner = controller;
    this.tag = tag;
    this.errorCode = errorCode;
  }
  
  @Override
  public final void run() {

    // TvStateDisconnectedに設定
    this.owner.setState(LibraryState.DISCONNECTED);

    /* ログ用メッセージ */
    String msg = "Network　error occured: tag=" + tag + ", errorCode=" + errorCode;
    
    // リスナーにエラーを通知します
    for (StateListener listener : this.owner.listeners) {

      // ネットワークエラーが発生
      listener.onError(this.errorCode);
    }
  }
}
