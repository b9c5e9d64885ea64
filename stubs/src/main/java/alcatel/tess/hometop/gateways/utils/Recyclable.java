// Stand-in for the gateway utilities' Recyclable: an object that an ObjectPool hands out and takes back.
package alcatel.tess.hometop.gateways.utils;

public interface Recyclable {

    /** Called by the pool when the object is released. */
    void recycled();

    /** An invalid object is not handed out again. */
    boolean isValid();
}
