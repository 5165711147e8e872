/*
 * Handles one SSDP message for a UDN. Only when that UDN equals the UDN of the owner's selected
 * device does a BYEBYE message set the library state to DISCONNECTED. ALIVE and other message
 * types, messages from other devices, and a null UDN or no selected device change nothing.
 */
package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.jni.SsdpMessageType;

final class SsdpDisconnectTask implements Runnable {

  /**
   * TvControllerを指すポインタ
   */
  final TvController owner;

  /**
   * SSDPメッセージのUDN
   */
  private final String udn;

  /**
   * SSDPメッセージの種別
   */
  private final SsdpMessageType type;

  SsdpDisconnectTask(TvController controller, String udn, SsdpMessageType msgType) {
    this.owner = controller;
    this.udn = udn;
    type = msgType;
  }

  @Override
  public final void run() {

    String userSelectedDevice = null;
    // mDeviceから取得
    if (this.owner.device != null) {
      userSelectedDevice = this.owner.device.getUdn();
    }

    // 選択中のTVからのメッセージの場合
    if (udn != null && userSelectedDevice != null && udn.equals(userSelectedDevice)) {

      // byebyeの場合、ライブラリの状態を切断に設定する
      if (this.type != SsdpMessageType.SSDP_TYPE_ALIVE) {
        if (this.type == SsdpMessageType.SSDP_TYPE_BYEBYE) {
          this.owner.setState(LibraryState.DISCONNECTED);
        }
      }
      return;
    }
  }
}
