/*
 * Sends the HTTP calls used for the K3cloud PLM lookup. doHttpRequest posts a UTF-8 JSON body over
 * HttpURLConnection and returns the response as one string. doHttpRequestDownloadFile posts
 * through Apache HttpClient with file and context headers and returns the file body. The JSON path
 * sends a Cookie header taken from the "XKCookival" application cache under "XKCookie"; this class
 * only reads that value. sendPostRequest runs createConnection, writeRequestBody and readResponse
 * in that order, because method and headers must be set before the body is written and the
 * response is read.
 */
package kd.scm.pur.common.blueprintshare.support.http.impl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pur.common.blueprintshare.support.http.IBlueprintHttpRequestService;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 星空模式，直接请求接口查询
 */
public class BlueprintK3cloudHttpRequestExecutor implements IBlueprintHttpRequestService {

    private static final IAppCache XKCookival = AppCache.get("XKCookival");
    private static final Log log = LogFactory.getLog(BlueprintK3cloudHttpRequestExecutor.class);

    @Override
    public String doHttpRequest(String url, String path, String requestParam) throws Exception {
        // url and path are joined with no separator, so one of them must carry the slash between
        // them.
        String response = sendPostRequest(url + path, requestParam);
        log.info("响应内容:" + response);
        return response;
    }

    /**
     * A new HttpClient is created and closed on every call, and the request is a POST with no
     * body.
     */
    @Override
    public InputStream doHttpRequestDownloadFile(String url, String fileId, String base64Ctx, String token, String plmAccessType) throws Exception {
        // Set timeout settings for the HTTP client
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(10000)
                .setConnectTimeout(5000)
                .build();

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setConfig(requestConfig);

            // The file id, context, token and access type travel only as headers.
            httpPost.setHeader("FileID", fileId);
            httpPost.setHeader("CTX", base64Ctx);
            httpPost.setHeader("token", token);
            httpPost.setHeader("PLM_ACCESS_TYPE", plmAccessType);

            // Execute the HTTP request and auto-close resources using try-with-resources
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        // The body is copied into memory before the response and client are
                        // closed, so the returned stream stays readable afterwards; the whole file
                        // is held in memory.
                        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                            entity.writeTo(buffer);
                            return new ByteArrayInputStream(buffer.toByteArray());
                        }
                    } else {
                        // A 200 answer without an entity is treated as a failure, just like a
                        // non-200 code.
                        String message = "Failed to download file , HttpEntity is null: HTTP error code: " + statusCode;
                        log.error(message);
                        throw new Exception(message);
                    }
                } else {
                    String message = "Failed to download file: HTTP error code: " + statusCode;
                    log.error(message);
                    throw new Exception(message);
                }
            }

        }

    }


    /**
     * disconnect in finally releases the connection whether the write or the read fails.
     */
    private String sendPostRequest(String urlString, String requestParam) throws Exception {
        HttpURLConnection connection = null;
        try {
            connection = createConnection(urlString);
            writeRequestBody(connection, requestParam);
            return readResponse(connection);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection createConnection(String urlString) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String sessionId = XKCookival.get("XKCookie", String.class);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Cookie", sessionId);
        // setDoOutput(true) is required before getOutputStream can be called in writeRequestBody.
        connection.setDoOutput(true);
        return connection;
    }

    private void writeRequestBody(HttpURLConnection connection, String requestParam) throws Exception {
        // Closing the stream ends the body. A null requestParam throws at getBytes before anything
        // is written.
        try (OutputStream os = connection.getOutputStream()) {
            byte[] input = requestParam.getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);
        }
    }

    private String readResponse(HttpURLConnection connection) throws Exception {
        // getResponseCode sends the request and waits for the status, and any code other than 200
        // becomes an exception carrying the server's status message.
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new Exception("Request failed, response code：" + responseCode + " Exception：" + responseMessage);
        }

        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is trimmed and the lines are joined with no separator, so a body of
                // "{", "  \"a\": 1" and "}" comes back as {"a": 1}.
                response.append(line.trim());
            }
            return response.toString();
        }
    }
}
