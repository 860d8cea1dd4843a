/*
 * Each "{}" takes the next argument, extra arguments are dropped, unfilled "{}" stay as written,
 * and warn(Throwable) prints no stack trace.
 */
package kd.bos.logging;

/**
 * Stand-in for the host platform's Log (kd.bos API): writes to standard error, each "{}" filled
 * with the next argument.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void warn(Throwable error) {
        write("WARN", String.valueOf(error));
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    private void write(String level, String message, Object... args) {
        StringBuilder text = new StringBuilder(String.valueOf(message));
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
        }
        System.err.println(level + " " + name + " - " + text);
    }
}
