package com.caltarex.converter.rmsc;

import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.converter.util.Debug;

/**
 * Helper class that maintains a pool of connection
 * to a single instance of a Web service.
 *
 */
class RMSCConnectionPool
{
	/**
	 * Holds PooledRMSCRequestHandler instances, created by class, up to the configured size.
	 */
	private ObjectPool pool;

	/**
	 * Constructor. The pool size is read from the RMSC configuration.
	 * @throws Exception in case of problems creating the pool
	 */
	public RMSCConnectionPool() throws Exception
	{
		// pool-size must be present and numeric. Otherwise parseInt throws and the constructor
		// fails.
		int poolSize = RMSCProperties.getConnectionPoolSize();
		pool = new ObjectPool(PooledRMSCRequestHandler.class, poolSize);
		if (Debug.isDebugEnabled())
			Debug.println(
				Debug.DEBUG,
				this,
				"Creating RMSC connection pool of size " + poolSize);
	}

	/**
	 * Finalize method.
	 */
	protected void finalize() throws Throwable
	{
		// Gives all handlers back to the pool when this object is collected.
		pool.releaseAll();
		pool = null;
	}

	/**
	 * Acquire a connection object from the pool
	 * @return PooledRMSCRequestHandler
	 */
	public PooledRMSCRequestHandler acquire()
	{
		return (PooledRMSCRequestHandler) pool.acquire();
	}

	/**
	 * Release the given object into the pool
	 * @param client PooledRMSCRequestHandler The object to release.
	 */
	public void release(PooledRMSCRequestHandler client)
	{
		// Null is ignored so callers can release on every path, even when acquire failed.
		if (client != null)
			pool.release(client);
	}

	/**
	 * Returns a representation of the state of this pool of connections.
	 * @return the string
	 */
	public String toString()
	{
		return pool.toString();
	}
}
