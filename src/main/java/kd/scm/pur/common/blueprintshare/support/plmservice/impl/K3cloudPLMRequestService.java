/*
 * Talks to a K3Cloud PLM system over its web API to fetch document records and download files.
 * Connection data comes from the default integration connector: login() builds the server URLs,
 * stores them in the shared cache, then logs in. The document lookup always logs in first, while
 * the download logs in only when a cached URL or the cookie is missing. The warehouse download
 * address is read from the local pur_plmpath record. When that record is absent, or when a
 * download fails, the address is queried from the web API and written back to the record.
 */
package kd.scm.pur.common.blueprintshare.support.plmservice.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.k3cloud.util.InvokeHelper;
import kd.scm.common.systemjoint.SystemJointChannelHelper;
import kd.scm.pur.common.blueprintshare.po.DocumentMessageRes;
import kd.scm.pur.common.blueprintshare.support.plmservice.AbstractPLMRequestService;

public class K3cloudPLMRequestService extends AbstractPLMRequestService {

    /**
     * 根据物料编码列表拉取文档信息
     */
    @Override
    public Map<String, List<DocumentMessageRes>> getDocumentMessageRes(Set<String> erpMatCodes) throws Exception {
        // Null or empty input returns an immutable empty map without logging in or sending any
        // request.
        if (erpMatCodes == null || erpMatCodes.isEmpty()) {
            return Collections.emptyMap();
        }
        login();
        String url = XKCookival.get(K3_URL, String.class);
        String requestParam = buildDocumentMessageRequestParam(erpMatCodes);
        log.info("获取文档信息开始请求接口，请求url:{}，requestParam:{}", url, requestParam);
        String documentMessageJSON = blueprintHttpRequestExecutor.doHttpRequest(url, documentMessageRequestPath, requestParam);
        log.info("获取文档信息开始请求接口，返回响应值:{}", documentMessageJSON);
        // Only parsing is guarded: a response that is not a map of document lists is logged and
        // yields an empty mutable map, while failures of login or of the HTTP call itself
        // propagate.
        try {
            return JSON.parseObject(documentMessageJSON,
                    new TypeReference<Map<String, List<DocumentMessageRes>>>() {}.getType(), Feature.AllowISO8601DateFormat);
        } catch (Exception e) {
            log.error(e.getMessage());
            return new HashMap<>();
        }
    }

    /**
     * 根据文件id获取文件流
     */
    @Override
    public InputStream getFileInputStream(String fileId) throws Exception {
        log.info("kd.scm.pur.common.blueprintshare.support.plmservice.impl.K3cloudPLMRequestService.getFileInputStream 获取文件流，文件id ：{}", fileId);
        String url = XKCookival.get(K3_URL, String.class);
        String urlNotPort = XKCookival.get(K3_URL_NOT_PORT, String.class);
        String xkCookie = XKCookival.get("XKCookie", String.class);
        // Any one blank value triggers a full login. login() itself writes only the two URL keys,
        // so the cookie is read again from whatever the cache holds afterwards.
        if (StringUtils.isBlank(url) || StringUtils.isBlank(urlNotPort) || StringUtils.isBlank(xkCookie)) {
            login();
            // 登录后重新读取缓存中的连接信息
            url = XKCookival.get(K3_URL, String.class);
            urlNotPort = XKCookival.get(K3_URL_NOT_PORT, String.class);
            xkCookie = XKCookival.get("XKCookie", String.class);
        }

        // The stored address lives in a pur_plmpath record whose billno is the constant
        // K3_WAREHOUSE_PATH. pathObj is kept so that a later web API lookup updates this record
        // instead of adding another.
        DynamicObject pathObj = BusinessDataServiceHelper.loadSingle("pur_plmpath", "path,billno", new QFilter[] {new QFilter("billno", "=", K3_WAREHOUSE_PATH)});

        String plmPath = null;
        if (pathObj != null) {
            plmPath = pathObj.getString("path");
            log.info("星空物理电子仓地址：{}", plmPath);
        }
        if (StringUtils.isBlank(plmPath)) {
            plmPath = queryPlmPathFormK3cloudWebApi(url, pathObj);
        }
        String plmUrl = plmPath + "/Download";
        String base64FileId = Base64.getEncoder().encodeToString(fileId.getBytes(StandardCharsets.UTF_8));
        String sessionId = extractSessionId(xkCookie);
        // The context is LoginUrl=<no-port URL, lowercased>&KDServiceSessionId=<session id from
        // the cookie>, and it is Base64 encoded just like the file id.
        String warehouseCtx = String.format("LoginUrl=%s&KDServiceSessionId=%s", urlNotPort.toLowerCase(), sessionId);
        String base64ctx = Base64.getEncoder().encodeToString(warehouseCtx.getBytes(StandardCharsets.UTF_8));
        // 生成一个UUID字符串作为token
        UUID  token = UUID.randomUUID();
        log.info("执行访问电子仓，获取文件流，plmUrl:{}, fileId:{}, base64FileId:{}, token:{}",
                plmUrl, fileId, base64FileId, token);
        // On any failure the address is fetched again from the web API, which also overwrites the
        // stored record. The download is then retried once against that address plus /Download,
        // with the same encoded id, context and token; a second failure propagates.
        try {
            return blueprintHttpRequestExecutor.doHttpRequestDownloadFile(plmUrl, base64FileId, base64ctx, token.toString(), "pure");
        } catch (Exception e) {
            plmPath = queryPlmPathFormK3cloudWebApi(url, pathObj);
            log.info("重试调用星空webapi获取 电子仓地址：{}", plmPath);
            return blueprintHttpRequestExecutor.doHttpRequestDownloadFile(plmPath + "/Download", base64FileId, base64ctx, token.toString(), "pure");
        }
    }

