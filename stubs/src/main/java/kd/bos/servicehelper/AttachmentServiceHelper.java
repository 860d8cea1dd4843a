package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.MemoryStore;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.FileNameUtils;

/**
 * Stand-in for the host platform's AttachmentServiceHelper (kd.bos API). Bound attachments are
 * "bos_attachment" records of the in-memory store: formid, interid (the record's pk), attachkey,
 * and the name, size, url and lastModified of the bound map.
 */
public class AttachmentServiceHelper {
    public static final String ATTACHMENT = "bos_attachment";

    /** Moves the temp file's bytes to the file service and answers their URL there. */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String name) {
        RequestContext context = RequestContext.get();
        String path = FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(),
                appId + "/" + formId + "/" + pkId + "/" + UUID.randomUUID(), name);
        return FileServiceFactory.getAttachmentFileService().upload(
                new FileItem(name, path, CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl)));
    }

    /** Binds each map as an attachment of record pkId in the attachment panel attachKey. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            DynamicObject record = new DynamicObject(ATTACHMENT);
            record.set("formid", formId);
            record.set("interid", pkId);
            record.set("attachkey", attachKey);
            attachment.forEach(record::set);
            MemoryStore.put(record);
        }
    }

    /** Removes every attachment bound to the records. */
    public static void batchRemove(String formId, List<Object> pkIds) {
        MemoryStore.remove(ATTACHMENT, new QFilter[]{new QFilter("formid", "=", formId).and("interid", "in", pkIds)});
    }
}
