package com.caltarex.converter.packetvideo.utils;

import com.caltarex.converter.packetvideo.MediaFileHandler;
import com.caltarex.converter.packetvideo.PVConstants;
import com.caltarex.converter.packetvideo.PVProperties;
import com.caltarex.converter.util.DBUtil;
import com.caltarex.converter.util.Debug;
import com.caltarex.dbase.api.FastCacheTimer;

/**
 * Keeps track of the files stored on the Packet Video server so that they get flushed when expired.
 */
public class PVFileDefaultHandler implements MediaFileHandler {
  /**
   * Creating a handler loads the flusher class, whose static instance starts the single expiry
   * listener.
   */
  public PVFileDefaultHandler() {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, this,
          "instanciate new PVFileDefaultHandler.");

    // ensure watchdog is started
    PVFileFlusherListener.wake();
  }

  /**
   * Default implementation. Time to live is Time of PVProperties.getExpiryTime plus scheduled time.
   * Entry is removed at the end time.
   * @see MediaFileHandler#toBeFlushed(String, int)
   * @param aFileName file name
   * @param aTime scheduled time
   */
  public void toBeFlushed(String aFileName, int aTime) throws Exception {
    // The entry lives for the scheduled time plus the configured expiry. For example, aTime 60
    // with an expiry of 300 gives a ttl of 360.
    int ttl = aTime + PVProperties.getExpiryTime();

    // An existing entry is left as it is, so a second call for the same file keeps its first timer
    // and does not extend it.
    if (!DBUtil.check(PVConstants.MEDIA_DB_ID, aFileName))
      DBUtil.newEntry(PVConstants.MEDIA_DB_ID, aFileName.getBytes(),null, new FastCacheTimer(ttl, true, 1, false, false));
  }

  /**
   * Check if such file exists.
   * @see MediaFileHandler#check(String)
   * @param PVName file name
   */
  public boolean check(String PVName) {
    return DBUtil.check(PVConstants.MEDIA_DB_ID, PVName);
  }
}
