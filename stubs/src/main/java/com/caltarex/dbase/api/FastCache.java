// Stand-in for the cache database client: an in-memory store shared by every FastCache in the JVM,
// with per-table listeners (events 1 create, 2 update, 4 remove, 16 timer) and entry timers.
package com.caltarex.dbase.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FastCache {

    private static final Map<String, byte[]> STORE = new HashMap<>();
    private static final Map<String, ScheduledFuture<?>> TIMERS = new HashMap<>();
    private static final List<FastCache> LISTENERS = new ArrayList<>();
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "FastCacheTimer");
        t.setDaemon(true);
        return t;
    });

    private int db, mask;
    private String pattern;
    private final BlockingQueue<Entry> events = new LinkedBlockingQueue<>();

    public FastCache() throws FastCacheException {
    }

    private static String id(int db, byte[] key) {
        return db + ":" + new String(key, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public boolean check(int db, byte[] key) throws FastCacheException {
        synchronized (STORE) {
            return STORE.containsKey(id(db, key));
        }
    }

    public void put(int db, byte[] key, byte[] value, FastCacheTimer timer) throws FastCacheException {
        String id = id(db, key);
        synchronized (STORE) {
            boolean created = !STORE.containsKey(id);
            STORE.put(id, value);
            ScheduledFuture<?> old = TIMERS.remove(id);
            if (old != null)
                old.cancel(false);
            if (timer != null)
                TIMERS.put(id, CLOCK.schedule(() -> fire(db, key, id), timer.seconds, TimeUnit.SECONDS));
            dispatch(db, key, created ? 1 : 2);
        }
    }

    private static void fire(int db, byte[] key, String id) {
        synchronized (STORE) {
            TIMERS.remove(id);
            if (STORE.containsKey(id))
                dispatch(db, key, 16);
        }
    }

    public void remove(int db, byte[] key) throws FastCacheException {
        String id = id(db, key);
        synchronized (STORE) {
            if (!STORE.containsKey(id))
                throw new FastCacheException("no entry " + id);
            STORE.remove(id);
            ScheduledFuture<?> old = TIMERS.remove(id);
            if (old != null)
                old.cancel(false);
            dispatch(db, key, 4);
        }
    }

    private static void dispatch(int db, byte[] key, int event) {
        String k = new String(key, java.nio.charset.StandardCharsets.ISO_8859_1);
        synchronized (LISTENERS) {
            for (FastCache l : LISTENERS)
                if (l.db == db && (l.mask & event) != 0 && (l.pattern == null || k.startsWith(l.pattern)))
                    l.events.add(new Entry(event, key));
        }
    }

    /** A null keyPattern listens to every key; otherwise keys starting with it. */
    public void setListenCriteria(int db, int eventMask, byte[] keyPattern) throws FastCacheException {
        this.db = db;
        this.mask = eventMask;
        this.pattern = keyPattern == null ? null : new String(keyPattern, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public void activateListener() throws FastCacheException {
        synchronized (LISTENERS) {
            if (!LISTENERS.contains(this))
                LISTENERS.add(this);
        }
    }

    /** Blocks until an event for this listener arrives. */
    public Entry getEvent() throws FastCacheException {
        try {
            return events.take();
        } catch (InterruptedException e) {
            throw new FastCacheException("interrupted");
        }
    }

    public void disconnect() {
        synchronized (LISTENERS) {
            LISTENERS.remove(this);
        }
    }

    public static class Entry {

        private final int event;
        private final byte[] key;

        Entry(int event, byte[] key) {
            this.event = event;
            this.key = key;
        }

        public int getEvent() {
            return event;
        }

        public byte[] getKey() {
            return key;
        }
    }
}
