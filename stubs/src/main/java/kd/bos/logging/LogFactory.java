package kd.bos.logging;

/**
 * Stand-in for the host platform's LogFactory (kd.bos API).
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }
}
