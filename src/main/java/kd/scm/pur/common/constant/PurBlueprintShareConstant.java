package kd.scm.pur.common.constant;

/**
 * Constants of pur_blueprint_share.
 */
public class PurBlueprintShareConstant {

    /**
     * The field list for a load: the names joined by ",". For example, ("id", "version") gives
     * "id,version".
     */
    public static String buildQueryParma(String... fields) {
        return String.join(",", fields);
    }
}
