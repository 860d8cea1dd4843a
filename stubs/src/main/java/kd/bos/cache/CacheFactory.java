package kd.bos.cache;

/**
 * Stand-in for the host platform's CacheFactory (kd.bos API): hands out the one temp file cache.
 */
public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