    /**
     * Returns the text after kdservice-sessionid= up to the next semicolon, or null when the
     * cookie has no such entry; for "a=1; kdservice-sessionid=abc; b=2" it returns "abc".
     */
    private String extractSessionId(String cookieValue) {
        // 正则表达式模式，匹配kdservice-sessionid的值
        Pattern pattern = Pattern.compile("kdservice-sessionid=([^;]+)");
        Matcher matcher = pattern.matcher(cookieValue);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    private String queryPlmPathFormK3cloudWebApi(String url, DynamicObject pathObj) throws Exception {
        String requestParam = buildQueryParam();
        log.info("调用星空webapi获取 电子仓地址，url: {} , executeBillQuery: {} , requestParam: {} ", url, executeBillQuery, requestParam);
        String response = blueprintHttpRequestExecutor.doHttpRequest(url, executeBillQuery, requestParam);
        // The response is read as an array of rows. Index 2 of the first row is the third
        // requested field, FOuterUrl, following the FieldKeys order set in buildQueryParam.
        JSONArray jsonArray = JSON.parseArray(response);
        JSONArray valueArray = jsonArray.getJSONArray(0);
        String plmPath = valueArray.getString(2);
        log.info("调用星空webapi获取 电子仓地址：{}", plmPath);
        // A blank address is rejected here, so an empty path is never persisted or returned to the
        // download.
        if (StringUtils.isBlank(plmPath)) {
            log.error("kd.scm.pur.common.blueprintshare.support.plmservice.impl.K3cloudPLMRequestService.getFileInputStream ：未查询到星空plm电子仓地址。");
            throw new Exception("No electronic PLM warehouse address found, please check the K3cloud PLM configuration.");
        }
        // Persisting the address lets later downloads read it locally and skip this web API call.
        if (pathObj != null) {
            pathObj.set("path", plmPath);
            pathObj.set("billno", K3_WAREHOUSE_PATH);
            SaveServiceHelper.update(pathObj);
        } else {
            DynamicObject path = BusinessDataServiceHelper.newDynamicObject("pur_plmpath");
            path.set("path", plmPath);
            path.set("billno", K3_WAREHOUSE_PATH);
            SaveServiceHelper.save(new DynamicObject[]{path});
        }
        return plmPath;
    }

    private void login() throws Exception {
        DynamicObject defaultJointChannelData = SystemJointChannelHelper.getDefaultJointChannelData();
        //获取默认集成云连接器数据
        DynamicObject iscLinkData = SystemJointChannelHelper.getJointDataIscLink(defaultJointChannelData);
        if (iscLinkData == null) {
            throw new KDException(new ErrorCode("", ResManager.loadKDString("无有效集成云连接器数据，无法执行集成云请求。", "IerpIscK3CloudSend_0", "scm-common", new Object[0])), new Object[0]);
        }
        //获取远程地址
        String ip = String.valueOf(iscLinkData.get("server_ip"));
        String protocal = String.valueOf(iscLinkData.get("http_protocal"));
        String data_center = String.valueOf(iscLinkData.get("data_center"));
        String user = String.valueOf(iscLinkData.get("user"));
        String password = String.valueOf(iscLinkData.get("newpwd"));
        String port = String.valueOf(iscLinkData.get("server_port"));
        // The port URL with a trailing slash serves web API calls, and the no-port form serves the
        // download context. Both are cached before the login attempt, so they are updated even
        // when login then fails.
        String url = protocal + "://" + ip + ":" + port + "/K3Cloud/";
        XKCookival.put(K3_URL, url);
        XKCookival.put(K3_URL_NOT_PORT, protocal + "://" + ip +  "/K3Cloud");
        log.info("data_center:{},  user:{},  url:{}", data_center, user, url);
        boolean success = InvokeHelper.Login(data_center, user, password, 2052, url);
        if (!success) {
            throw new Exception("login k3cloud fail.");
        }
    }

    /**
     * Asks the bill query for PLM_STD_WAREHOUSE rows marked main, returning fields in the order
     * FIsMain, FInnerUrl, FOuterUrl, all wrapped under a "data" key.
     */
    private String buildQueryParam() {
        Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>();
        HashMap<String, Object> param = new HashMap<>();
        param.put("FormId",  "PLM_STD_WAREHOUSE");
        param.put("FieldKeys",  "FIsMain,FInnerUrl,FOuterUrl");
        param.put("FilterString",  "FIsMain = 1");
        data.put("data", param);
        return JSON.toJSONString(data);
    }

    /**
     * The body is {"erpMatCodes": [...]}, with the set serialized as a JSON array.
     */
    private String buildDocumentMessageRequestParam(Set<String> erpMatCodes) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("erpMatCodes", erpMatCodes);
        return jsonObject.toJSONString();
    }
}
