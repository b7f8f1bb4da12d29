/*
 * Callers take the one shared instance from obtainInstance and call httpGet or httpPost, which
 * both go through request. request queues the call on a pool of two threads, so at most two run at
 * once and later ones wait. It then posts onResult to the main looper, where the request id lets
 * one receiver tell its calls apart.
 */
package net.taltaria.lottery.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;

import org.apache.http.NameValuePair;

/**
 * Runs HTTP requests off the main thread and hands each answer to its receiver on the main
 * thread. The result code is 10000 plus the HTTP status (10200 for success), or -1 when no
 * answer came.
 */
public class ConnectionHelper {

    public interface RequestReceiver {
        void onResult(int resultCode, int requestId, String rawResponses);
    }

    private static ConnectionHelper instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so concurrent first calls can't create two instances and two pools.
     */
    public static synchronized ConnectionHelper obtainInstance() {
        if (instance == null) instance = new ConnectionHelper();
        return instance;
    }

    public void httpGet(String url, int requestId, RequestReceiver receiver) {
        request(url, requestId, null, receiver);
    }

    public void httpPost(String url, int requestId, List<NameValuePair> nvp, RequestReceiver receiver) {
        // The pairs become the form body through LoginRegisterUtils; a non-null form is what makes
        // request send a POST, otherwise the connection stays a GET.
        request(url, requestId, LoginRegisterUtils.getParametersString(nvp), receiver);
    }

    private void request(final String url, final int requestId, final String form, final RequestReceiver receiver) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // -1 stays only when the failure comes before the status arrives; a failure while
                // reading keeps the status code with a null body.
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (form != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    code = 10000 + conn.getResponseCode();
                    // Only status 200 reads the normal stream. Others, for example 404 giving
                    // 10404, read the error stream, which may be null and then leaves body null.
                    InputStream in = code == 10200 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) body = read(in);
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final int resultCode = code;
                final String rawResponses = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null receiver the answer is dropped.
                        if (receiver != null) receiver.onResult(resultCode, requestId, rawResponses);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        in.close();
        // The whole body is buffered before decoding, so UTF-8 characters split across reads
        // decode correctly.
        return bytes.toString("UTF-8");
    }
}
