package kd.bos.util;

/**
 * Stand-in for the host platform's FileNameUtils (kd.bos API): the file service path of an
 * attachment.
 */
public class FileNameUtils {

    public static String getAttachmentFileName(String tenantId, String accountId, String uid, String fileName) {
        return "/" + tenantId + "/" + accountId + "/attachments/" + uid + "/" + fileName;
    }
}
