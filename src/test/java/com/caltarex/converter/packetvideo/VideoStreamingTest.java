/*
 * Runs the streaming converter against a stub PV server started once for the class, checking the
 * SDP text returned for a clip, that a registered clip is not stored again, that a short-lived
 * clip leaves both the server and the DBUtil cache, and PVUtil's store and remove calls.
 */
package com.caltarex.converter.packetvideo;

import static org.junit.Assert.*;

import com.caltarex.converter.ConverterImplementations;
import com.caltarex.converter.interfaces.StreamingConverterItf;
import com.caltarex.converter.packetvideo.utils.PVUtil;
import com.caltarex.converter.util.DBUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class VideoStreamingTest {
  static StreamingConverterItf conv;

  @BeforeClass
  public static void server() throws Exception {
    stubs.pv.PvServer.start();
    conv = ConverterImplementations.getVideoStreamingConverter();
  }

  static String name(String n) {
    // System.nanoTime keeps each clip name distinct, so tests sharing one server and cache never
    // see each other's clips.
    return n + System.nanoTime() + ".3gp";
  }

  @Test
  public void storesClipAndReturnsItsSdp() {
    String n = name("store");
    String sdp = new String(conv.convert(new byte[1234], n, 600));
    assertTrue(sdp, sdp.startsWith("v=0") && sdp.contains("s=" + n + "\r\n")
        && sdp.contains("a=control:pv/" + n) && sdp.contains("a=x-size:1234"));
  }

  @Test
  public void mirrorDoesNotStoreARegisteredClipAgain() {
    String n = name("mirror");
    conv.convert(new byte[10], n, 600);
    String sdp = new String(conv.convert(new byte[20], n, 600));
    assertTrue(sdp, sdp.contains("a=x-size:10\r\n"));
  }

  @Test
  public void expiredClipLeavesServerAndCache() throws Exception {
    String n = name("expiry");
    assertNotNull(conv.convert(new byte[5], n, 1));
    assertTrue(DBUtil.check(PVConstants.MEDIA_DB_ID, n));
    // Polls up to 50 times at 100 ms, about five seconds, for the expiry to remove the entry
    // before the final checks.
    for (int i = 0; i < 50 && DBUtil.check(PVConstants.MEDIA_DB_ID, n); i++)
      Thread.sleep(100);
    assertFalse(DBUtil.check(PVConstants.MEDIA_DB_ID, n));
    assertNull(PVUtil.getSDPFile(n));
  }

  @Test
  public void pvCheckSkipsThePutOfAClipTheServerHoldsAndRemovalOfAnAbsentClipSucceeds() {
    String n = name("pv");
    assertTrue(PVUtil.storeMediaFile(new byte[10], n, true));
    // With the check flag set, a second store of a clip the server holds keeps the first 10-byte
    // clip; unset, the 20-byte clip replaces it. Removing a clip already gone still gives true.
    assertTrue(PVUtil.storeMediaFile(new byte[20], n, true));
    assertTrue(new String(PVUtil.getSDPFile(n)).contains("a=x-size:10\r\n"));
    assertTrue(PVUtil.storeMediaFile(new byte[20], n, false));
    assertTrue(new String(PVUtil.getSDPFile(n)).contains("a=x-size:20\r\n"));
    assertTrue(PVUtil.removeMediaFile(n));
    assertNull(PVUtil.getSDPFile(n));
    assertTrue(PVUtil.removeMediaFile(n));
  }
}
