/*
 * Sends the HTTP requests used by BaseService through one shared Apache HttpClient and returns
 * each reply as a ResponseResult, holding the status code as a string and the body decoded as
 * UTF-8. Each public entry starts a private overload at retryCount 0. A connect timeout, socket
 * timeout or refused host connection is caught and handed to a retry helper, which calls the
 * overload again with the count raised, or returns null once the limit is hit. Every request
 * carries a Bearer Authorization header and a User-Agent built from the app version, device model,
 * OS release, locale and a device-derived UUID, all read through LWAuthManager, whose context and
 * auth info must therefore be set.
 */
package com.selrovel.opensdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selrovel.opensdk.auth.AbstractLWAuthInfo;
import com.selrovel.opensdk.auth.LWAuthManager;
import com.selrovel.opensdk.model.ResponseResult;
import com.selrovel.opensdk.utils.GMStringUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    /**
     * Reassigned on every request, these hold only the most recent request built and, for POSTs,
     * the most recent reply.
     */
    private HttpGet get;
    private HttpPost post;
    /**
     * Built once in the constructor and shared by all requests, with connections pooled through
     * ThreadSafeClientConnManager.
     */
    private HttpClient client;
    private HttpResponse response;
    private static final int REQUEST_TIMEOUT = 60 * 1000;// 请求超时时间
    private static final int SO_TIMEOUT = 60 * 1000; // 等待数据超时时间

    /**
     * Limit on attempts including the first: the retry helpers resend only while retryCount + 1 <
     * 2, so each request is tried at most twice.
     */
    private final int TIMEOUT_REFRESH_TIME = 2;//超时重发次数

    public HttpClientUtil() {
        client = getNewHttpClient();

    }

    //<<<<<-------------------------------------公共方法入口--------------------------------------------->>>>>>

    public ResponseResult uploadImage(String url, byte[] file, String filename) throws IOException {
        // The public entries start the count at 0, so the private overloads know how many resends
        // remain.
        return uploadImage(url, file, filename, 0);
    }

    public ResponseResult sendPost(String url, Map<String, String> params) throws IOException {
        return sendPost(url, params, 0);
    }

    public ResponseResult sendGet(String url, Map<String, String> params) throws IOException {
        return sendGet(url, params, 0);
    }


    //<<<<<-------------------------------------处理方法--------------------------------------------->>>>>>


    private ResponseResult uploadImage(String url, byte[] file, String filename,int retryCount) throws IOException {
        post = new HttpPost(url);
        post.setEntity(new ByteArrayEntity(file));
        post.setHeaders(buildHTTPHeader());

        // now is read once, so the signature input and the t part carry the same value.
        long now = System.currentTimeMillis();
        LWAuthManager lwAuthManager = LWAuthManager.getInstance();
        AbstractLWAuthInfo authInfo = lwAuthManager.getAuthInfo();

        MultipartEntity entity = new MultipartEntity();
        // The part is always labelled image/jpeg whatever the bytes hold, and filename is sent as
        // given.
        entity.addPart("file", new ByteArrayBody(file, "image/jpeg", filename));

        // Signs over client id, secret, access token, the full url and the timestamp, with null as
        // the last argument; the secret itself is not added as a part.
        String sign = GMStringUtil.appSign(authInfo.getClientID(), authInfo.getClientSecret(),authInfo.getAccessToken(), url, now, null);
        entity.addPart("sign", new StringBody(sign, Charset.forName("UTF-8")));
        entity.addPart("client_id", new StringBody(lwAuthManager.getAuthInfo().getClientID(), Charset.forName("UTF-8")));
        entity.addPart("v", new StringBody("1.1", Charset.forName("UTF-8")));
        entity.addPart("t", new StringBody(String.valueOf(now), Charset.forName("UTF-8")));
        // This multipart entity replaces the ByteArrayEntity set earlier, so the body sent is the
        // multipart form.
        post.setEntity(entity);

        try {
            // Only these three exceptions lead to a retry; any other IOException propagates to the
            // caller.
            response = client.execute(post);
        }catch (ConnectTimeoutException e){
            e.printStackTrace();
            return retryUploadImage(url, file, filename,retryCount);
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            return retryUploadImage(url, file, filename,retryCount);
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            return retryUploadImage(url, file, filename,retryCount);
        }

        // Any status code is returned, not only 200; BaseService decides what counts as a failure.
        int statusCode = response.getStatusLine().getStatusCode();
        String result = EntityUtils.toString(response.getEntity(), "UTF-8");

        ResponseResult result1 = new ResponseResult();
        result1.setCode(String.valueOf(statusCode));
        result1.setValue(result);
        return result1;
    }

    private ResponseResult sendPost(String url, Map<String, String> params,int retryCount) throws IOException {
        // The map from buildAuthPostParams is what gets sent, not params. A retry passes the
        // original params, so the map is rebuilt on each attempt.
        Map<String, String> map = GMStringUtil.buildAuthPostParams(url, params);
        post = new HttpPost(url);

        // With a null or empty map, no entity is set and the POST goes out without a body.
        if (map != null && map.size() > 0) {
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            for (Map.Entry<String, String> item : map.entrySet()) {
                // Entries with null values are dropped rather than sent as empty fields.
                if (item.getValue() == null) {
                    continue;
                }
                BasicNameValuePair pair = new BasicNameValuePair(item.getKey(), item.getValue());
                parameters.add(pair);
            }
            HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
            post.setEntity(entity);
        }

        post.setHeaders(buildHTTPHeader());
        try {
            response = client.execute(post);
        }catch (ConnectTimeoutException e){
            e.printStackTrace();
           return retrySendPost(url, params, retryCount,e);
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            return retrySendPost(url, params, retryCount,e);
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            return retrySendPost(url, params, retryCount,e);
        }

        int statusCode = response.getStatusLine().getStatusCode();
        String result = EntityUtils.toString(response.getEntity(), "UTF-8");

        ResponseResult resultVo = new ResponseResult();
        resultVo.setCode(String.valueOf(statusCode));
        resultVo.setValue(result);
        return resultVo;
    }

    private ResponseResult sendGet(String url, Map<String, String> params,int retryCount) throws IOException {
        // A retry resends the original url and params, so the query string is rebuilt on each
        // attempt.
        String realUrl = GMStringUtil.buildGetUrl(url, params);
        get = new HttpGet(realUrl);

        get.setHeaders(buildHTTPHeader());
        // This local variable shadows the response field, so GET replies leave the field
        // untouched.
        HttpResponse response;
        try {
            response = client.execute(get);
        }catch (ConnectTimeoutException e){
            e.printStackTrace();
            return retrySendGet(url, params, retryCount,e);
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            return retrySendGet(url, params, retryCount,e);
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            return retrySendGet(url, params, retryCount,e);
        }

        int statusCode = response.getStatusLine().getStatusCode();
        String result = EntityUtils.toString(response.getEntity(), "UTF-8");

        ResponseResult resultVo = new ResponseResult();
        resultVo.setCode(String.valueOf(statusCode));
        resultVo.setValue(result);
        return resultVo;
    }

    //<<<<<-------------------------------------异常超时 重试--------------------------------------------->>>>>>


    private ResponseResult retryUploadImage(String url, byte[] file, String filename,int retryCount){
        // Worked through with the limit of 2: a first timeout at count 0 gives 1, and 1 < 2, so
        // one resend follows. A second timeout gives 2, which is not < 2, so null is returned, and
        // BaseService.doResult turns that into ServiceException 900001.
        int newRetryCount = retryCount + 1 ;
        if(newRetryCount < TIMEOUT_REFRESH_TIME){
            try {
               return uploadImage(url,file,filename,newRetryCount);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counts the same way as retryUploadImage. An IOException from the resend, including one that
     * is not a timeout, is printed and yields null.
     */
    private ResponseResult retrySendPost(String url, Map<String, String> params,int retryCount,Exception e) {
        int newRetryCount = retryCount + 1 ;
        if(newRetryCount < TIMEOUT_REFRESH_TIME){
            try {
                return sendPost(url, params,newRetryCount);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same counting and null result as retrySendPost, applied to GET.
     */
    private ResponseResult retrySendGet(String url, Map<String, String> params,int retryCount,Exception e){
        int newRetryCount = retryCount + 1 ;
        if(newRetryCount < TIMEOUT_REFRESH_TIME){
            try {
                return sendGet(url, params,newRetryCount);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    //<<<<<-------------------------------------网络配置--------------------------------------------->>>>>>


    /**
     * 获取支持SSL的 client
     */
    public HttpClient getNewHttpClient() {
        // Builds a pooled HTTP/1.1 client with UTF-8 content, plain sockets on port 80 and the
        // default SSL factory on 443. If any setup step throws, a DefaultHttpClient with the
        // library's own settings is returned instead.
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // These 4000 ms connect and read limits decide when the timeout exceptions that lead
            // to a retry are thrown.
            HttpConnectionParams.setConnectionTimeout(params, 4000);
            HttpConnectionParams.setSoTimeout(params, 4000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Read on every request, so a token refreshed by BaseService is picked up when the request is
     * resent.
     */
    private Header[] buildHTTPHeader() {
        LWAuthManager lwAuthManager = LWAuthManager.getInstance();
        ArrayList<Header> headerList = new ArrayList<Header>();
        // %1$s takes the first argument, giving "Bearer " followed by the access token.
        headerList.add(new BasicHeader("Authorization", String.format("Bearer %1$s", lwAuthManager.getAuthInfo().getAccessToken())));
        headerList.add(new BasicHeader("User-Agent", buildUserAgent()));
        return headerList.toArray(new Header[headerList.size()]);
    }

    /**
     * Produces the shape android <versionName> (<model>;<release>;<locale>;<uuid>); a version or
     * uuid that cannot be read appears as the text "null".
     */
    private String buildUserAgent() {
        return "android " + getVersion(LWAuthManager.getInstance().mContext) + " (" + Build.MODEL + ";"
                + Build.VERSION.RELEASE + ";" + Locale.getDefault().toString() + ";" + getUUID() + ")";
    }

    private String getUUID() {
        String uniqueId = null;
        try {
            final TelephonyManager tm = (TelephonyManager) LWAuthManager.getInstance().mContext.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Prefixing with "" turns a null id into the text "null", so the hashCode calls below
            // never see null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(LWAuthManager.getInstance().mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the sign-extended Android ID hash. The low 64 bits come
            // from the device id hash shifted into the upper 32 bits, OR'd with the SIM serial
            // hash; a negative serial hash sign-extends and also sets those upper bits.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueId = deviceUuid.toString();
        } catch (Exception e) {
        }
        // Any failure, such as a missing permission or an absent telephony service, leaves
        // uniqueId null.
        return uniqueId;
    }

    /**
     * Returns the versionName of the app's own package, or null when context is null or the
     * package lookup fails.
     */
    private String getVersion(Context context) {
        String version = null;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo;
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

}
