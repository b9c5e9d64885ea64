/*
 * Shared constants: a numeric ID and the three existence-check setting values.
 */
package com.caltarex.converter.packetvideo;

public class PVConstants {
  public static final int MEDIA_DB_ID = 126;
  public static final String ON_NONE = "none";
  public static final String ON_PV = "pv";
  public static final String ON_MIRROR = "mirror";

}
