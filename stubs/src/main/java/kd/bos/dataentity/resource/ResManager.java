package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform's ResManager (kd.bos API): answers the given text, with {0}, {1}
 * and so on filled from the arguments.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
