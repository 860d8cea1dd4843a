package kd.bos.entity;

/**
 * Stand-in for the host platform's MainEntityType (kd.bos API): the app of an entity is the part
 * of its name before the first "_", "pur" for "pur_blueprint_share".
 */
public class MainEntityType {
    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getAppId() {
        int underscore = name.indexOf('_');
        return underscore < 0 ? name : name.substring(0, underscore);
    }
}
