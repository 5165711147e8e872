/*
 * Mutable pair of integers, a port and a connection, that callers fill in through the setters and
 * read back. The port field is package-visible, so classes in this package can also write it
 * directly.
 */
package com.zennolor.pavc.viera.connection;

/**
 * Holds the local port opened for the TV and the connection accepted on it
 */
public final class PortConnection {
  /** Opened port */
  int port = 0;

  /** Accepted connection */
  private int connection = 0;

  /**
   * Both fields start at 0, and the setters store any value without a range check.
   */
  public final int getPort() {
    return this.port;
  }

  public final void setPort(int port) {
    this.port = port;
  }

  public final int getConnection() {
    return this.connection;
  }

  public final void setConnection(int connection) {
    this.connection = connection;
  }

}
