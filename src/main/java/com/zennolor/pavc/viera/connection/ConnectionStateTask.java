/*
 * Reacts to one background-search event for a UUID. If the owner's session is not asleep, APPEAR
 * calls connect with that UUID and DISAPPEAR sets the state to DISCONNECTED. Other event types,
 * and any event that arrives while the session is asleep, change nothing.
 */
package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.jni.BackgroundSearchEvent;

final class ConnectionStateTask implements Runnable {

  /** TvControllerを指すポインタ */
  final TvController owner;

  /** イベントタイプ */
  private final BackgroundSearchEvent eventType;

  /** UUIDを保持したString */
  private final String uuid;

  ConnectionStateTask(TvController controller, BackgroundSearchEvent event, String uuid) {
    this.owner = controller;
    this.eventType = event;
    this.uuid = uuid;
  }

  @Override
  public final void run() {

    if (!this.owner.session.isSleep()) {

      if (this.eventType == BackgroundSearchEvent.APPEAR) {
        this.owner.connect(this.uuid);
      } else if (this.eventType == BackgroundSearchEvent.DISAPPEAR) {
        this.owner.setState(LibraryState.DISCONNECTED);
      }
    }
  }

}
