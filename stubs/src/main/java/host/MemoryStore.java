package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's database: one in-memory, schemaless store of records by entity
 * name, behind the load, query and save helpers. Loads hand out copies, so a change counts only
 * once saved.
 */
public final class MemoryStore {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private MemoryStore() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Copies of the records of an entity that meet every filter, in the order they were first saved. */
    public static synchronized List<DynamicObject> select(String entityName, QFilter[] filters) {
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject record : table(entityName).values()) {
            if (matches(record, filters)) {
                records.add(record.copy());
            }
        }
        return records;
    }

    /** Saves a copy of the record; a record without an id gets a fresh one first. */
    public static synchronized void put(DynamicObject record) {
        if (record.getPkValue() == null) {
            record.set("id", nextId());
        }
        table(record.getEntityName()).put(String.valueOf(record.getPkValue()), record.copy());
    }

    public static synchronized void remove(String entityName, QFilter[] filters) {
        table(entityName).values().removeIf(record -> matches(record, filters));
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    private static boolean matches(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Map<String, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }
}
