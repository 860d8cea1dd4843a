/*
 * Queries and flags pur_blueprint_share records grouped by creating org and material. The two
 * loaders return either the whole group or only its audited rows (status C) with the fields the
 * helper needs. setMaxVersionTag marks the highest version in memory, and
 * queryLatestVersionByOrgAndMateriel reads the version currently flagged.
 */
package kd.scm.pur.common.blueprintshare.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pur.common.constant.PurBlueprintShareConstant;

public class PurBluePrintSortSupport {

    /**
     * Versions are sorted with VersionComparator and the last one is taken as the maximum. If two
     * rows share a version string, the map keeps the later row, so that row gets the flag. Nothing
     * is saved here.
     */
    public void setMaxVersionTag(DynamicObject[] dynamicObjects){
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        Map<String, DynamicObject> versionToBluePrintMap = new HashMap<>(dynamicObjects.length);
        List<String> versions = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject object : dynamicObjects) {
            String versionString = object.getString("version");
            versions.add(versionString);
            versionToBluePrintMap.put(versionString, object);
        }
        versions.sort(new VersionComparator());
        String maxVersion = versions.get(versions.size() - 1);
        DynamicObject maxBluePrint = versionToBluePrintMap.get(maxVersion);
        maxBluePrint.set("islatestversion", true);
    }
    public DynamicObject[] queryGroupDataByMaterielIdAndCreateOrgIdAudit(Long materielId, Long createOrgId){
        String queryParma = PurBlueprintShareConstant.buildQueryParma("islatestversion", "sort", "version");
        // The audited loader does not load the status field, because its filter already fixes
        // status to C.
        return BusinessDataServiceHelper.load("pur_blueprint_share", queryParma, new QFilter[]{new QFilter("createorg.id", "=", createOrgId).and("materiel.id", "=", materielId).and("status", "=", "C")});
    }
    public DynamicObject[] queryGroupDataByMaterielIdAndCreateOrgId(Long materielId, Long createOrgId){
        String queryParma = PurBlueprintShareConstant.buildQueryParma("islatestversion", "sort", "version", "status");
        return BusinessDataServiceHelper.load("pur_blueprint_share", queryParma, new QFilter[]{new QFilter("createorg.id", "=", createOrgId).and("materiel.id", "=", materielId)});
    }
    public String queryLatestVersionByOrgAndMateriel(Long createOrgId, Long materielId) {
        DynamicObject latestVersionObject = QueryServiceHelper.queryOne("pur_blueprint_share", "version", new QFilter[]{new QFilter("createorg.id", "=", createOrgId).and("materiel.id", "=", materielId).and("islatestversion", "=", true)});
        // An empty string means no row in the group is flagged as latest.
        if (latestVersionObject == null) {
            return "";
        }
        return latestVersionObject.getString("version");
    }
}
