/*
 * Supplies the object pool with new DBAccess connections; if opening one throws, it logs the
 * message at error level and returns null.
 */
package com.caltarex.converter.util;

import alcatel.tess.hometop.gateways.utils.ObjectPoolFactory;
import alcatel.tess.hometop.gateways.utils.Recyclable;

public class DBAccessFactory implements ObjectPoolFactory {

    public Recyclable newInstance() {
        try {
            return new DBAccess();
        } catch (Exception e) {
            Debug.println(Debug.ERROR, this, e.getMessage());
            return null;
        }
    }
}
