package com.zennolor.pavc.viera.connection;

import android.graphics.Point;

/**
 * イベント情報クラス
 * <br>イベントの種類・イベントの情報
 */
public final class EventInfo {

  private Point point;

  private int position;

  private  int count;

  private int height;

  private int level;

  /** イベントの種類 */
  private int kind;

  /**
   * Instances come only from the factories, which set kind to 0 point, 1 count, 2 height or 3
   * level.
   */
  private EventInfo() {
  }

  public static EventInfo createWithCount(int count) {
    EventInfo eventInfo = new EventInfo();
    eventInfo.kind = 1;
    eventInfo.count = count;
    return eventInfo;
  }

  public static EventInfo createWithHeight(int position, int height) {
    EventInfo eventInfo = new EventInfo();
    eventInfo.kind = 2;
    eventInfo.height = height;
    eventInfo.position = position;
    return eventInfo;
  }

  public static EventInfo createWithPoint(Point point, int position) {
    EventInfo eventInfo = new EventInfo();
    eventInfo.kind = 0;
    eventInfo.point = point;
    eventInfo.position = position;
    return eventInfo;
  }

  public static EventInfo createWithLevel(int level) {
    EventInfo eventInfo = new EventInfo();
    eventInfo.kind = 3;
    eventInfo.level = level;
    return eventInfo;
  }

  /**
   * Fields that the creating factory did not set read as 0 or null. For example, createWithLevel
   * leaves position at 0.
   */
  public final Point getPoint() {
    return this.point;
  }
  public final int getPosition() {
    return this.position;
  }
  public final int getCount() {
    return this.count;
  }
  public final int getHeight() {
    return this.height;
  }
  public final int getLevel() {
    return this.level;
  }
  public final int getKind() {
    return this.kind;
  }

}
