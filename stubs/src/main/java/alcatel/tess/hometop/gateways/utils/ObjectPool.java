// Stand-in for the gateway utilities' ObjectPool: a bounded pool of Recyclable objects.
package alcatel.tess.hometop.gateways.utils;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool {

    private final ObjectPoolFactory factory;
    private final int size;
    private final List<Recyclable> free = new ArrayList<>();
    private final List<Recyclable> busy = new ArrayList<>();

    public ObjectPool(ObjectPoolFactory factory, int size) {
        this.factory = factory;
        this.size = size;
    }

    /** The objects are made by the class's no-argument constructor, whatever its access. */
    public ObjectPool(Class c, int size) {
        this(() -> {
            try {
                java.lang.reflect.Constructor k = c.getDeclaredConstructor();
                k.setAccessible(true);
                return (Recyclable) k.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, size);
    }

    /** Hands out a free valid object, or a new one while fewer than size exist, else waits. */
    public synchronized Object acquire() {
        while (true) {
            while (!free.isEmpty()) {
                Recyclable r = free.remove(free.size() - 1);
                if (r.isValid()) {
                    busy.add(r);
                    return r;
                }
            }
            if (busy.size() < size) {
                Recyclable r = factory.newInstance();
                if (r != null)
                    busy.add(r);
                return r;
            }
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    public synchronized void release(Object o) {
        if (o != null && busy.remove(o)) {
            ((Recyclable) o).recycled();
            free.add((Recyclable) o);
            notifyAll();
        }
    }

    public synchronized void releaseAll() {
        for (Recyclable r : new ArrayList<>(busy))
            release(r);
    }

    public synchronized String toString() {
        return "ObjectPool[free=" + free.size() + ", busy=" + busy.size() + ", size=" + size + "]";
    }
}
