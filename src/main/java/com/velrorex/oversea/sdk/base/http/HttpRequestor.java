/*
 * Blocking HTTP helper. doGet and doPost both get their connection from open, which sets the
 * time-outs, and both end in readBody, which reads the whole response as one UTF-8 string and then
 * disconnects. Parameters are encoded once by EMAUtil.buildGetParams: into the URL for GET, or
 * into the body for POST.
 */
package com.velrorex.oversea.sdk.base.http;

import com.velrorex.oversea.sdk.base.EMAUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP(S) requests. A stall surfaces as SocketTimeoutException, which callers report as
 * a time-out.
 */
public class HttpRequestor {
    /**
     * Applies separately to connecting and to each read, 15000 ms each, so a slow server can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    /**
     * GET with the parameters in the query string; returns the body.
     */
    public String doGet(String url, Map<String, String> params) throws IOException {
        String query = EMAUtil.buildGetParams(params);
        // An empty map leaves the URL untouched, with no trailing '?'.
        HttpURLConnection conn = open(query.isEmpty() ? url : url + "?" + query);
        conn.setRequestMethod("GET");
        return readBody(conn);
    }

    /**
     * POST with the parameters as a form body; returns the body.
     */
    public String doPost(String url, Map<String, String> params) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        // The body must be written before readBody runs, because asking for the response code
        // completes the request.
        OutputStream out = conn.getOutputStream();
        try {
            out.write(EMAUtil.buildGetParams(params).getBytes(CHARSET));
        } finally {
            out.close();
        }
        return readBody(conn);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            // For status 400 and up the error stream is read, so callers get the server's error
            // body as a normal return and must check its content. If there is no body at all, an
            // IOException naming the status is thrown.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString(CHARSET);
        } finally {
            // Runs even after a failed read, so the connection is always released.
            conn.disconnect();
        }
    }
}
