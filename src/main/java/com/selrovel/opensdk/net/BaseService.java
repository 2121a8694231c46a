/*
 * Wraps authenticated calls to a fixed API host. Before each request it refreshes the token if
 * LWAuthManager reports it locally expired, then sends the request through one shared
 * HttpClientUtil. If a 200 reply body carries the error "expired_token", it refreshes once and
 * resends. The final ResponseResult goes through doResult, which turns a null result, a non-200
 * status, an empty body or a non-empty JSON "error" into a ServiceException, and otherwise returns
 * the raw body string. refreshToken posts the stored refresh token and client credentials and
 * hands the reply to LWAuthManager to verify and store, so LWAuthManager must hold auth info
 * before any call.
 */
package com.selrovel.opensdk.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrovel.opensdk.auth.AbstractLWAuthInfo;
import com.selrovel.opensdk.auth.LWAuthManager;
import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.ResponseResult;
import com.ut.UT;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {

    private static final String TAG = BaseService.class.getSimpleName();
    /**
     * One client per service instance, created in the constructor and reused for every request and
     * every token refresh.
     */
    private HttpClientUtil mHttpClientUtil;
    protected Context mContext;

    /**
     * Labels passed as extra values to ut; EXCEPTION tags the IOException report in refreshToken.
     */
    protected String START = "start";
    protected String SUCCESS = "success";
    protected String EXCEPTION = "exception";

    protected BaseService() {
        mHttpClientUtil = new HttpClientUtil();
    }

    /**
     * Posts to a fixed upload path instead of a caller-given url; the filename stands in for the
     * params text in the debug log.
     */
    protected String doPostImage(byte[] files, String filename) throws IOException,
            ServiceException, JSONException {
        checkLocalTokenExpired();
        ResponseResult result = mHttpClientUtil.uploadImage("https://oapi.selrovel.com/upload/image/send",
                files, filename);

        // The resend happens at most once: if refreshToken returns false, the expired-token reply
        // is kept, and doResult rejects it because its error field is non-empty.
        if (isTokenExpired(result, "/upload/image/send", filename)) {

            if (refreshToken()) {
                result = mHttpClientUtil.uploadImage("https://oapi.selrovel.com/upload/image/send", files,
                        filename);
            }
        }

        return doResult(result);
    }

    /**
     * url is a path appended directly to the host, so the caller must supply the leading slash, as
     * in "/upload/image/send".
     */
    public String doPost(String url, Map<String, String> parame) throws IOException,
            ServiceException, JSONException {
        checkLocalTokenExpired();
        ResponseResult result = mHttpClientUtil.sendPost("https://oapi.selrovel.com" + url, parame);

        if (isTokenExpired(result, url, "" + parame)) {

            if (refreshToken()) {
                result = mHttpClientUtil.sendPost("https://oapi.selrovel.com" + url, parame);
            }
        }

        return doResult(result);
    }

    public String doGet(String url, Map<String, String> param) throws ServiceException,
            JSONException, IOException {
        checkLocalTokenExpired();
        ResponseResult result = mHttpClientUtil.sendGet("https://oapi.selrovel.com" + url, param);

        if (isTokenExpired(result, url, "" + param)) {

            if (refreshToken()) {
                result = mHttpClientUtil.sendGet("https://oapi.selrovel.com" + url, param);
            }
        }

        return doResult(result);
    }

    /**
     * Accepts only a non-null result with status "200", a non-empty body and no non-empty "error"
     * field; a body that is not valid JSON throws JSONException from the parse.
     */
    private String doResult(final ResponseResult result) throws JSONException, ServiceException {
        if (result == null) {
            throw new ServiceException("900001","服务未响应");
        }

        if (!result.getCode().equals("200")) {
            throw new ServiceException(result.getCode(), result.getValue());
        }

        String resultString = result.getValue();
        if (TextUtils.isEmpty(resultString)) {
            throw new ServiceException("900001", "服务未响应");
        }

        JSONObject jsonObject = new JSONObject(resultString);

        // A body such as {"error":""} passes; a failing body raises an exception carrying code
        // "200" and the whole body as its message.
        if (jsonObject.has("error") && !TextUtils.isEmpty(jsonObject.getString("error"))) {
            throw new ServiceException(result.getCode(), result.getValue());
        }

        return resultString;
    }

    /**
     * Returns true only for an HTTP 200 reply whose JSON error equals "expired_token" ignoring
     * case. Null, non-200, empty or unparsable replies return false, so the caller skips the
     * refresh and doResult reports them.
     */
    private boolean isTokenExpired(ResponseResult result, String url, String params) {

        if (LWAuthManager.getInstance() != null && LWAuthManager.getInstance().isDebug()) {
            Log.d(TAG, "result(url:" + url + "),(params:" + params + "):" + result);
        }
        if (result == null || !result.getCode().equals("200")) {
            return false;
        }

        String resultString = result.getValue();
        if (TextUtils.isEmpty(resultString)) {
            return false;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(resultString);
            if (jsonObject.has("error")) {
                if (jsonObject.getString("error").equalsIgnoreCase("expired_token")) {
                    Log.d(TAG, "token expired");
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Throws JSONException when the object has no boolean "success" key.
     */
    protected boolean checkResponse(JSONObject jsonObject) throws JSONException {
        return jsonObject.getBoolean("success");
    }

    /**
     * Returns true when LWAuthManager accepts and stores the new token reply. A missing reply, a
     * rejected reply or a transport failure each become a ServiceException with its own code.
     */
    public boolean refreshToken() throws ServiceException {

        String utKey = "refreshToken";
        ut(utKey);

        AbstractLWAuthInfo lwAuthInfo = LWAuthManager.getInstance().getAuthInfo();

        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", lwAuthInfo.getRefreshToken());
        params.put("client_id", lwAuthInfo.getClientID());
        params.put("client_secret", lwAuthInfo.getClientSecret());

        ResponseResult result = null;
        try {
            result = mHttpClientUtil
                    .sendPost("https://api.selrovel.com/oauth/access_token", params);
            // sendPost returns null once its timeout retries run out, and that case lands here.
            if (result == null) {
                throw new ServiceException("900001", "服务未响应");
            }

            ut(utKey, result.toString());

            //加入对服务器返回结果的验证，直接调用此方法实现验证。
            if (!LWAuthManager.getInstance().verifyAndSaveAuthInfo(result.getValue())) {
                throw new ServiceException("51446", "Token失效");
            }
            return LWAuthManager.getInstance().verifyAndSaveAuthInfo(result.getValue());

        } catch (IOException e) {
            // Transport IOExceptions are reported through ut and rethrown as ServiceException
            // 900002, so callers see a single exception type.
            ut(utKey, EXCEPTION, e.toString());
            throw new ServiceException("900002", "服务数据不完整");
        }
    }

    /**
     * Runs before every request. A false result from refreshToken does not stop the request, but
     * an exception from it propagates and aborts the request.
     */
    private void checkLocalTokenExpired() throws IOException, ServiceException {
        if (LWAuthManager.getInstance().isLocalTokenExpired()) {
            refreshToken();
        }
    }

    /**
     * Prefixes keyName with "LWOpenApi_Game_" and forwards the varargs unchanged. refreshToken
     * passes no value, then the result text, or EXCEPTION plus the error text.
     */
    public void ut(String keyName, String... value) {
        UT.Page.ctrlClicked("LWOpenApi_Game_" + keyName, value);
    }
}
