package com.caltarex.converter.packetvideo.utils;

import com.caltarex.converter.packetvideo.PVConstants;
import com.caltarex.converter.util.DBListener;
import com.caltarex.converter.util.DBUtil;
import com.caltarex.converter.util.Debug;
import com.caltarex.dbase.api.FastCache;

/**
 * Single listener on table 126, the same table PVFileDefaultHandler fills. Its only instance is
 * built when the class is first loaded.
 */
public class PVFileFlusherListener extends DBListener {

  // calling this loads the class, which starts the unique listener
  public static void wake() {
  }

  // local and unique instantiation
  private final static PVFileFlusherListener THIS = new PVFileFlusherListener();
  private PVFileFlusherListener() {
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, this,
          "launch PVFileFlusherListener.");
    // The listener is initialised and named before start(), so the thread runs with its table set.
    initListener(PVConstants.MEDIA_DB_ID, 16);
    setName ("PVFileFlusherListener");
    start();
  }

  /**
   * Removes the expired file from the Packet Video server and, on success, its database entry.
   */
  public int doTimer(FastCache.Entry pEntry) {
    // try delete file
    if (PVUtil.removeMediaFile(new String(pEntry.getKey()))){
      if (Debug.isDebugEnabled())
        Debug.println(Debug.DEBUG, this,
            "File removed from Packet Video server with success.");
        // The database entry is dropped only after the remote file is gone. A failed delete keeps
        // the entry and returns STATUS_NOK.
        return DBUtil.remove(PVConstants.MEDIA_DB_ID,pEntry.getKey());     
    }
    
    if (Debug.isDebugEnabled())
      Debug.println(Debug.DEBUG, this,
                      "Removal of the file from Packet Video server failed.");
      return STATUS_NOK;
  }
}
