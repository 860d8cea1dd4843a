package kd.bos.dataentity.utils;

/**
 * Stand-in for the host platform's StringUtils (kd.bos API).
 */
public class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
