/*
 * Runs as a scheduled background task that turns a list of drawing entries into
 * pur_blueprint_share records and binds their attachments. execute reads the entry list and the
 * getType switch from the task parameters and keeps the parameters in a field for the progress
 * helpers. It then hands off to saveBluePrint for new records or to updateBluePrint for existing
 * ones. Both paths build records entry by entry, persist them in one batch, then bind attachments
 * per record, collecting each failure into a map keyed by a localized message. That map, or a
 * single success entry, is sent back through feedbackCustomdata when the path finishes.
 */
package kd.scm.pur.common.blueprintshare.task;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.pur.common.blueprintshare.support.PurBluePrintAttachmentSupport;
import kd.scm.pur.common.constant.PurBlueprintShareConstant;

import org.apache.commons.lang.StringUtils;

public class SaveBluePrintTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(SaveBluePrintTask.class);

    /**
     * Set at the start of execute; both feedbackProgress overloads read sender from it, so they
     * must not run before execute has stored it.
     */
    private Map<String, Object> params;

    private final PurBluePrintAttachmentSupport purBluePrintAttachmentSupport = new PurBluePrintAttachmentSupport();

    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        this.params = params;
        List<Map<String, Object>> getBluePrints = (List<Map<String, Object>>) params.get("pur_get_blueprint");
        // Any value other than get or update falls through both branches, so the task ends without
        // any progress or result feedback.
        String type = (String) params.get("getType");

        log.info("kd.scm.pur.common.blueprintshare.task.SaveBluePrintTask.execute 开始执行任务，任务类型，type：{}", type);

        if ("get".equals(type)) {

            String message = ResManager.loadKDString("正在保存图纸",
                    "SaveBluePrintTask_6", "scm-pur-common");
            feedbackProgress(message);
            saveBluePrint(getBluePrints);

        } else if ("update".equals(type)) {

            String message = ResManager.loadKDString("正在更新图纸",
                    "SaveBluePrintTask_7", "scm-pur-common");
            feedbackProgress(message);
            updateBluePrint(getBluePrints);
        }

    }

    /**
     * Reports a status text at progress 0, and only when the sender parameter is sender_view; any
     * other or missing sender makes it silent.
     */
    private void feedbackProgress(String message) {
        String sender = (String) params.get("sender");
        if (StringUtils.equals("sender_view", sender)) {
            super.feedbackProgress(0, message, null);
        }
    }

    /**
     * Applies the same sender_view gate to numeric progress, so the percentages computed in both
     * paths reach the base class only for that sender.
     */
    @Override
    protected void feedbackProgress(int progress) {
        String sender = (String) params.get("sender");
        if (StringUtils.equals("sender_view", sender)) {
            super.feedbackProgress(progress);
        }
    }

    /**
     * Overwrites the existing records named by each entry's sourceid in four stages: load and
     * reset each record, update them in one batch, remove the old attachments of all of them, then
     * bind the new documents per record. Each stage has its own try, so a failure is recorded in
     * result and the next stage still runs. Progress uses a denominator of 2n+2 for n entries;
     * with n = 4 the entry loop reports 0, 10, 20, 30, the batch update 40, the removal 50 and
     * binding 60 to 90.
     */
    public void updateBluePrint(List<Map<String, Object>> getBluePrints) {

        // Keys are localized messages that embed the material name, so two failures with the same
        // key keep only the later message.
        Map<String, Object> result = new HashMap<>();
        log.info("开始保存图纸，图纸信息：{}", JSON.toJSONString(getBluePrints));
        try {
            List<DynamicObject> updateBluePrints = new ArrayList<>(getBluePrints.size());
            List<Object> removeAttachmentIds = new ArrayList<>(getBluePrints.size());
            int progress = 0;
            for (int i = 0; i < getBluePrints.size(); i++) {
                String materielName = "";
                try {
                    Map<String, Object> getBluePrint = getBluePrints.get(i);
                    Map<String, Object> materiel = (Map) getBluePrint.get("materiel");
                    Object id = getBluePrint.get("sourceid");

                    // Entries without a material map or a sourceid are skipped and add nothing to
                    // result.
                    if (materiel == null || id == null) {
                        continue;
                    }
                    String documentName = (String) getBluePrint.get("documentname");
                    String version = (String) getBluePrint.get("version");
                    String documentIds = (String) getBluePrint.get("documentids");

                    // A blank documentids also skips the entry, so its record is neither updated
                    // nor has its attachments removed.
                    if (StringUtils.isBlank(documentIds)) {
                        continue;
                    }
                    Map<String, Object> materielNameObject = (Map) materiel.get("name");
                    // Only the zh_CN name is read; a missing name map throws here and the entry is
                    // recorded under an empty material name, since the name is reset for each
                    // entry.
                    materielName = (String) materielNameObject.get("zh_CN");

                    // 反馈给前端当前进度
                    progress = 100 * i / (getBluePrints.size() * 2 + 2);
                    feedbackProgress(progress);

                    // 如果进度停止则中断任务
                    if (isStop()) {
                        stop();
                    }

                    //  图纸共享单据查询字段
                    String queryParma = PurBlueprintShareConstant.buildQueryParma("id", "version", "sourcetype",
                            "islatestversion", "documentids", "status", "materiel", "documentname",
                            "auditor", "auditdate");

                    // 更新单据数据，图纸共享中设置的更新字段如下
                    DynamicObject bluePrintShare = BusinessDataServiceHelper.loadSingle("pur_blueprint_share", queryParma,
                            new QFilter[]{new QFilter("id", "=", id)});

                    // The record is marked as the latest version with source type B, set back to
                    // status A, and has its auditor and audit date cleared, so it no longer
                    // carries the earlier audit.
                    bluePrintShare.set("version", version);
                    bluePrintShare.set("sourcetype", "B");
                    bluePrintShare.set("islatestversion", true);
                    bluePrintShare.set("documentids", documentIds);
                    bluePrintShare.set("documentname", documentName);
                    bluePrintShare.set("status", "A");
                    bluePrintShare.set("auditor", null);
                    bluePrintShare.set("auditdate", null);
                    updateBluePrints.add(bluePrintShare);
                    // Only a record that is rebound below has its old attachments cleared.
                    removeAttachmentIds.add(id);
                } catch (Exception e) {
                    String key = ResManager.loadKDString("更新物料：{0}", "SaveBluePrintTask_0", "scm-pur-common",
                            new Object[]{materielName});
                    String value = ResManager.loadKDString("失败", "SaveBluePrintTask_1", "scm-pur-common");
                    log.error(key + e.getMessage());
                    result.put(key, value + ": " + e.getMessage());
                }
            }
            // 批量更新
            try {
                // Runs even when the list is empty; a failure here is recorded, but the removal
                // and binding stages below still go ahead.
                SaveServiceHelper.update(updateBluePrints.toArray(new DynamicObject[]{}));
                // 保存成功，反馈给前端进度大于整体图纸数的进度
                progress = 100 * getBluePrints.size() / (getBluePrints.size() * 2 + 2);
                feedbackProgress(progress);
            } catch (Exception e) {
                String key = ResManager.loadKDString("批量更新图纸", "SaveBluePrintTask_2", "scm-pur-common");
                String value = ResManager.loadKDString("失败", "SaveBluePrintTask_1", "scm-pur-common");
                log.error(key + e.getMessage());
                result.put(key, value + ": " + e.getMessage());
            }

            // 清空原附件面板的附件
            try {
                // Removes attachments for every kept id, whether or not the batch update above
                // succeeded.
                AttachmentServiceHelper.batchRemove("pur_blueprint_share", removeAttachmentIds);

                // 保存成功，反馈给前端进度大于整体图纸数的进度
                progress = 100 * (getBluePrints.size() + 1) / (getBluePrints.size() * 2 + 2);
                feedbackProgress(progress);
            } catch (Exception e) {
                String key = ResManager.loadKDString("批量清空原附件面板附件", "SaveBluePrintTask_3", "scm-pur-common");
                String value = ResManager.loadKDString("失败", "SaveBluePrintTask_1", "scm-pur-common");
                log.error(key + e.getMessage());
                result.put(key, value + ": " + e.getMessage());
            }


            // 开始进行 附件绑定
            for (int i = 0; i < updateBluePrints.size(); i++) {

                String materielName = "";

                try {
                    DynamicObject updateBluePrint = updateBluePrints.get(i);
                    long id = updateBluePrint.getLong("id");
                    String documentName = updateBluePrint.getString("documentname");
                    String documentIds = updateBluePrint.getString("documentids");
                    // The name is read through the loaded material reference, which the query
                    // above includes.
                    materielName = updateBluePrint.getString("materiel.name");

                    // 保存成功，反馈给前端进度大于整体图纸数的进度
                    progress = 100 * (i + getBluePrints.size() + 2) / (getBluePrints.size() * 2 + 2);
                    feedbackProgress(progress);

                    purBluePrintAttachmentSupport.getAttachmentAndBind(id, documentName, documentIds);

                } catch (Exception e) {
                    String key = ResManager.loadKDString("附件绑定，物料：{0}", "SaveBluePrintTask_4", "scm-pur-common",
                            new Object[]{materielName});
                    String value = ResManager.loadKDString("失败", "SaveBluePrintTask_1", "scm-pur-common");
                    log.error(key + e.getMessage());
                    result.put(key, value + ": " + e.getMessage());
                }

            }

            // An empty result yields a single success entry with an empty value; otherwise the
            // bare exception routes to the catch below, which sends the collected failures
            // instead.
            if (result.isEmpty()) {
                String key = ResManager.loadKDString("执行操作成功", "SaveBluePrintTask_5", "scm-pur-common");
                result.put(key, "");
                feedbackCustomdata(result);
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            log.error("更新图纸失败" + e.getMessage());
            feedbackCustomdata(result);
        }
    }


    /**
     * Creates a new record for each entry that has a material and a non-blank documentids, saves
     * them in one batch and binds attachments to each saved record by its primary key. Progress
     * uses a denominator of 2n+1; with n = 2 the entry loop reports 0 and 20, the save 40 and
     * binding 60 and 80. Unlike the update path, a failed batch save ends the method before any
     * binding.
     */
    public void saveBluePrint(List<Map<String, Object>> getBluePrints) {

        log.info("开始保存图纸，图纸信息：{}", JSON.toJSONString(getBluePrints));
        Map<String, Object> result = new HashMap<>(0);
        try {
            List<DynamicObject> blueprintShareList = new ArrayList<>(getBluePrints.size());
            // The material name of each record in blueprintShareList, for its binding message.
            List<String> materielNames = new ArrayList<>(getBluePrints.size());
            int progress = 0;
            // Declared outside the loop, so a building failure or the batch-save message carries
            // the last name that was read, possibly from an earlier entry.
            String materielName = "";
            for (int i = 0; i < getBluePrints.size(); i++) {
                try {
                    Map<String, Object> getBluePrint = getBluePrints.get(i);
                    Map<String, Object> materiel = (Map) getBluePrint.get("materiel");
                    // No sourceid is needed here; an entry without a material map is skipped and
                    // not reported.
                    if (materiel == null) {
                        continue;
                    }
                    Object materielId = materiel.get("id");
                    String documentName = (String) getBluePrint.get("documentname");
                    String version = (String) getBluePrint.get("version");
                    String documentIds = (String) getBluePrint.get("documentids");

                    if (StringUtils.isBlank(documentIds)) {
                        continue;
                    }
                    Map<String, Object> materielNameObject = (Map) materiel.get("name");
                    materielName = (String) materielNameObject.get("zh_CN");

                    // 反馈给前端当前进度
                    progress = 100 * i / (getBluePrints.size() * 2 + 1);
                    feedbackProgress(progress);


                    // 如果进度停止则中断任务
                    if (isStop()) {
                        stop();
                    }

                    // 保存单据数据，图纸共享中设置的默认字段如下
                    DynamicObject blueprintShare = BusinessDataServiceHelper.newDynamicObject("pur_blueprint_share");
                    blueprintShare.set("version", version);
                    // 是否最新版本
                    blueprintShare.set("islatestversion", true);
                    blueprintShare.set("materiel", materielId);
                    blueprintShare.set("ctrlstrategy", 5);
                    blueprintShare.set("enable", 1);
                    // 状态 创建
                    blueprintShare.set("status", "A");
                    blueprintShare.set("sourcetype", "B");
                    blueprintShare.set("documentids", documentIds);
                    blueprintShare.set("documentname", documentName);
                    // Creator, modifier and creating organisation come from the context of the
                    // running task, not from the entry.
                    long currentUserId = UserServiceHelper.getCurrentUserId();
                    // 当前组织
                    long orgId = RequestContext.get().getOrgId();
                    blueprintShare.set("creator", currentUserId);
                    blueprintShare.set("modifier", currentUserId);
                    blueprintShare.set("createorg", orgId);
                    // A long plus a String concatenates, so sort holds the millisecond count
                    // followed by the version text; for example 123 and V2 give 123V2.
                    blueprintShare.set("sort", System.currentTimeMillis() + version);
                    blueprintShare.set("createtime", new Date(System.currentTimeMillis()));
                    blueprintShare.set("modifytime", new Date(System.currentTimeMillis()));
                    // The group is set only when the group parameter is a String; any other type
                    // or a missing value leaves it unset.
                    Object groupId = params.get("group");
                    if (groupId instanceof String) {
                        blueprintShare.set("group", groupId);
                    }
                    blueprintShareList.add(blueprintShare);
                    // Appended together with the record, because the binding loop reads names by
                    // the index of the saved array and relies on both having the same order.
                    materielNames.add(materielName);
                } catch (Exception e) {
                    String key = ResManager.loadKDString("保存物料：{0}", "SaveBluePrintTask_8", "scm-pur-common",
                            new Object[]{materielName});
                    String value = ResManager.loadKDString("失败", "SaveBluePrintTask_1", "scm-pur-common");
                    log.error(key + e.getMessage());
                    result.put(key, value + ": " + e.getMessage());
                }
            }

            // Stays null when the batch save throws, and the check below turns that into a failure
            // that skips binding.
            DynamicObject[] savedBluePrint = null;
            try {
                // 批量保存数据
                savedBluePrint = (DynamicObject[]) SaveServiceHelper.save(blueprintShareList.toArray(new DynamicObject[]{}));

                // 保存成功，反馈给前端进度大于整体图纸数的进度
                progress = 100 * getBluePrints.size() / (getBluePrints.size() * 2 + 1);
                feedbackProgress(progress);
            } catch (Exception e) {
                // This message has no placeholder, so the material name passed in does not appear
                // in the key.
                String key = ResManager.loadKDString("批量保存图纸：", "SaveBluePrintTask_9", "scm-pur-common",
                        new Object[]{materielName});
                String value = ResManager.loadKDString("失败", "SaveBluePrintTask_1", "scm-pur-common");
                log.error(key + e.getMessage());
                result.put(key, value + ": " + e.getMessage());
            }
            // Writes under the same key as the catch above, so after a thrown save the entry holds
            // the plain failure text instead of the exception message; the throw then skips
            // binding.
            if (savedBluePrint == null) {
                String key = ResManager.loadKDString("批量保存图纸：", "SaveBluePrintTask_9", "scm-pur-common",
                        new Object[]{materielName});
                String value = ResManager.loadKDString("失败", "SaveBluePrintTask_1", "scm-pur-common");
                log.error(key + value);
                result.put(key, value);
                throw new Exception(key + value);
            }

            for (int i = 0; i < savedBluePrint.length; i++) {
                try {
                    DynamicObject dynamicObject = savedBluePrint[i];
                    materielName = materielNames.get(i);
                    Object pkValue = dynamicObject.getPkValue();

                    String documentName = dynamicObject.getString("documentname");
                    String documentIds = dynamicObject.getString("documentids");
                    // A saved record without document ids or with an empty name is recorded as a
                    // binding failure for that material instead of being bound.
                    if (StringUtils.isBlank(documentIds) || documentName.isEmpty()) {
                        log.info("保存后的图纸共享没有星空获取到的文件id或文件名");
                        throw new Exception();
                    }

                    // 保存成功，反馈给前端进度大于整体图纸数的进度
                    progress = 100 * (i + getBluePrints.size() + 1) / (getBluePrints.size() * 2 + 1);
                    feedbackProgress(progress);

                    purBluePrintAttachmentSupport.getAttachmentAndBind(pkValue, documentName, documentIds);

                } catch (Exception e) {
                    String key = ResManager.loadKDString("附件绑定，物料：{0}", "SaveBluePrintTask_4", "scm-pur-common",
                            new Object[]{materielName});
                    String value = ResManager.loadKDString("失败", "SaveBluePrintTask_1", "scm-pur-common");
                    log.error(key + e);
                    result.put(key, value + ": " + e.getMessage());
                }
            }

            // Any recorded failure, even from a single entry, routes to the catch below, so the
            // whole map is sent instead of a success entry.
            if (!result.isEmpty()) {
                throw new Exception();
            }
            // 保存后反馈成功
            String key = ResManager.loadKDString("执行操作成功", "SaveBluePrintTask_5", "scm-pur-common");
            result.put(key, "");
            feedbackCustomdata(result);
        } catch (Exception e) {
            log.error("更新图纸失败" + e.getMessage());
            feedbackCustomdata(result);
        }
    }
}
