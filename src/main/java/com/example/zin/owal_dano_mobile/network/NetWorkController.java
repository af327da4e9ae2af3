/*
 * Posts form-encoded parameters to one fixed address and hands the answer back. sendParams builds
 * the body on the calling thread and starts a SendTask, whose doInBackground does the HTTP
 * exchange on a background thread. Its onPostExecute passes url and body to the listener on the
 * main thread. The listener is read only at delivery, so it can be set after sending as long as
 * that happens before the answer arrives.
 */
package com.example.zin.owal_dano_mobile.network;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

// 서버와의 HTTP 통신. 요청은 작업 스레드에서 보내고, 응답 본문은 메인 스레드에서 리스너로 전달
// (실패하면 빈 문자열)
public class NetWorkController {

    public interface NetworkControllerListener {
        void responseComplete(String url, String result);
    }

    private final String url;
    private final URL connectUrl;
    private NetworkControllerListener listener;

    public NetWorkController(String url, Context context) throws MalformedURLException {
        this.url = url;
        // Parsing here makes a malformed address fail when the controller is built, before any
        // request is queued.
        this.connectUrl = new URL(url);
    }

    public void setHttpConnectionListner(NetworkControllerListener listener) {
        this.listener = listener;
    }

    public void sendParams(HashMap<String, String> params) {
        // Keys and values are URL-encoded as UTF-8 and joined with '&': {"ip4":"a b"} gives
        // "ip4=a+b". A HashMap sets no order, so with several parameters their order in the body
        // may vary.
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Each call starts a new task, so one controller can send more than once; every answer
        // goes to the same listener with the same url.
        new SendTask().execute(body.toString());
    }

    public void sendParamAddJson(JSONObject json, String key) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The whole JSON text travels as the value of a single form field named key.
        params.put(key, json.toString());
        sendParams(params);
    }

    private class SendTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... body) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) connectUrl.openConnection();
                // Waits up to 10 seconds to connect and 30 seconds for each read before failing
                // with an exception.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body[0].getBytes("UTF-8"));
                out.close();
                // Any status other than 200, like any exception below, becomes "", so the listener
                // cannot tell a failure from an empty body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                in.close();
                return buffer.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                // Disconnect runs on every path, including the early returns.
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen that has left its activity before the answer came gets no call.
            if (listener instanceof Fragment && ((Fragment) listener).getActivity() == null) {
                return;
            }
            // With no listener set, the answer is dropped.
            if (listener != null) {
                listener.responseComplete(url, result);
            }
        }
    }
}
