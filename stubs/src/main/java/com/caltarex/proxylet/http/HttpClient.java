// Stand-in for the proxylet HTTP client: one request to one URL over java.net.HttpURLConnection.
// A non-200 answer is reported by getStatus and getReason, not thrown.
package com.caltarex.proxylet.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    private final String url;
    private int status;
    private String reason;
    private byte[] response;

    HttpClient(String url) {
        this.url = url;
    }

    public void doGET() throws IOException {
        send("GET", null, null);
    }

    public void doPOST(String contentType, byte[] body) throws IOException {
        send("POST", contentType, body);
    }

    private void send(String method, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        status = c.getResponseCode();
        reason = c.getResponseMessage();
        InputStream is = status < 400 ? c.getInputStream() : c.getErrorStream();
        response = is == null ? new byte[0] : is.readAllBytes();
        c.disconnect();
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public byte[] getResponse() {
        return response;
    }
}
