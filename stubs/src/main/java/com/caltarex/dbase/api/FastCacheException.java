// Stand-in for the cache database's exception.
package com.caltarex.dbase.api;

public class FastCacheException extends Exception {

    public FastCacheException(String msg) {
        super(msg);
    }
}
