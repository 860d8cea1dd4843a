/*
 * Contract for the two HTTP calls that reach the PLM system: a text POST and a file download
 * returned as a stream.
 */
package kd.scm.pur.common.blueprintshare.support.http;

import java.io.InputStream;

public interface IBlueprintHttpRequestService {

    String doHttpRequest(String url, String path, String requestParam) throws Exception;

    InputStream doHttpRequestDownloadFile(String url,String fileId, String base64Ctx, String token,String plmAccessType) throws Exception ;


}
