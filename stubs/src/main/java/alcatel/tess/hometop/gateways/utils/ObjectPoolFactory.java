// Stand-in for the gateway utilities' ObjectPoolFactory: creates the objects of an ObjectPool.
package alcatel.tess.hometop.gateways.utils;

public interface ObjectPoolFactory {

    Recyclable newInstance();
}
