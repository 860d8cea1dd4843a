package kd.bos.servicehelper.operation;

import host.MemoryStore;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's SaveServiceHelper (kd.bos API): writes to the in-memory store.
 */
public class SaveServiceHelper {

    /** A new record gets a fresh id. Returns the saved records. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MemoryStore.put(dataEntity);
        }
        return dataEntities;
    }

    public static void update(DynamicObject... dataEntities) {
        save(dataEntities);
    }
}
