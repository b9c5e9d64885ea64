// Stand-in for the cache database's entry timer: fires event 16 for its key after the seconds given.
// The other arguments of the real timer's constructor are taken and not used.
package com.caltarex.dbase.api;

public class FastCacheTimer {

    final int seconds;

    public FastCacheTimer(int seconds, boolean a, int b, boolean c, boolean d) {
        this.seconds = seconds;
    }
}
