/*
 * Fetches documents from the PLM service by id and attaches them to a pur_blueprint_share record's
 * attachment panel. getAttachmentAndBind copies each document stream to a local temp file with
 * saveInputStreamToTempFile. It then hands that file's file: URL to saveUrlFile2AttachmentAndBind,
 * which reads it into the platform temp file cache, moves it to the file service and binds it to
 * the record. The temp file must exist until that call returns, which is why it is deleted only
 * afterwards.
 */
package kd.scm.pur.common.blueprintshare.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.scm.pur.common.blueprintshare.support.plmservice.IPLMRequestService;
import kd.scm.pur.common.blueprintshare.support.plmservice.impl.K3cloudPLMRequestService;

public class PurBluePrintAttachmentSupport {
    private static final Log log = LogFactory.getLog(PurBluePrintAttachmentSupport.class);
    /**
     * Every instance uses this one fixed request implementation for fetching document streams.
     */
    private final IPLMRequestService plmRequestService = new K3cloudPLMRequestService();

    /**
     * 通过文档id从星空获取文件，上传文件服务器并绑定到单据附件上
     * @param pkValue  单据主键
     * @param documentName 文档名称，多个以" , "分隔
     * @param documentIds  星空数据仓库文档ID，多个以" , "分隔
     */
    public void getAttachmentAndBind(Object pkValue, String documentName, String documentIds) throws Exception {
        log.info("获取星空附件上传文件服务器并绑定到单据上,pkValue {}, documentName {} , documentIds {}", pkValue, documentName, documentIds);
        // 解析星空文档明细
        String[] documentIdArr = documentIds.split(" , ");
        String[] documentNameArr = documentName.split(" , ");
        // A failed document is logged and the rest still bind. The last failure is thrown at the
        // end.
        Exception failure = null;
        // 获取文档明细流并保存附件且存入
        for (int i = 0; i < documentIdArr.length; i++) {
            InputStream is = null;
            File tempFile = null;
            try {
                String id = documentIdArr[i];
                String name = documentNameArr[i];
                // 获取流
                is = plmRequestService.getFileInputStream(id);

                // The stream is first copied to a local temp file, re-read through its file: URL
                // and then deleted.
                String fileUrl = saveInputStreamToTempFile(is, name);
                tempFile = new File(URI.create(fileUrl));
                log.info("访问星空电子仓获取文件流，转换为临时url：{}", fileUrl);
                // The attachment size is the file's length in bytes.
                saveUrlFile2AttachmentAndBind("pur_blueprint_share", pkValue, fileUrl, name, String.valueOf(tempFile.length()), "attachmentpanelap");
                log.info("文件上传服务器并绑定单据成功！pkValue: {} documentName: {} documentIds: {}", pkValue, documentName, documentIds);
            } catch (Exception e) {
                log.error("保存文件出错kd.scm.pur.common.blueprintshare.support.PurBluePrintAttachmentSupport.getAttachmentAndBind：" + e.getMessage());
                failure = e;
            } finally {
                // Runs whether or not binding succeeded; by then the content has already been
                // copied into the temp file cache.
                if (tempFile != null) {
                    tempFile.delete();
                }
                if (is != null) {
                    is.close();
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
    /**
     * 将url资源添加到附件并绑定到单据数据行上
     *
     * @param entity      单据标识
     * @param pk          单据主键
     * @param fileUrl     附件资源url
     * @param fileName    附件资源名
     * @param fileSize    附件资源大小(字节 B)
     * @param attachKey   附件容器标识
     * @throws Exception  如果发生错误，则抛出异常
     */
    public void saveUrlFile2AttachmentAndBind(String entity, Object pk, String fileUrl, String fileName,
                                              String fileSize, String attachKey) throws Exception {
        // Builds one attachment map with name, size, lastModified and url entries and binds it to
        // the given record and container. HTTP URLs get a 3000 ms connect timeout and a browser
        // User-Agent. Other URLs, such as the file: URLs from getAttachmentAndBind, are read with
        // openStream.
        List<Map<String, Object>> attachments = new ArrayList<>();
        Map<String, Object> attachItem = new HashMap<>();
        attachItem.put("name", fileName);

        // 获取附件资源流
        InputStream inputStream = null;
        URLConnection conn = null;
        String tempUrl = null;
        try {
            URL url = new URL(fileUrl);
            conn = url.openConnection();
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection)conn;
                httpConn.setConnectTimeout(3000);
                httpConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                inputStream = httpConn.getInputStream();
            } else {
                inputStream = url.openStream();
            }
            // The size is taken as given by the caller and is not measured here.
            attachItem.put("size", fileSize);
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // HTTP sources are cached with saveAsFullUrl, all others with saveAsUrl; either way
            // the returned key is later used to move the content and to read it again.
            if (conn instanceof HttpURLConnection) {
                tempUrl = cache.saveAsFullUrl((String)attachItem.get("name"), inputStream, 600);
            } else {
                tempUrl = cache.saveAsUrl((String)attachItem.get("name"), inputStream, 600);
            }
        } finally {
            // Only the stream is closed here; errors from opening the URL or from caching
            // propagate to the caller, and nothing is bound.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error("文件流关闭失败" + e.getMessage());
            }
        }


        log.info("将文件流存入临时文件缓存成功。");
        attachItem.put("lastModified", System.currentTimeMillis());

        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entity);
        String appId = dataEntityType.getAppId();
        // The returned file-service URL becomes the attachment's url entry further down.
        String actUrl = AttachmentServiceHelper.saveTempToFileService(tempUrl, appId, entity, pk, (String)attachItem.get("name"));
        log.info("附件上传文件服务器成功。");

        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // The cached content is read a second time and uploaded to the attachment file service.
        // Its path combines the tenant, the account, a random UUID with its dashes removed, and
        // the file name.
        InputStream in = cache.getInputStream(tempUrl);
        RequestContext requestContext = RequestContext.get();
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), uuid, fileName);
        FileItem fileItem = new FileItem(fileName, pathParam, in);
        FileService service = FileServiceFactory.getAttachmentFileService();
        service.upload(fileItem);

        attachItem.put("url", actUrl);
        attachments.add(attachItem);
        AttachmentServiceHelper.upload(entity, pk, attachKey, attachments);
        log.info("单据绑定附件成功。");
    }
    /**
     * 将文件流保存到临时文件并返回URL形式的文件路径
     *
     * @param inputStream 文件输入流
     * @param fileName    文件名（包含扩展名）
     * @return 临时文件的URL路径
     * @throws Exception  如果发生错误，则抛出异常
     */
    public String saveInputStreamToTempFile(InputStream inputStream, String fileName) throws Exception {
        // The temp file name comes from the current time in milliseconds plus ".tmp", and the
        // given file name is not part of it. Bytes are copied in 1024-byte chunks until read
        // returns -1. The caller must close the input stream and delete the file, and the result
        // is the file's file: URL.
        String tempFileName = "tempfile_" + System.currentTimeMillis();
        File tempFile = File.createTempFile(tempFileName, ".tmp");

        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[1024];

            int bytesRead;
            while((bytesRead = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }

        return tempFile.toURI().toURL().toString();
    }
}
