/*
 * Contract for a PLM source: fetch document records for a set of material codes, grouped in a map,
 * and open one stored file's stream by its id.
 */
package kd.scm.pur.common.blueprintshare.support.plmservice;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.scm.pur.common.blueprintshare.po.DocumentMessageRes;

public interface IPLMRequestService {

    /**
     * 根据物料编码列表拉取文档信息
     */
    Map<String, List<DocumentMessageRes>> getDocumentMessageRes(Set<String> erpMatCodes) throws Exception;


    /**
     * 根据文件id获取文件流
     */
    InputStream getFileInputStream(String fileId) throws Exception;
}
