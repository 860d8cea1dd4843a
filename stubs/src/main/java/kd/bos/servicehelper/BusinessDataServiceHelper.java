package kd.bos.servicehelper;

import java.util.List;

import host.MemoryStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's BusinessDataServiceHelper (kd.bos API): loads from the
 * in-memory store. The field list is not applied: the store is schemaless and loads whole records.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return MemoryStore.select(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The first matching record, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> records = MemoryStore.select(entityName, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
