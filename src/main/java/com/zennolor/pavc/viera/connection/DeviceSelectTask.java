/*
 * Searches for one TV by UUID up to retryCount times, then loads its DeviceInfo. When the device
 * calls for it, it also starts DMR and DMS searches for the device's UDNs. The listener gets
 * SUCCEED with the device, FAILED, or CANCELED on the UI thread. The UUID comes in as the first
 * element of a String array given to execute.
 */
package com.zennolor.pavc.viera.connection;

import android.os.AsyncTask;

import com.zennolor.pavc.viera.common.DeviceInfo;

/**
 * TV機器選択用Task
 */
final class DeviceSelectTask extends AsyncTask {

  /** リトライ回数 */
  private int retryCount = 3;

  /** TV機器の選択結果を受け取るリスナ */
  private SelectListener listener;

  /**
   * @param listener TV機器の選択結果を受け取るリスナ
   * @param retryCount 探索の試行回数
   */
  public DeviceSelectTask(SelectListener listener, int retryCount) {
    this.listener = listener;
    this.retryCount = retryCount;
  }

  @Override
  protected final Object doInBackground(Object... args) {

    // Strips any "uuid:" prefix, so "uuid:1234" becomes "1234". The bare id can then be compared
    // with the getUuidData entries, and the prefix is added again for searchTvByUuid.
    String uuid = ((String[]) args)[0];
    if (uuid.startsWith("uuid:")) {
      uuid = uuid.substring(5, uuid.length());
    }

    TvController controller = TvController.getInstance();

    SelectResult result = new SelectResult();
    result.status = SelectStatus.FAILED;

    boolean found = false;
    // 複数回探索する
    for (int t = 0; t < retryCount; t++) {
      // UUIDで検索
      int searchByUuidResult = TvController.searchTvByUuid("uuid:" + uuid);

      if (this.isCancelled()) {
        // AsyncTask calls onCancelled instead of onPostExecute after cancellation, so this null
        // never reaches the cast there.
        return null;
      }

      // 失敗した場合は終了
      if (searchByUuidResult < 0) {
        // A negative search result ends at once, without using the remaining retries. The device
        // is still null, so FAILED is reported.
        return result;
      }
      // 検出されたデバイス数を取得
      int tvNum = TvController.getTvNum();

      // デバイスUUID（DLNAデバイスの一意）を格納する
      String[] uuidData = new String[tvNum];

      // 各デバイスのUUIDがuuidDataに格納される
      TvController.getUuidData(tvNum, uuidData);

      for (String discoveredDeviceUuid : uuidData) {
        // 検出済みのいずれかが指定UUIDと一致すれば終了
        if (discoveredDeviceUuid != null && discoveredDeviceUuid.equals(uuid)) {
          found = true;
          break;
        }
      }

      if (found) {
        break;
      }
    }

    // No attempt returned the wanted UUID, so the device stays null and FAILED is reported.
    if (!found) {
      /* 非同期タスクを終了します */
      return result;
    }

    // デバイスを取得
    result.found = false;
    // A null DeviceInfo also leads to FAILED.
    result.device = controller.getDeviceData(uuid);
    if (result.device == null) {
      /* 非同期タスクを終了します */
      return result;
    }

    // 選択のキャンセルを判定
    if (this.isCancelled()) {
      return null;
    }

    // DMRモードの場合
    if (result.device.isDmrMode()) {
      // The search result is not checked; the device is returned whether or not this search
      // succeeds.
      TvController.searchDmr(result.device.getDmrUdn());

      if (this.isCancelled()) {
        return null;
      }
    }

    // DMS対応の場合
    if (result.device.isDmsSupported()) {
      TvController.searchDms(result.device.getDmsUdn());

      if (this.isCancelled()) {
        return null;
      }

    }
    return result;
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
    // Reports CANCELED with no device.
    this.listener.onSelectResult(SelectStatus.CANCELED, null);
  }

  @Override
  protected final void onPostExecute(Object result) {
    // Only device decides the outcome; status is not read.
    SelectResult selectResult = (SelectResult) result;
    if (listener != null) {
      // TV機器を発見
      if (selectResult.device != null) {
        this.listener.onSelectResult(SelectStatus.SUCCEED, selectResult.device);
      } else {
        this.listener.onSelectResult(SelectStatus.FAILED, null);
      }
    }
  }

}
