/*
 * Outcomes that DeviceSelectTask reports to SelectListener.onSelectResult.
 */
package com.zennolor.pavc.viera.connection;

/**
 * タスクの現在の状態を表すクラス
 */
public enum SelectStatus {

  SUCCEED, FAILED, CANCELED, ;
}
