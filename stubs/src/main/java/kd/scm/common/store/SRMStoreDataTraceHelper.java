package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: saves the stock
 * bills.
 */
public class SRMStoreDataTraceHelper {

    public static void saveStoreData(DynamicObject[] storeData) {
        SaveServiceHelper.save(storeData);
    }
}
