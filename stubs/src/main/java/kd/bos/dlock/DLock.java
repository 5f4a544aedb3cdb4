// Stand-in for the host platform: a lock by key, held by one owner at a time within this process.
package kd.bos.dlock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class DLock implements AutoCloseable {

    private static final ConcurrentMap<String, DLock> HOLDERS = new ConcurrentHashMap<>();

    private final String key;
    private volatile boolean held;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("lock key is empty");
        }
        return new DLock(key);
    }

    /**
     * Fast mode takes the lock without waiting; tryLock never waits in this stand-in.
     */
    public DLock fastMode() {
        return this;
    }

    /**
     * Takes the lock when no other owner holds the key; returns false without waiting otherwise.
     */
    public boolean tryLock() {
        if (held) {
            return true;
        }
        held = HOLDERS.putIfAbsent(key, this) == null;
        return held;
    }

    /**
     * Releases the lock when this owner holds it.
     */
    @Override
    public void close() {
        if (held) {
            HOLDERS.remove(key, this);
            held = false;
        }
    }
}
