package kd.bos.entity.cache;

/**
 * Stand-in for the host platform's IAppCache (kd.bos API): one region of the app cache.
 */
public interface IAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
