package kd.bos.servicehelper;

import host.MemoryStore;

/**
 * Stand-in for the host platform's DBServiceHelper (kd.bos API): ids from the in-memory store.
 */
public class DBServiceHelper {

    public static String genStringId() {
        return String.valueOf(MemoryStore.nextId());
    }
}
