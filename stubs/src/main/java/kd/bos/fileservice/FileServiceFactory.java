package kd.bos.fileservice;

/**
 * Stand-in for the host platform's FileServiceFactory (kd.bos API).
 */
public class FileServiceFactory {
    private static final FileService ATTACHMENT = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
