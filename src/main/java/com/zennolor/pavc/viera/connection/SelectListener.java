package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.common.DeviceInfo;

/**
 * TV機器の選択結果を通知するためのインターフェース。
 */
public interface SelectListener {

  /**
   * 
   * @param status Succeed: デバイスを発見<br/>
   *        Failed:　デバイスの発見に失敗<br/>
   *        Canceled : 処理をキャンセルされた
   * @param device 選択されたデバイス
   */
  void onSelectResult(SelectStatus status, DeviceInfo device);

}
