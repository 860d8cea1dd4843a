package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.scm.common.k3cloud.util.InvokeHelper;

/**
 * Stand-in for the PLM server, which can't be had here: a small working replacement on loopback
 * under the base path "/K3Cloud/". It logs in one account and answers, to a live session only, the
 * documents of the material codes it holds, the row of its warehouse, and the warehouse's
 * downloads.
 */
public class PlmServer {
    private static final String BASE = "/K3Cloud/";
    private static final String DOCUMENTS = "Kingdee.K3.PLM.WebApi.ServiceFacade.ServicesStub.DocumentBusniessService.GetDocInfoByErpMatCode.common.kdsvc";
    private static final String BILL_QUERY = "Kingdee.BOS.WebApi.ServicesStub.DynamicFormService.ExecuteBillQuery.common.kdsvc";
    private static final String WAREHOUSE = "/PLMWarehouse";
    private static final Pattern SESSION = Pattern.compile("(?i)kdservice-?sessionid=([^;&]+)");

    private final String dataCenter;
    private final String user;
    private final String password;
    private final Map<String, List<JSONObject>> documents = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> sessions = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private HttpServer server;

    public PlmServer(String dataCenter, String user, String password) {
        this.dataCenter = dataCenter;
        this.user = user;
        this.password = password;
    }

    /** Adds a document of a material and answers its file id. */
    public synchronized String addDocument(String materialCode, String name, String version, byte[] bytes) {
        String fileId = UUID.randomUUID().toString();
        JSONObject document = new JSONObject();
        document.put("fileId", fileId);
        document.put("code", "DOC-" + (files.size() + 1));
        document.put("name", name);
        document.put("verNO", version);
        document.put("fileSize", bytes.length);
        document.put("categoryName", "Drawing");
        document.put("creatorName", user);
        document.put("createDate", new Date());
        document.put("modifyDate", new Date());
        documents.computeIfAbsent(materialCode, code -> new ArrayList<>()).add(document);
        files.put(fileId, bytes);
        return fileId;
    }

    /** Starts on a free loopback port and answers it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE + InvokeHelper.LOGIN_PATH, this::login);
        server.createContext(BASE + DOCUMENTS, this::documents);
        server.createContext(BASE + BILL_QUERY, this::billQuery);
        server.createContext(WAREHOUSE + "/Download", this::download);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 200 with the session cookie when the account is accepted, 401 when refused. */
    private void login(HttpExchange exchange) throws IOException {
        JSONObject body = JSON.parseObject(exchange.getRequestBody(), JSONObject.class);
        boolean valid = dataCenter.equals(body.getString("dataCenter")) && user.equals(body.getString("user"))
                && password.equals(body.getString("password"));
        if (valid) {
            String sessionId = UUID.randomUUID().toString();
            sessions.add(sessionId);
            exchange.getResponseHeaders().add("Set-Cookie", "kdservice-sessionid=" + sessionId + "; path=/");
        }
        send(exchange, valid ? 200 : 401, new byte[0]);
    }

    private synchronized void documents(HttpExchange exchange) throws IOException {
        if (!live(exchange.getRequestHeaders().getFirst("Cookie"))) {
            send(exchange, 401, new byte[0]);
            return;
        }
        JSONObject body = JSON.parseObject(exchange.getRequestBody(), JSONObject.class);
        Map<String, List<JSONObject>> answer = new LinkedHashMap<>();
        for (String code : body.getJSONArray("erpMatCodes").toJavaList(String.class)) {
            if (documents.containsKey(code)) {
                answer.put(code, documents.get(code));
            }
        }
        send(exchange, 200, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** One row of FIsMain, FInnerUrl, FOuterUrl, the URL built from the request's Host. */
    private void billQuery(HttpExchange exchange) throws IOException {
        if (!live(exchange.getRequestHeaders().getFirst("Cookie"))) {
            send(exchange, 401, new byte[0]);
            return;
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + WAREHOUSE;
        send(exchange, 200, JSON.toJSONString(new Object[]{new Object[]{true, url, url}}).getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes of the document whose id is base64 in header FileID, for a live session in CTX. */
    private void download(HttpExchange exchange) throws IOException {
        Base64.Decoder decoder = Base64.getDecoder();
        String ctx = exchange.getRequestHeaders().getFirst("CTX");
        String fileId = exchange.getRequestHeaders().getFirst("FileID");
        if (ctx == null || !live(new String(decoder.decode(ctx), StandardCharsets.UTF_8))) {
            send(exchange, 401, new byte[0]);
            return;
        }
        byte[] bytes = fileId == null ? null : files.get(new String(decoder.decode(fileId), StandardCharsets.UTF_8));
        send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
    }

    private boolean live(String text) {
        Matcher matcher = SESSION.matcher(text == null ? "" : text);
        return matcher.find() && sessions.contains(matcher.group(1));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
