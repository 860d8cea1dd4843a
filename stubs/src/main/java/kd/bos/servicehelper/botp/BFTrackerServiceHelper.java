package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.runtime.BFRow;

/**
 * Stand-in for the host platform's BOTP tracker (kd.bos API), in its plainest form: it tracks no
 * rows.
 */
public class BFTrackerServiceHelper {

    public static List<BFRow> loadTargetRowIds(String entityKey, String entryKey, Long[] billIds, Long[] entryIds, OperateOption option) {
        return new ArrayList<>();
    }
}
