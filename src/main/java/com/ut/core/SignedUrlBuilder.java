/*
 * Builds signed upload URLs whose query string holds the app key, app version, channel, a
 * signature, the device id, the SDK version, the platform and a timestamp. The signature comes
 * from a security-check component loaded by reflection when signing is enabled and loading
 * succeeded. Otherwise a native routine signs all nine values, including the app secret, and the
 * result is rendered as hex. getUrUrl switches to the real-time debug address when RuntimeState
 * asks for it. getGcUrl adds a dd parameter holding the Base64 MD5 of the IMEI.
 */
package com.ut.core;

import android.content.ContextWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import com.ut.base.RuntimeComponent;

import org.ut.android.utils.Md5Utils;
import org.ut.android.utils.NDKUtils;
import org.ut.android.utils.Base64Codec;
import org.ut.codec.common.binary.util.StringBytes;

public class SignedUrlBuilder extends RuntimeComponent {

	private AppConfig appConfig = null;
	private com.ut.device.DeviceInfo deviceInfo = null;
	private RuntimeState runtimeState = null;
	private Method checkSignatureMethod = null;
	private Object securityCheckInstance = null;
	private boolean signEnabled = false;

	public SignedUrlBuilder(UTContext clientContext) {
		super(clientContext);
		appConfig = clientContext.getSettings();
		deviceInfo = clientContext.getDevice();
		runtimeState = clientContext.getConfig();
		// Read once at construction, so later changes to the setting are not seen; the security
		// component is resolved only when this is true.
		signEnabled = appConfig.isSecuritySignEnabled();
		if (signEnabled) {
			initSignature();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initSignature() {
		try {
			// Any failure while loading leaves the method or the instance null, and signParams
			// then falls back to native signing.
			Class clazz = Class.forName("com.taobao.securityjni.SecurityCheck");
			checkSignatureMethod = clazz.getMethod("getCheckSignature", String.class);
			Constructor constructor = clazz.getConstructor(ContextWrapper.class);
			// The runtime context must be a ContextWrapper; a ClassCastException here is caught
			// like any other load failure.
			securityCheckInstance = constructor.newInstance((ContextWrapper) runtime.getContext());
		} catch (Throwable e) {
			Logger.log(1, "getSignPublic", e.getMessage());
		}
	}

	public String getUrUrl() throws Exception {
		if (runtimeState.isRealTimeDebug()) {
			return buildSignedUrl(runtimeState.getRealTimeDebugUploadUrl());
		}
		return buildSignedUrl("http://collector.example/rest/ur");
	}

	public String getGcUrl() throws Exception {
		return buildSignedUrlWithImei("http://collector.example/rest/gc");
	}

	private String buildSignedUrl(String url) throws Exception {
		String appkey = appConfig.getAppKey();
		String channel = appConfig.getChannel();

		String appVersion = deviceInfo.getAppVersion();

		String appSecret = appConfig.getAppSecret();
		String platform = deviceInfo.getPlatform();
		String sdkVersion = runtimeState.getSdkVersion();
		String utdid = deviceInfo.getUtdid();

		String v = "1.0";
		// The same t string is both signed and sent as the t parameter, so the two always agree.
		String t = String.valueOf(System.currentTimeMillis());
		String signValue = signParams(appkey, channel, appVersion, platform,
				sdkVersion, utdid, t, v, appSecret);

		// sv, p and t are inserted without URL encoding, and u is always empty.
		return String
				.format("%s?ak=%s&av=%s&c=%s&v=%s&s=%s&d=%s&sv=%s&p=%s&t=%s&u=%s",
						url, encodeParam(appkey), encodeParam(appVersion),
						encodeParam(channel), encodeParam(v),
						encodeParam(signValue), encodeParam(utdid), sdkVersion,
						platform, t, "");
	}

	private String buildSignedUrlWithImei(String url) throws Exception {
		String appkey = appConfig.getAppKey();
		String channel = appConfig.getChannel();

		String appVersion = deviceInfo.getAppVersion();

		String appSecret = appConfig.getAppSecret();
		String platform = deviceInfo.getPlatform();
		String sdkVersion = runtimeState.getSdkVersion();
		String utdid = deviceInfo.getUtdid();

		String v = "1.0";
		String t = String.valueOf(System.currentTimeMillis());
		String signValue = signParams(appkey, channel, appVersion, platform,
				sdkVersion, utdid, t, v, appSecret);

		String imei = deviceInfo.getImei();
		String base64_dd = "";
		// A null IMEI, or a null Base64 result, leaves dd as an empty string.
		if (imei != null) {
			byte[] bMd5 = Md5Utils.md5(imei
					.getBytes("UTF-8"));
			base64_dd = Base64Codec.encodeToString(bMd5);
			if (base64_dd == null) {
				base64_dd = "";
			}
		}

		return String.format(
				"%s?ak=%s&av=%s&c=%s&v=%s&s=%s&d=%s&sv=%s&p=%s&t=%s&u=%s&dd=%s",
				url, encodeParam(appkey), encodeParam(appVersion),
				encodeParam(channel), encodeParam(v), encodeParam(signValue),
				encodeParam(utdid), sdkVersion, platform, t, "", encodeParam(base64_dd));
	}

	private String encodeParam(String value) {
		// The single-argument URLEncoder.encode uses form encoding with the platform default
		// charset, turning spaces into "+", and it throws NullPointerException on a null value.
		return URLEncoder.encode(value);
	}

	/*
	 * 可用时使用安全组件签名，否则使用SDK自带的签名.
	 */
	private String signParams(String appkey, String channel, String appVersion,
			String platform, String sdkVersion, String utdid, String t, String v,
			String appSecret) throws Exception {
		String sign;
		// The security-check path signs only t, while the native path signs all nine values.
		if (signEnabled && checkSignatureMethod != null && securityCheckInstance != null) {
			sign = signWithSecurityCheck(t);
		} else {
			sign = signParamsNative(appkey, channel, appVersion, platform, sdkVersion, utdid, t, v, appSecret);
		}
		return sign;
	}

	/**
	 * SDK自己做的签名算法，结果为十六进制字符串.
	 */
	private String signParamsNative(String appkey, String channel, String appVersion,
			String platform, String sdkVersion, String utdid, String t, String v,
			String appSecret) throws Exception {
		byte[] result = NDKUtils.S(
				StringBytes.getBytes(appkey, "UTF-8"),
				StringBytes.getBytes(channel, "UTF-8"),
				StringBytes.getBytes(appVersion, "UTF-8"),
				StringBytes.getBytes(platform, "UTF-8"),
				StringBytes.getBytes(sdkVersion, "UTF-8"),
				StringBytes.getBytes(utdid, "UTF-8"),
				StringBytes.getBytes(t, "UTF-8"),
				StringBytes.getBytes(v, "UTF-8"),
				StringBytes.getBytes(appSecret, "UTF-8"));
		StringBuffer sb = new StringBuffer();
		// Each byte becomes two lowercase hex digits, so bytes {0x0a, -1} give "0aff".
		for (byte b : result) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * mobilesecurity签名算法
	 */
	private String signWithSecurityCheck(String t) {
		String result = "";
		try {
			Object sign = checkSignatureMethod.invoke(securityCheckInstance, t);
			Logger.log(1, "getSignPublic", "t:" + t + ", sign:" + sign);
			// A null or non-String result, or any invocation failure, leaves the signature empty;
			// the result is logged together with t.
			if (sign != null && sign instanceof String) {
				result = (String) sign;
			}
		} catch (Throwable e) {
			Logger.log(1, "getSignPublic", e.getMessage());
		}
		return result;
	}
}
