/*
 * Sends HTTP requests to the SDK's servers, either asynchronously with JSON bodies or
 * synchronously with form-style parameters. `postJSON` runs on a fixed pool of ten threads and
 * reads a JSON reply with `code` and `msg` fields. It hands the outcome to a `RequestCallback` on
 * the main thread through `mainHandler`. `httpGet` and `httpPost` block the caller, add SDK
 * identity headers through `setHttpUrlConnection`, and build parameters with `getParamString`.
 * They return the raw response text from `readResponseContent`. Every connection is wrapped by
 * Firebase performance instrumentation and disconnected in a finally block.
 */
package com.u8.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.u8.sdk.U8SDK;
import com.u8.sdk.logic.Constants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class U8HttpUtils {
    public static String TAG = "U8-HttpsRequest";
    /**
     * Passed to `onFail` for transport errors, non-200 responses and parse failures; a server code
     * other than 0 is passed to `onFail` unchanged.
     */
    public static final int CODE_FAIL = -1;
    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * Uses ten core and ten maximum threads with an unbounded queue, so extra requests wait
     * instead of being rejected. The handler only logs if the pool refuses a task, for example
     * after shutdown.
     */
    static ThreadPoolExecutor
            sThreadPoolExecutor = new ThreadPoolExecutor(10, 10, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Log.w(TAG, "reject runnable " + r);
        }
    });
    // 获取主线程的handler
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Post Json
     */
    public static synchronized void postJSON(final String serverURL, final String json,
                            final RequestCallback requestCallback) {

        // `synchronized` covers only logging and queueing; the request runs later on a pool
        // thread, so several posts can be in flight at once.
        Log.d(TAG,"doHttpsPost serverURL : "+serverURL);
        Log.d(TAG,"doHttpsPost json : "+json);
        sThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                BufferedReader reader = null;
                HttpURLConnection httpUrlConnection = null;
                StringBuilder sb = new StringBuilder();
                try {
                    url = new URL(serverURL);
                    // The Firebase wrapper records timing for the request but still returns an
                    // `HttpURLConnection`.
                    httpUrlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpUrlConnection.setRequestMethod(POST);
                    // Connect and read each time out after 8 seconds; a timeout throws and is
                    // reported as "Exception".
                    httpUrlConnection.setConnectTimeout(8 * 1000);
                    httpUrlConnection.setReadTimeout(8 * 1000);
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setUseCaches(false);
                    httpUrlConnection.setInstanceFollowRedirects(true);

                    httpUrlConnection.setRequestProperty("Content-Type",
                            "application/json");

                    DataOutputStream out = new DataOutputStream(
                            httpUrlConnection.getOutputStream());
                    // `getBytes()` uses the platform default charset, which is UTF-8 on Android.
                    out.write(json.getBytes());
                    out.flush();
                    out.close();
                    // Only status 200 is read. Any other status, including other 2xx codes,
                    // reports "SERVER_ERROR" without reading the body.
                    if (httpUrlConnection.getResponseCode() == 200) {
                        String temp = null;
                        InputStream inputStream = httpUrlConnection.getInputStream();
                        // Lines are joined without separators, which leaves JSON content intact.
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((temp = reader.readLine()) != null) {
                            sb.append(temp);
                        }
                        Log.d(TAG, "doHttpsPost: "+sb.toString());

                        JSONObject msgData = new JSONObject(sb.toString());

                        // The reply must hold `code` and `msg`. `code` is read as a string and
                        // parsed, so both "0" and 0 work. A missing field or a non-number throws
                        // into the catch and is reported as "Exception".
                        int retCode = Integer.parseInt(msgData.getString("code"));
                        // `msg` is URL-decoded as gb2312; `urlDecode` gives an empty string if
                        // that charset is unsupported.
                        String msg = urlDecode(msgData.getString("msg"), "gb2312");
                        Log.d(TAG, "msg: " + msg);
                        // Code 0 reaches `onSuccess` with the decoded `msg` and the full body
                        // text; any other code reaches `onFail`.
                        callBackforMain(requestCallback, retCode, msg, sb.toString());

                    } else {
                        callBackforMain(requestCallback, CODE_FAIL, "SERVER_ERROR", null);
                    }
                } catch (Exception e) {
                    // Any failure inside the try, including a malformed reply, ends here with code
                    // -1.
                    callBackforMain(requestCallback, CODE_FAIL, "Exception", null);
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            // This runs after an outcome has already been posted, so a close
                            // failure adds one more `onFail` call.
                            callBackforMain(requestCallback, CODE_FAIL, "SERVER_ERROR", null);
                            e.printStackTrace();
                        }
                    }
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Posts to the main looper, so callbacks always run on the UI thread. `ret` 0 calls
     * `onSuccess` with `msg` and `data`; anything else calls `onFail`. `requestCallback` is used
     * without a null check.
     */
    private static void callBackforMain(final RequestCallback requestCallback, final int ret, final String msg, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ret == 0) {
                    requestCallback.onSuccess(msg, data);
                } else {
                    requestCallback.onFail(ret, msg);
                }
            }
        });
    }

    public interface RequestCallback {
        void onSuccess(String msg, Object data);

        void onFail(int code, String msg);
    }

    /**
     * `URLDecoder` turns '+' into spaces and throws `IllegalArgumentException` on a bad '%'
     * escape; only `UnsupportedEncodingException` is caught here.
     */
    private static String urlDecode(String string, String charset) {
        try {
            return URLDecoder.decode(string, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Get请求
     *
     * @param urlString          请求的url字符串
     * @param requestPropertyMap 拼接到url上的请求参数
     * @return 返回的数据字符串
     */
    public static String httpGet(String urlString, Map<String, String> requestPropertyMap) throws Exception {
        // Blocks the calling thread for the whole request, so it cannot run on Android's main
        // thread, where network access throws.
        Log.d("U8SDK", "get net start");
        //如果有get请求参数，则将其转换成字符串拼接到url上
        String paramString = getParamString(requestPropertyMap);
        // '?' is always appended. For example, path "/x" with {a=1} gives "/x?a=1", while an empty
        // map leaves a trailing "?".
        urlString = urlString + "?" + paramString;
        Log.d("U8SDK", "urlStr=" + urlString);
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL(urlString);
            httpUrlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            //设置HTTP 连接配置
            setHttpUrlConnection(httpUrlConnection, GET);
            //连接
            httpUrlConnection.connect();
            //获得返回的输入流
            InputStream in = httpUrlConnection.getInputStream();
            //将输入流转成String
            return readResponseContent(in);
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * POST请求
     *
     * @param urlString          请求的url字符串
     * @param requestPropertyMap 写入请求体的请求参数
     * @return 返回的数据字符串
     */
    public static String httpPost(String urlString, Map<String, String> requestPropertyMap) throws Exception {
        // Writes the encoded parameters as the request body and returns the response text. A
        // status of 400 or more makes `getInputStream` throw `IOException` to the caller.
        HttpURLConnection httpUrlConnection = null;
        PrintWriter pw = null;
        try {
            URL url = new URL(urlString);
            //将请求参数拼接成URL后面需要的字符串形式
            String paramString = getParamString(requestPropertyMap);
            httpUrlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            //HTTP HEADER
            setHttpUrlConnection(httpUrlConnection, POST);
            //连结
            httpUrlConnection.connect();
            // The body is written after `connect` and before the response is read;
            // `setHttpUrlConnection` already enabled output for POST.
            pw = new PrintWriter(httpUrlConnection.getOutputStream());
            //在流中写入POST数据字符串
            pw.print(paramString);
            //刷新流
            pw.flush();
            return readResponseContent(httpUrlConnection.getInputStream());
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * 设置HttpUrlConnection的参数
     *
     * @param httpUrlConnection HttpUrlConnection的对象
     * @param method            请求方法
     */

    private static void setHttpUrlConnection(HttpURLConnection httpUrlConnection, String method) throws ProtocolException {

        // Must run before `connect`, because method and headers cannot change once the connection
        // is open.
        httpUrlConnection.setRequestMethod(method);
        //请求编码
        httpUrlConnection.setRequestProperty("content-encoding", "utf8");
        //数据格式json
        httpUrlConnection.setRequestProperty("accept", "application/json");
        httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
        //中文
        httpUrlConnection.setRequestProperty("Accept-Language", "zh-CN");
        httpUrlConnection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
        httpUrlConnection.setRequestProperty("Proxy-Connection", "Keep-Alive");
        // 设置请求头字段
        httpUrlConnection.setRequestProperty("Y-U8-APP",
                String.valueOf(U8SDK.getInstance().getAppID()));
        httpUrlConnection.setRequestProperty("Y-U8-CHID",
                String.valueOf(U8SDK.getInstance().getCurrChannel()));
        httpUrlConnection.setRequestProperty("Y-U8-VER",
                Constants.SDK_VERSION);
        httpUrlConnection.setRequestProperty("Y-U8-UID",
                StoreUtils.getString(U8SDK.getInstance().getApplication(), "uid"));
        httpUrlConnection.setRequestProperty("Y-OS", "1");

        System.out.println(httpUrlConnection.getRequestMethod());
        // Only POST enables output, so a GET never sends a body.
        if (method != null && POST.equals(method)) {
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
        }

    }

    /**
     * 给定参数map，返回URL后面拼接的参数字符串
     *
     * @param paramsMap 参数map
     * @return URL后面拼接的参数字符串
     */
    private static String getParamString(Map<String, String> paramsMap) {
        // A null or empty map gives "", and this return also keeps `deleteCharAt(0)` from running
        // on an empty builder.
        if (paramsMap == null || paramsMap.isEmpty()) return "";
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : paramsMap.keySet()) {
            try {
                // Only values are URL-encoded; keys go in raw, in the map's iteration order. For
                // example, {a="1 b", c="x"} gives "a=1+b&c=x". A null value makes `URLEncoder`
                // throw.
                stringBuilder.append("&").append(key).append("=").append(URLEncoder.encode(paramsMap.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        //删除第一个&，前面拼接的有一个&多余了
        // deleteCharAt(0) removes the leading "&" added before the first pair.
        return stringBuilder.deleteCharAt(0).toString();
    }

    /**
     * 返回输入流中的字符串
     *
     * @param inputstream 输入流
     * @return 输入流中的字符串
     */
    private static String readResponseContent(InputStream inputstream)
            throws IOException {
        // Reads 1024-char chunks in the platform default charset until `read` returns -1; both the
        // stream and the reader are closed in finally.
        StringBuilder str = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(inputstream);
            char[] tempbuf = new char[1024];
            int i;
            while ((i = reader.read(tempbuf)) > 0) {
                str.append(new String(tempbuf, 0, i));
            }
        } finally {
            if (inputstream != null) {
                inputstream.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
        return str.toString();
    }
}
