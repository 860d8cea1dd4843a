package kd.scm.common.k3cloud.util;

import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.cache.AppCache;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: logs in to the
 * PLM server and keeps its session cookie in app cache "XKCookival" under "XKCookie".
 */
public class InvokeHelper {
    public static final String LOGIN_PATH = "login";

    /** False when the server refuses the data center, user or password (any status but 200). */
    public static boolean Login(String dataCenter, String user, String password, int lcid, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + LOGIN_PATH).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setDoOutput(true);
        JSONObject body = new JSONObject();
        body.put("dataCenter", dataCenter);
        body.put("user", user);
        body.put("password", password);
        body.put("lcid", lcid);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return false;
        }
        List<String> cookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                cookies.addAll(header.getValue());
            }
        }
        AppCache.get("XKCookival").put("XKCookie", String.join("; ", cookies));
        return true;
    }
}
