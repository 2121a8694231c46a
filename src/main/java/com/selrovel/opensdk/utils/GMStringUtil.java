/*
 * Builds signed request parameters for the open API. appSign combines the client ID, the MD5 of
 * the client secret, the access token, the API path from parseUrl, the fixed version "1.1", a
 * millisecond timestamp and the sorted parameter values, then hashes the result with MD5.
 * buildAuthPostParams adds the signature and its companion fields to a copy of a POST parameter
 * map. buildGetUrl and buildSystemParamsUrl place the same fields in a query string ahead of the
 * URL-encoded parameters. Credentials are read from LWAuthManager on each call.
 */
package com.selrovel.opensdk.utils;

import com.selrovel.opensdk.auth.AbstractLWAuthInfo;
import com.selrovel.opensdk.auth.LWAuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 来往OpenSDK基础服务辅助类
 */

public class GMStringUtil {

	public static Map<String, String> buildAuthPostParams(String url, Map<String, String> params) {
		if(params == null) {
			params = new HashMap<String, String>();
		} else {
			// A copy is taken so the fields added below never change the caller's map.
			params = new HashMap<String, String>(params);
		}
		LWAuthManager authManager = LWAuthManager.getInstance();
		AbstractLWAuthInfo authInfo = authManager.getAuthInfo();
		// One timestamp feeds both the signature and the "t" field, so the signed value and the
		// sent value are the same.
		long t = System.currentTimeMillis();
		// Signed before sign, client_id, v and t are added, so only the caller's own parameters
		// enter the value list.
		String sign = appSign(authInfo.getClientID(), authInfo.getClientSecret(), authInfo.getAccessToken(), url, t, params);
		params.put("sign", sign);
		params.put("client_id", authManager.getAuthInfo().getClientID());
		params.put("v", "1.1");
		params.put("t", String.valueOf(t));
		return params;
	}
	
	public static String buildGetUrl(String url, Map<String, String> params) {
		
    	StringBuffer getUrl = new StringBuffer();
    	//请求url
        getUrl.append(url);
        getUrl.append(buildSystemParamsUrl(url, params));
        //组装参数
        if(params !=null && params.size() >0)
		{
		    for(Map.Entry<String, String> item:params.entrySet())
		    {
		    	// Null values are skipped here and in signParams, so the URL and the signature
		    	// cover the same values.
		    	if (item.getValue() == null) {
		    		continue;
		    	}
		    	String paramItem = null;
		        try {
		            paramItem = URLEncoder.encode(item.getValue(), "UTF-8");
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
		        getUrl.append("&").append(item.getKey()).append("=").append(paramItem);
		    }
		   
		}
        return getUrl.toString();
	} 
	
	/*
	 * 将非空参数值排序后用“&”连接，拼成一个字符串
	 */
	public static String signParams(Map<String, String> params) {

		if (params == null || params.size() == 0) {
			return "";
		}
		Map<String, String> tempParams = new HashMap<String, String>();

		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> item = iter.next();
			if (item.getValue() != null) {
				tempParams.put(item.getKey(), item.getValue());
			}
		}

		if (tempParams != null && tempParams.size() > 0) {
			Collection<String> valueCollection = tempParams.values(); 
			ArrayList<String> updateValues = new ArrayList<String>(valueCollection);
			// Only values are sorted and keys are dropped, so both {b:"x", a:"y"} and {a:"x",
			// b:"y"} give "&x&y"; the leading "&" continues the string that appSign builds.
			Collections.sort(updateValues);
			StringBuffer orderParams = new StringBuffer();
			for (String item : updateValues) {
				orderParams.append("&").append(item);
			}
			return orderParams.toString();
		}
		return "";
	}
	
	public static String appSign(String clientID, String clientSecret,
                          String accessToken, String url, long t, Map<String, String> params) {

        String apiName = parseUrl(url);

        // For t=1000 and no parameters this gives clientID&md5(secret)&token&/path&1.1&1000; a
        // null token is appended as the text "null".
        String originStr = new StringBuilder().append(clientID).append("&")
                .append(MD5(clientSecret)).append("&").append(accessToken)
                .append("&").append(apiName).append("&").append("1.1")
                .append("&").append(t).append(params==null?"":signParams(params)).toString();
        return MD5(originStr);
    }
	
	public static String parseUrl(String url) {
        //解析APIName
        int st = url.indexOf("/", url.indexOf("://") + "://".length());
        return st < 0 ? "/" : url.substring(st, url.length());
    }
	
	public static String buildSystemParamsUrl(String url, Map<String, String> params) {
    	StringBuffer sb = new StringBuffer();
    	LWAuthManager authManager = LWAuthManager.getInstance();
		AbstractLWAuthInfo authInfo = authManager.getAuthInfo();
		long t = System.currentTimeMillis();
		String sign = appSign(authInfo.getClientID(), authInfo.getClientSecret(), authInfo.getAccessToken(), url, t, params);
		sb.append("?").append("sign=").append(sign)
			.append("&client_id=").append(authManager.getAuthInfo().getClientID())
			.append("&v=").append("1.1")
			.append("&t=").append(String.valueOf(t));
		return sb.toString();
    }
	
	/**
	 * MD5加密认证 
	 * @param : msg 认证原始信息
	 * @return  String 签名
	 */
	public static final String MD5(final String msg) 
    { 
		 byte[] source = null;
		 try {
			source = msg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
         String s = null; 
         // 用来将字节转换成 16 进制表示的字符 
         char hexDigits[] =  
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 
              'c', 'd', 'e', 'f' }; 
         java.security.MessageDigest md;
		 try {
			 md = java.security.MessageDigest.getInstance( "MD5" );
			 md.update( source );
             byte digest[] = md.digest();          
             char str[] = new char[16 * 2];   
             int k = 0;                        
             // Each of the 16 digest bytes becomes two lowercase hex digits, high nibble first;
             // masking with 0xf after >>> removes the sign-extension bits, so byte 0xA3 gives
             // "a3".
             for (int i = 0; i < 16; i++)    
             {          
           	 byte byte0 = digest[i];            
           	 str[k++] = hexDigits[byte0 >>> 4 & 0xf];     
           	 str[k++] = hexDigits[byte0 & 0xf];              
             }                
             s = new String(str); //转换后的结果转换为字符串     
		 } catch (NoSuchAlgorithmException e) {
			 e.printStackTrace();
		 }
         // If the MD5 algorithm is unavailable, the exception is printed and null is returned.
         return s;  
    }  
	
	
	
}
