package com.zennolor.pavc.viera.connection;

import android.graphics.Point;

/**
 * イベント情報クラス
 * <br>イベントの種類・イベントの情報
 */
public final class EventInfo {

  private Point point;

  private int fingerCount;

  private int scale;

  private int tapCount;

  private int command;

  /** イベントの種類 */
  private int kind;

  /**
   * Instances come only from the factories, which set kind to 0 swipe, 1 pinch, 2 tap or 3
   * click.
   */
  private EventInfo() {
  }

  public static EventInfo createPinch(int scale) {
    EventInfo eventInfo = new EventInfo();
    eventInfo.kind = 1;
    eventInfo.scale = scale;
    return eventInfo;
  }

  public static EventInfo createTap(int fingerCount, int tapCount) {
    EventInfo eventInfo = new EventInfo();
    eventInfo.kind = 2;
    eventInfo.tapCount = tapCount;
    eventInfo.fingerCount = fingerCount;
    return eventInfo;
  }

  public static EventInfo createSwipe(Point point, int fingerCount) {
    EventInfo eventInfo = new EventInfo();
    eventInfo.kind = 0;
    eventInfo.point = point;
    eventInfo.fingerCount = fingerCount;
    return eventInfo;
  }

  public static EventInfo createClick(int command) {
    EventInfo eventInfo = new EventInfo();
    eventInfo.kind = 3;
    eventInfo.command = command;
    return eventInfo;
  }

  /**
   * Fields that the creating factory did not set read as 0 or null. For example, createClick
   * leaves fingerCount at 0.
   */
  public final Point getPoint() {
    return this.point;
  }
  public final int getFingerCount() {
    return this.fingerCount;
  }
  public final int getScale() {
    return this.scale;
  }
  public final int getTapCount() {
    return this.tapCount;
  }
  public final int getCommand() {
    return this.command;
  }
  public final int getKind() {
    return this.kind;
  }

}
