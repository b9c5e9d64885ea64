package com.caltarex.converter.packetvideo.utils;

import alcatel.tess.hometop.gateways.utils.ObjectPoolFactory;
import alcatel.tess.hometop.gateways.utils.Recyclable;

import com.caltarex.converter.util.Debug;

/**
 * This class is used as a factory for ObjectPool
 * We need that this factory creates objects of type PVRequestHandler
 */
public class PVAccessFactory implements ObjectPoolFactory {

  /**
   * Creates a new PVRequestHandler.
   * Returns null if the handler could not be created.
   */
  public Recyclable newInstance () {
    // Any exception from the handler constructor is logged and turned into a null instance rather
    // than propagating to the pool.
    try {
      return new PVRequestHandler();
    }
    catch (Exception e) {
      Debug.println(Debug.ERROR,this,e.getMessage());
      return null;
    }
  }

}
