/*
 * Static helpers that each run one FastCache operation on a shared pool of DBAccess connections.
 * Every method acquires a connection and releases it in a finally block, so the connection goes
 * back to the pool even when the operation throws. The pool is created once, sized by
 * ConverterImplementations.DB_POOL_SIZE.
 */
package com.caltarex.converter.util;

import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.converter.ConverterImplementations;
import com.caltarex.dbase.api.FastCacheException;
import com.caltarex.dbase.api.FastCacheTimer;

public class DBUtil {

    /**
     * Declared before the static block, so it is already set when that block logs; Debug.println
     * uses it only for the class name "DBUtil".
     */
    final static DBUtil THIS = new DBUtil();

    /**
     * the pool
     */
    protected static ObjectPool pool = null;
    static {
        try {
            pool = new ObjectPool(new DBAccessFactory(), ConverterImplementations.DB_POOL_SIZE);
        } catch (Throwable t) {
            Debug.println(Debug.ERROR, THIS, "Error creating FastCache pool");
        }
    }

    public static boolean check(int dbid, String key) {
        DBAccess access = null;
        boolean result = false;
        access = (DBAccess) pool.acquire();
        try {
            // key.getBytes() uses the platform default charset; any exception here, including one
            // from a null key, leaves result false.
            result = access.check(dbid, key.getBytes());
        }
        // possible NullPointerException on key
        catch (Exception e) {
        } finally {
            pool.release(access);
        }
        if (Debug.isDebugEnabled())
            Debug.println(Debug.DEBUG, THIS, "check " + key + " -> " + result);
        return result;
    }

    public static byte[] newEntry(int dbid, byte[] key, byte[] entry, FastCacheTimer timer) throws FastCacheException {
        DBAccess access = null;
        access = (DBAccess) pool.acquire();
        try {
            access.put(dbid, key, entry, timer);
        } finally {
            pool.release(access);
        }
        // Returns the key it was given, unchanged; a failed put propagates as FastCacheException
        // instead.
        return key;
    }

    public static int remove(int dbid, byte[] key) {
        if (Debug.isDebugEnabled()) {
            Debug.println(Debug.DEBUG, THIS, "[" + dbid + "] DB remove " + new String(key));
        }
        DBAccess access = null;
        access = (DBAccess) pool.acquire();
        try {
            access.remove(dbid, key);
        } catch (Exception e) {
            if (Debug.isErrorEnabled()) {
                Debug.println(Debug.ERROR, THIS, "DB remove error : dbkey " + new String(key) + " not found in DB["
                        + dbid + "] \n" + e.getMessage());
            }
            // Returns -1 on any failure and 1 on success; the finally block still releases the
            // connection before either return.
            return -1;
        } finally {
            pool.release(access);
        }
        return 1;
    }
}
