/*
 * Carries DeviceSelectTask's outcome from doInBackground to onPostExecute, where only device
 * decides the status reported.
 */
package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.common.DeviceInfo;

/**
 * TV機器選択情報クラス
 */
final class SelectResult {

  /** 選択状態 */
  SelectStatus status;

  boolean found;

  /**
   * 選択したTV機器。<br>
   * ただし、TV機器の発見に失敗したときはnullをセット
   */
  DeviceInfo device;
}
