package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.common.DeviceInfo;

/**
 * ＤＬＮＡポーリングの状態を受け取るリスナーのインターフェース
 */
public interface DeviceListListener {

  /**
   * @param newDevice 新しく発見されたデバイス
   * @param lostDevice ネットワークから消えたデバイス
   */
  void onDeviceListChanged(DeviceInfo[] newDevice, DeviceInfo[] lostDevice);
}
