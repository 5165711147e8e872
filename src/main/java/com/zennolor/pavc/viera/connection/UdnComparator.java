/*
 * Orders DeviceInfo objects by their UDN string for sorted collections. compare casts both
 * arguments to DeviceInfo, so any other type throws ClassCastException, and non-null UDNs are
 * compared with String.compareTo, which is case-sensitive.
 */
package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.common.DeviceInfo;

import java.util.Comparator;

/**
 * UDN比較クラス
 */
final class UdnComparator implements Comparator {

  /**
   * Sorts by UDN, with null UDNs after non-null ones and equal to each other. A TreeSet therefore
   * keeps at most one device with a null UDN.
   */
  @Override
  public final int compare(Object lhs, Object rhs) {

    DeviceInfo obj1 = (DeviceInfo) lhs;
    DeviceInfo obj2 = (DeviceInfo) rhs;
    String str1 = obj1.getUdn();
    String str2 = obj2.getUdn();

    if (obj1.getUdn() == null) {
      if (obj2.getUdn() == null) {
        return 0;
      } else {
        return 1;
      }
    } else {
      if (obj2.getUdn() == null) {
        return -1;
      }
    }
    return str1.compareTo(str2);
  }

}
