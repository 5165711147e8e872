/*
 * The only consumer of BackgroundSearchManager's queue shown here. It keeps its own currentUuid
 * and sleeping flags so the native start and stop calls follow the requests in queue order. While
 * sleeping, start and stop only record or clear the UUID, and wake restarts the search for
 * whatever UUID is recorded. An interrupt ends the loop after stopping a running search.
 */
package com.zennolor.pavc.viera.connection;

import android.os.Message;

import com.zennolor.pavc.viera.jni.DLNAConnect;

final class SearchThread extends Thread {

    /**
     * インスタンスへのポインタ
     */
    final BackgroundSearchManager manager;

    SearchThread(BackgroundSearchManager manager) {
        this.manager = manager;
    }

    /**
     * The UUID the search targets. It is kept while asleep so that wake can resume it.
     */
    private String currentUuid;

    /**
     * スリープ中かどうか
     */
    private boolean sleeping;

    /**
     * messageQueueからメッセージを順に受け取り、
     * バックグラウンド検索の開始・停止・スリープ・復帰を処理する。
     */
    @Override
    public final void run() {
        super.run();
        while (true) {
            try {
                // キューからイベントを順次取り出す
                Message message = (Message) this.manager.messageQueue
                        .take();
                // obj is null for stop, sleep and wake messages.
                String uuid = (String) message.obj;

                switch (message.what) {

                    case 1: // startBackgroundSearchUuidメッセージ

                        // While asleep, the UUID is only recorded. For example, sleep, then start
                        // with A, then wake starts the search for A at wake time.
                        if (sleeping) {
                            currentUuid = uuid;
                        } else {

                            if (currentUuid == null) {
                                startDlnaSearch(uuid);
                                currentUuid = uuid;
                            } else {
                                // A repeat of the current UUID leaves the running search
                                // untouched.
                                if (this.currentUuid.equals(uuid)) {
                                  // 同じUUIDで検索中のため何もしない
                                } else {
                                    // A different UUID first stops the running search.
                                    stopDlnaSearch();
                                    startDlnaSearch(uuid);
                                    currentUuid = uuid;
                                }

                            }
                        }
                        break;

                    case 2: // stopBackgroundSearchUuidメッセージ

                        // While sleeping, the native search was already stopped by the sleep
                        // message, so only the UUID is cleared.
                        if (!this.sleeping && this.currentUuid != null) {
                            stopDlnaSearch();
                        }
                        this.currentUuid = null;
                        break;

                    // sleepメッセージの処理
                    case 3: //

                        // A second sleep message does not stop the search a second time.
                        if (!this.sleeping) {

                            if (this.currentUuid != null) {
                                // 検索中であれば停止する
                                stopDlnaSearch();
                            }
                        }
                        this.sleeping = true;
                        break;

                    // wakeメッセージの処理
                    case 4: //

                        // A wake message with no earlier sleep changes nothing.
                        if (this.sleeping) {
                            if (this.currentUuid != null) {
                                startDlnaSearch(this.currentUuid);
                            }
                        }
                        this.sleeping = false;
                        break;
                }
            } catch (InterruptedException e) {
                // 検索中であれば停止する
                if (this.currentUuid != null) {
                    // An interrupt from dispose ends the loop after stopping an active search.
                    if (!this.sleeping) {
                        // While sleeping, the search is already stopped, so no stop call is
                        // needed.
                        stopDlnaSearch();
                    }
                }
                break;
            }
        }
    }

    private static void startDlnaSearch(String uuid) {
        // Every start sets the polling time first, so each search runs with the same value.
        DLNAConnect.VRBACKGROUNDSEARCHSETPOLLINGTIME(30 * 1000);

        DLNAConnect.VRBACKGROUNDSEARCHSTART("uuid:" + uuid);
    }

    private static void stopDlnaSearch() {
        DLNAConnect.VRBACKGROUNDSEARCHSTOP();
    }
}
