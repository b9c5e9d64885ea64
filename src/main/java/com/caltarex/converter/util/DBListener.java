package com.caltarex.converter.util;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.dbase.api.FastCacheException;

/**
 * Subclasses override the do* hooks; the listener thread calls them with each event read from
 * FastCache.
 */
public abstract class DBListener implements Runnable {

    /**
     * Call status for callback methods.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_NOK = -1;

    private int dbid, dbevents;
    protected byte[] pattern;
    private FastCache db = null;
    private Thread th = null;
    private volatile boolean running = false;
    /**
     * When false, a failed getEvent ends the thread instead of re-registering.
     */
    boolean reconnect = true; // reconnect in case of database lost

    /**
     * Initialize DBListener listening on one database and for specific events
     * 
     * @param dbid
     *            id of the database
     * @param dbevents
     *            events to listen
     */
    public final void initListener(int dbid, int dbevents) {
        initListener(dbid, dbevents, null);
    }

    /**
     * Initialize DBListener listening on one database and for specific events
     * 
     * @param dbid
     *            id of the database
     * @param dbevents
     *            events to listen
     * @param pattern
     *            keys pattern to match
     */
    public final void initListener(int dbid, int dbevents, byte[] pattern) {
        // Stored here and reused both for the first registration and for every reconnection.
        this.dbid = dbid;
        this.dbevents = dbevents;
        this.pattern = pattern;

        // The thread is created but not started; start() must be called after initListener or th
        // is null.
        th = new Thread(this);
    }

    /**
     * Start listener thread
     */
    public final void start() {
        // Set before the thread starts so the loop sees true on its first check. A Thread can be
        // started only once, so a stopped listener cannot be restarted with start().
        running = true;
        th.start();
        if (Debug.isDebugEnabled())
            Debug.println(Debug.DEBUG, this, th.getName() + " started.");
    }

    /**
     * Only takes effect after initListener has created the thread.
     */
    public void setName(String name) {
        if (th != null)
            th.setName(name);
    }

    /**
     * Method called by listener thread to activate listener and receive events
     */
    public final void run() {
        FastCache.Entry entry = null;

        try {
            // The FastCache connection is opened on the listener thread itself, not by the caller.
            db = new FastCache();
            if (db != null) {
                db.setListenCriteria(dbid, dbevents, pattern);
                db.activateListener();

                while (running) {
                    // Cleared each pass so a failed getEvent leaves nothing to dispatch.
                    entry = null;

                    try {
                        entry = db.getEvent();
                    } catch (FastCacheException e) {
                        Debug.println(Debug.ERROR, this, "FastCache is down..." + e.getMessage());
                        if (!reconnect)
                            throw e;
                        // reconnection when FastCache is down
                        boolean connected = false;
                        // Retries every 200 ms until re-registration succeeds or the listener is
                        // stopped; an interrupt stops it.
                        while (!connected && running) {
                            try {
                                Thread.sleep(200);
                                db.setListenCriteria(dbid, dbevents, pattern);
                                db.activateListener();
                                // reconnected
                                connected = true;
                                if (Debug.isInfoEnabled())
                                    Debug.println(Debug.INFO, this, "Reconnected to FastCache.");
                            } catch (InterruptedException ie) {
                                stop();
                            } catch (Exception ex) {
                                // FastCache still down
                            }
                        }
                    }

                    // Codes other than 1, 2, 4 and 16 are ignored. The hooks' return statuses are
                    // discarded.
                    if (entry != null) {
                        switch (entry.getEvent()) {
                            case 1:
                                doCreate(entry);
                                break;
                            case 2:
                                doUpdate(entry);
                                break;
                            case 4:
                                doRemove(entry);
                                break;
                            case 16:
                                doTimer(entry);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (FastCacheException e) {
            Debug.println(Debug.ERROR, this, e.getMessage());
        } finally {
            // Whichever way the loop ends, the connection is closed and running is cleared so
            // isRunning() reports false.
            if (db != null)
                db.disconnect();
            db = null;
            stop();
        }
    }

    /**
     * Return true if listener thread is active
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Stop listener thread
     */
    public final void stop() {
        running = false;
        if (Debug.isDebugEnabled())
            Debug.println(Debug.DEBUG, this, th.getName() + " stopped.");
    }

    @Override
    public void finalize() {
        // Nothing to do if the listener has already stopped.
        if (!isRunning())
            return;
        stop();
    }

    /**
     * @param entry
     *            fetched event
     */
    public int doCreate(FastCache.Entry entry) {
        return STATUS_OK;
    }

    /**
     * @param entry
     *            fetched event
     */
    public int doUpdate(FastCache.Entry entry) {
        return STATUS_OK;
    }

    /**
     * @param entry
     *            fetched event
     */
    public int doRemove(FastCache.Entry entry) {
        return STATUS_OK;
    }

    /**
     * @param entry
     *            fetched event
     */
    public int doTimer(FastCache.Entry entry) {
        return STATUS_OK;
    }

}
