package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here.
 */
public class ExceptionUtil {

    public static String getStackTrace(Throwable error) {
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
