package com.zennolor.pavc.viera.connection;

/**
 * ページのインデックスとサイズを保持するクラス
 */
public final class PageInfo {
  /** ページインデックス */
  int pageIndex = 0;

  /** ページサイズ */
  private int pageSize = 0;

  /**
   * Both fields start at 0, and the setters store any value without a range check.
   */
  public final int getPageIndex() {
    return this.pageIndex;
  }

  public final void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  public final int getPageSize() {
    return this.pageSize;
  }

  public final void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

}
