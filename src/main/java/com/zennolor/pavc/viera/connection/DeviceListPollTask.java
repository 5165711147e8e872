/*
 * Until it is cancelled, runs a device search about every five seconds and compares the UUIDs
 * found with the devices kept from earlier rounds. It then publishes the newly found devices and
 * the vanished devices. doInBackground runs the loop. onProgressUpdate runs on the UI thread,
 * passes each round to the listener and counts rounds in pollCount.
 */
package com.zennolor.pavc.viera.connection;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.nrc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class DeviceListPollTask extends AsyncTask {

  /** デバイス一覧の更新間隔(ミリ秒) */
  private static final long POLL_INTERVAL = 5 * 1000;
  
  /** 発見したデバイス情報のリスナー */
  private DeviceListListener listener;
  
  /** 現在の更新回数 */
  private int pollCount = 0;

  public DeviceListPollTask(DeviceListListener listener) {
    super();
    this.listener = listener;
  }
  
  /**
   * Both sets compare by UDN through UdnComparator, so two DeviceInfo objects with the same
   * UDN count as one device.
   */
  private Void pollDevices() {

    // TvControllerインスタンスを取得
    TvController controller = TvController.getInstance();

    // 現在のデバイス一覧
    Set<DeviceInfo> oldSet = new TreeSet<DeviceInfo>(new UdnComparator());

    // 今回新しく発見されたデバイス
    List<DeviceInfo> newDevices = new ArrayList<DeviceInfo>();

    // 古いデバイス一覧を一時的に保持する(消えたデバイスの判定のため)
    Set<DeviceInfo> tempOldSet = new TreeSet<DeviceInfo>(new UdnComparator());

    // 前回探索の開始時間
    long startTime = 0;

    // キャンセルされるまで処理を続ける
    while (!isCancelled()) {

      // 現時刻
      long currentTime = SystemClock.elapsedRealtime();

      // 前回探索からの経過時間を取得する
      long remainTime = currentTime - startTime;

      // 前回探索からINTERVALまで時間がある場合はスリープさせる
      if (remainTime < POLL_INTERVAL) {
        try {
          // Sleeps for the rest of the interval. For example, if the last search started 2000 ms
          // ago, it sleeps 3000 ms. On the first round startTime is 0, so remainTime is the time
          // since boot and is normally past the interval. An interrupt cuts the sleep short, and
          // the cancellation check below then runs.
          Thread.sleep(POLL_INTERVAL - remainTime);
        } catch (InterruptedException e) {
        }
      }
      // 現時刻を探索の開始時間に設定
      startTime = SystemClock.elapsedRealtime();

      if (isCancelled()) {
        break;
      }

      // TV機器を検索する
      int searchModuleAllResult = TvController.searchRemoteControllers();

      // デバイスの発見に失敗した場合、次のループへ
      if (searchModuleAllResult == -1) {
        // A failed search publishes nothing. startTime was already reset, so the next attempt
        // waits a full interval.
        continue;
      }

      // 検出されたデバイス数を取得
      int tvNum = TvController.getTvNum();

      // デバイスUUID（DLNAデバイスの一意）を格納する
      String[] uuidData = new String[tvNum];

      // 各デバイスのUUIDがuuidDataに格納される
      TvController.getUuidData(tvNum, uuidData);

      if (isCancelled()) {
        break;
      }

      // 新しく発見したデバイスのリストをリセット
      newDevices.clear();

      // 前回探索のデバイス一覧を一時的に保持する
      tempOldSet.clear();
      // The copy starts as every device kept so far. Each device seen this round is removed from
      // it, leaving only the devices that vanished.
      tempOldSet.addAll(oldSet);

      // デバイスの取得と存在チェック
      for (int i = 0; i < uuidData.length; i++) {

        String uuid = uuidData[i];

        // UUIDからデバイスを取得する
        DeviceInfo device = controller.getDeviceData(uuid);
        if (device == null) {
          continue;
        }

        // リストに表示されるアイコンを設定
        device.setListIndex(R.drawable.apps_icon_76_76dot);

        // デバイスの機種名が取得できた場合、新規のデバイスとして判定
        if (device.getVendorUrlBase() != null) {

          // add returns false when a device with the same UDN is already kept, so a device counts
          // as new only on the round it is first seen. A device with no vendor URL base is never
          // kept or reported as new, but it still leaves tempOldSet.
          if (oldSet.add(device)) {
            newDevices.add(device);
          }

        }

        // 発見されたデバイスは、消滅したデバイスではないので除外する
        tempOldSet.remove(device);
      }

      // 今回発見されなかったデバイスを、発見されたデバイスから除外する
      oldSet.removeAll(tempOldSet);

      // Results are published every round, even when both arrays are empty.
      // 結果を通知する
      publishProgress(new DeviceInfo[][] {newDevices.toArray(new DeviceInfo[newDevices.size()]),
                      tempOldSet.toArray(new DeviceInfo[tempOldSet.size()])});

    }

    return null;
  }
  
  @Override
  protected final Object doInBackground(Object... params) {
    return this.pollDevices();
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
    if (this.listener != null) {
      DeviceListListener listener = this.listener;
    }
  }

  @Override
  protected final void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (this.listener != null) {
      DeviceListListener listener = this.listener;
    }
  }

  @Override
  protected final void onProgressUpdate(Object... values) {
    // publishProgress received a DeviceInfo[][] as its whole varargs array, so values[0] holds the
    // new devices and values[1] the lost ones.
    DeviceInfo[][] progress = (DeviceInfo[][]) values;
    super.onProgressUpdate(progress);
    if (this.listener != null) {
      // 今回ポーリング回数をインクリメント
      this.pollCount++;
      // pollCount grows only when a listener is set.
      this.listener.onDeviceListChanged(progress[0], progress[1]);
    }
  }

}
