package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the host platform's MetadataServiceHelper (kd.bos API).
 */
public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
