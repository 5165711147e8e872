/*
 * States of the native library passed to StateListener.onStateChanged.
 */
package com.zennolor.pavc.viera.connection;

/**
 * ライブラリの状態を表すクラス。
 */
public enum LibraryState {
  
  RESTARTING_LIBRARY,
  
  CONNECTED,
  
  CONNECTING,
  
  DISCONNECTED,
  ;

}
