/*
 * A FastCache connection that fits in an ObjectPool: it always reports itself valid and does
 * nothing when recycled.
 */
package com.caltarex.converter.util;

import alcatel.tess.hometop.gateways.utils.Recyclable;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.dbase.api.FastCacheException;

public class DBAccess extends FastCache implements Recyclable {

    public DBAccess() throws FastCacheException {
        super();
    }

    public boolean isValid() {
        return true;
    }

    public void recycled() {
    }
}
