/*
 * Keeps the version flags and sort keys of blueprint-share records consistent within each group of
 * records that share a creating org and a material. setGroupSort runs per saved record: it loads
 * that record's whole group, rewrites every row's sort key and latest-version flag, and saves the
 * group back. refreshVersionAfterDeleteAndUnAudit re-flags the highest audited version of each
 * affected group and returns the rows for the caller to save. isLatestVersion compares a version
 * against the one currently flagged in the group, using PurBluePrintSortSupport for all queries
 * and flag setting.
 */
package kd.scm.pur.common.blueprintshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.common.blueprintshare.support.PurBluePrintAttachmentSupport;
import kd.scm.pur.common.blueprintshare.support.PurBluePrintSortSupport;
import kd.scm.pur.common.blueprintshare.support.PurGetBlueprintSupport;
import kd.scm.pur.common.blueprintshare.support.VersionComparator;

import org.apache.commons.lang.StringUtils;

public class PurBluePrintBizHelper {
    private static final Log log = LogFactory.getLog(PurBluePrintBizHelper.class);
    private static final PurBluePrintSortSupport sortSupport = new PurBluePrintSortSupport();
    private static final PurGetBlueprintSupport getSupport = new PurGetBlueprintSupport();
    private static final PurBluePrintAttachmentSupport attachmentSupport = new PurBluePrintAttachmentSupport();
    private static final IAppCache cache = AppCache.get("scm");
    /**
     * Each input record triggers its own group query and save, so two records from the same group
     * cause that group to be loaded and updated twice in one call.
     */
    public static void setGroupSort(DynamicObject[] dynamicObjects){
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long materielId = dynamicObject.getLong("materiel.id");
            Long createOrgId = dynamicObject.getLong("createorg.id");
            boolean isLatestVersion = dynamicObject.getBoolean("islatestversion");
            String version = dynamicObject.getString("version");
            String status = dynamicObject.getString("status");
            Date modifyTime = dynamicObject.getDate("modifytime");
            // 修改时间的毫秒值，为空时取当前时间
            long modifyTimeLong = modifyTime == null ?  System.currentTimeMillis(): modifyTime.getTime();
            log.info("保存后，开始设置分组排序信息，当前分组信息：物料id：{}，创建组织id：{}，是否最新版本：{}，版本：{}", materielId, createOrgId, isLatestVersion, version);
            DynamicObject[] dynamicObjectArr = sortSupport.queryGroupDataByMaterielIdAndCreateOrgId(materielId, createOrgId);
            boolean hasLatestVersion = false;
            List<DynamicObject> auditObject = new ArrayList<>(dynamicObjectArr.length);
            List<DynamicObject> unAuditObject = new ArrayList<>(dynamicObjectArr.length);
            for (DynamicObject object : dynamicObjectArr) {
                boolean groupIsLatestVersion = object.getBoolean("islatestversion");
                String groupVersion = object.getString("version");
                String groupStatus = object.getString("status");
                if ("C".equals(groupStatus)) {
                    // Every row in the group gets the saved record's modify time, not its own; for
                    // example, modify time 1700000000000 and version "V2" give
                    // "1700000000000_1_V2" for an audited row and "1700000000000_0_V2" otherwise.
                    object.set("sort", modifyTimeLong + "_" + 1 + "_" + groupVersion);
                    // 已审核的最新版本保存时，取消组内其他已审核版本的最新版本标识
                    if ("C".equals(status) && isLatestVersion && (!StringUtils.equals(version, groupVersion)) && groupIsLatestVersion) {
                        object.set("islatestversion", false);
                    }
                    auditObject.add(object);
                } else {
                    object.set("sort", modifyTimeLong + "_" + 0 + "_" + groupVersion);
                    unAuditObject.add(object);
                }
                // The flag was read before the line that may clear it, so a row cleared above
                // still counts as having been flagged.
                if (groupIsLatestVersion) {
                    hasLatestVersion = true;
                }
            }
            // 组内没有最新版本标识时，将已审核数据中的最大版本设为最新版本
            if (!hasLatestVersion && !isLatestVersion) {
                // Only audited rows are passed in; if the group has none, setMaxVersionTag returns
                // without flagging anything.
                sortSupport.setMaxVersionTag(auditObject.toArray(new DynamicObject[0]));
            }
            // Audited rows come first in the update array, followed by unaudited ones, and all are
            // saved in one call.
            auditObject.addAll(unAuditObject);
            SaveServiceHelper.update(auditObject.toArray(new DynamicObject[0]));
        }
    }
    /**
     * The returned rows are changed only in memory, so the caller must save them. setMaxVersionTag
     * sets the flag on the highest audited version but does not clear it on the other rows.
     */
    public static List<DynamicObject> refreshVersionAfterDeleteAndUnAudit(DynamicObject[] dynamicObjects){
        // 返回的集合，用于统一更新
        List<DynamicObject> updateDynamicObjects = new ArrayList<>(dynamicObjects.length);
        // 防止相同组织和物料的数据重复查询
        HashSet<String> hasQuery = new HashSet<>(0);
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long materielId = dynamicObject.getLong("materiel.id");
            Long createOrgId = dynamicObject.getLong("createorg.id");
            String hasQueryFlag = createOrgId.toString() + materielId;
            if (!hasQuery.contains(hasQueryFlag)) {
                boolean isLatestVersion = dynamicObject.getBoolean("islatestversion");
                if (isLatestVersion) {
                    // Marked only by the flagged record, so an unflagged one before it doesn't
                    // skip the group.
                    hasQuery.add(hasQueryFlag);
                    DynamicObject[] queryDynamicObject = sortSupport.queryGroupDataByMaterielIdAndCreateOrgIdAudit(materielId, createOrgId);
                    sortSupport.setMaxVersionTag(queryDynamicObject);
                    // 需更新的集合
                    updateDynamicObjects.addAll(Arrays.asList(queryDynamicObject));
                }
            }
        }
        return updateDynamicObjects;
    }
    /**
     * Returns false for a null or empty version; otherwise a version counts as latest when it
     * compares equal to or higher than the flagged one.
     */
    public static Boolean isLatestVersion(String version, Long createOrgId, Long materielId){
        if (StringUtils.isEmpty(version)) {
            return false;
        }
        String latestVersion = sortSupport.queryLatestVersionByOrgAndMateriel(createOrgId, materielId);
        VersionComparator versionComparator = new VersionComparator();
        int result = versionComparator.compare(version, latestVersion);
        return result >= 0;
    }
}
