/*
 * Static helpers that borrow a PVRequestHandler from a shared pool, pass the store, remove or SDP
 * fetch call to it, and then hand it back. The pool is built once, when the class loads, from
 * PVAccessFactory with PVProperties.PV_POOL_SIZE slots. If building it throws, the error is logged
 * and pool stays null.
 */
package com.caltarex.converter.packetvideo.utils;

import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.converter.packetvideo.PVProperties;
import com.caltarex.converter.util.Debug;

/**
 * Usefull functions on PV content
 */
public class PVUtil {

  /**
   * Declared before the static block, so it already holds an instance when the block passes it to
   * Debug.println.
   */
  final static PVUtil THIS = new PVUtil(); 
  
  protected static ObjectPool pool = null;


  static {
    try {
      pool = new ObjectPool (new PVAccessFactory(), PVProperties.PV_POOL_SIZE);    
    } catch (Throwable t1) {
      Debug.println(Debug.ERROR, THIS, "Error creating FastCache pool");
    }
  }
  
  public static boolean removeMediaFile(String PVName) {
    boolean removed = false;
    PVRequestHandler handler = ((PVRequestHandler)pool.acquire());
    removed = handler.removeMediaFile (PVName);      
    pool.release(handler);
    return removed;
  }
  
  public static boolean storeMediaFile(byte[] pContent, String PVName, boolean fcreated) {
    boolean stored = false;
    PVRequestHandler handler =((PVRequestHandler)pool.acquire());
    stored =handler.storeMediaFile(pContent, PVName, fcreated);        
    pool.release(handler);
    return stored;
  }
  
  public static byte[] getSDPFile(String PVName) {
    byte[] SDPFile = null;
    PVRequestHandler handler = ((PVRequestHandler)pool.acquire());
    SDPFile = handler.getSDPFile (PVName);      
    pool.release(handler);
    return SDPFile;
  } 
}
