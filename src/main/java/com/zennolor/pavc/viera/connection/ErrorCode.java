/*
 * Kinds of network error passed to StateListener.onError.
 */
package com.zennolor.pavc.viera.connection;

public enum ErrorCode {

  UNKNOWN,

  DISCONNECTED,

  SENDING_DATA_FAILED,

  RECEIVE_DATA_FAILED, ;

}
