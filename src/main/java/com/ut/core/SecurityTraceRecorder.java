/*
 * Turns tracked events into pipe-separated trace lines, drops repeats, and writes the rest as
 * UTF-8 bytes to the runtime buffer. traceEvent is the entry point and does nothing unless the
 * config's timestamp status is on. It calls recordTrace, which uses buildTraceLine for the body
 * and formatTraceHeader for the time prefix. A running record index is appended to each line,
 * loaded lazily from persistent config under "R_IDX", and saved at most every 10 seconds and on
 * destroy. When a SecurityMatrix class can be loaded by reflection, each written line, prefixed
 * with the session string, is also handed to a dedicated looper thread.
 */
package com.ut.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Date;

import com.ut.base.RuntimeComponent;

import org.persist.store.config.impl.PersistentConfig;
import org.ut.android.utils.NetworkUtils;
import org.alvilin.StringUtils;

public class SecurityTraceRecorder extends RuntimeComponent {
	private String lastTrace = "";
	private long lastTraceTime = 0;
	private long lastSaveTime = System.currentTimeMillis();
	/**
	 * -1 means the index has not yet been loaded from persistent config; buildTraceLine loads it
	 * on first use.
	 */
	private long recordIndex = -1;
	private Method dataReceiveMethod = null;
	private static final int MATRIX_MSG_WHAT = "securityMatrixFlag".hashCode();
	/**
	 * Assigned on the worker thread once its looper is prepared, so it stays null until then; a
	 * send before that throws and the catch in sendTraceToSecurityMatrix logs it.
	 */
	private Handler matrixHandler;

	public SecurityTraceRecorder(UTContext clientContext) {
		super(clientContext);
		initSecurityMatrix();
	}

	private void initSecurityMatrix() {
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName("com.ut.secbody.SecurityMatrix");
			// If the class or method cannot be found, dataReceiveMethod stays null, no worker
			// thread starts, and every matrix call becomes a no-op.
			dataReceiveMethod = clazz.getMethod("dataReceive", String.class);
		} catch (Throwable e) {
			Logger.log(1, "initSecurityMatrix", e.getMessage());
		}
		if (dataReceiveMethod != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A Handler created on a non-main thread needs a prepared Looper. Looper.loop
					// then blocks, so this thread keeps serving messages for the rest of the
					// process.
					Looper.prepare();
					matrixHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == MATRIX_MSG_WHAT) {
								invokeSecurityMatrix(msg.obj);
							}
						}
					};
					Looper.loop();
				}
			}).start();
		}
	}

	private void invokeSecurityMatrix(Object utdata) {
		try {
			if (dataReceiveMethod != null) {
				// dataReceive is invoked as a static method, hence the null receiver.
				dataReceiveMethod.invoke(null, utdata);
			}
		} catch (Throwable e) {
			Logger.log(1, "writeTraceToSecurityMatrix", e.getMessage());
		}
	}

	/**
	 * 通过后台线程的matrixHandler把会话信息和日志内容传给SecurityMatrix。
	 */
	private void sendTraceToSecurityMatrix(String strTrace) {
		try {
			if (dataReceiveMethod != null) {
				Message msg = new Message();
				msg.what = MATRIX_MSG_WHAT;
				String sessionStr = runtime.getSessionManager().getSessionString();
				// The session string is prepended directly, with no separator.
				String utdata = sessionStr + strTrace;
				msg.obj = utdata;
				matrixHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Logger.log(1, "sendTraceToSecurityMatrix", e.getMessage());
		}
	}

	public void destroy() {
		PersistentConfig editor = runtime.getPrefs().getPersistentConfig();
		if (editor != null) {
			// Saves the current record index so the next load continues from it.
			editor.putLong("R_IDX", recordIndex);
			editor.commit();
		}
		lastSaveTime = System.currentTimeMillis();
	}

	/*
	 * page || eventId || arg1 || arg2 || arg3 || args,dep=index,idx=recordIndex
	 */
	private String buildTraceLine(long index, String page, int eventId,
			String arg1, String arg2, String arg3, String... args) {
		StringBuffer sb = new StringBuffer(200);
		sb.append(page).append("||").append(eventId)
				.append("||").append(arg1).append("||")
				.append(arg2).append("||").append(arg3)
				.append("||");
		// With args {"a","b"} and index 3 the tail is "||a,b,dep=3"; with no args it is "||dep=3".
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(args[i]);
			}
			sb.append(",").append("dep=")
					.append(index);
		} else {
			sb.append("dep=").append(index);
		}
		// Lazy load of the stored index. If no editor is available it stays -1, and the first line
		// then carries idx=-1.
		if (recordIndex == -1) {
			PersistentConfig editor = runtime.getPrefs().getPersistentConfig();
			if (editor != null) {
				recordIndex = editor.getLong("R_IDX");
			}
		}
		sb.append(",").append("idx=").append(recordIndex);
		// The line carries the index from before this increment.
		recordIndex += 1;
		if (recordIndex == Long.MAX_VALUE) {
			// Stores 0 so that a later lazy load starts counting again.
			PersistentConfig editor = runtime.getPrefs().getPersistentConfig();
			if (editor != null) {
				editor.putLong("R_IDX", 0L);
				editor.commit();
			}
		}

		// Saves at most once per 10 seconds to limit commits; destroy covers the unsaved
		// remainder.
		if (System.currentTimeMillis() - lastSaveTime > 10 * 1000) {
			PersistentConfig editor = runtime.getPrefs().getPersistentConfig();
			if (editor != null) {
				editor.putLong("R_IDX", recordIndex);
				editor.commit();
			}
			lastSaveTime = System.currentTimeMillis();
		}
		return sb.toString();
	}

	/*
	 * formatted time || timestamp || simpleFormatString
	 */
	private String formatTraceHeader(Date opTime, String simpleFormatString) {
		NetworkUtils networkTime = this.runtime.getNetworkTime();
		String formattedTime;
		if (networkTime != null) {
			formattedTime = networkTime.formatTime(opTime);
		} else {
			// Without network time the header is empty, and recordTrace then writes nothing for
			// this event.
			return "";
		}
		long timestamp = networkTime.toTimestamp(opTime);
		StringBuffer sb = new StringBuffer(200);
		sb.append(formattedTime).append("||").append(timestamp)
				.append("||").append(simpleFormatString);
		return sb.toString();
	}

	private void recordTrace(Date opTime, long index, String page, int eventId,
			String arg1, String arg2, String arg3, String... kvs) {
		String simpleFormatString = buildTraceLine(index, page, eventId, arg1,
				arg2, arg3, kvs);
		// Strips the idx part so that the changing record index does not defeat the duplicate
		// check. For example, "p||1||a||b||c||dep=3,idx=42" becomes "p||1||a||b||c||dep=3".
		String traceBody = simpleFormatString.substring(0, simpleFormatString.lastIndexOf(",idx="));

		String strTrace = formatTraceHeader(opTime, simpleFormatString);

		// 防重复上报：100ms内内容相同的日志只记录第一条，过滤后来的
		if (lastTraceTime == 0) {
			lastTraceTime = opTime.getTime();
		}
		// A line is a duplicate when its body, without the time header and the record index,
		// matches the previous one within 100 ms. The time is refreshed on each repeat, so
		// repeats at 1000, 1080 and 1170 ms are all dropped.
		if (lastTraceTime > 0
				&& (opTime.getTime() - lastTraceTime) < 100
				&& lastTrace.equals(traceBody)) {
			if (runtime.getSettings().isLogEncoded()) {
				Logger.log(1, "TraceContent(X)",
						com.ut.module.trace.TraceEncoder.encode(strTrace));
			} else {
				Logger.log(1, "TraceContent(X)", strTrace);
			}
			lastTraceTime = opTime.getTime();
		} else {

			if (!StringUtils.isNullOrEmpty(strTrace)) {
				// A header starting with "||" would mean the formatted time came back empty, so
				// such lines are skipped.
				if (!strTrace.startsWith("||")) {
					byte[] traceContent = encodeTrace(eventId, strTrace);
					if (traceContent != null) {
						if (runtime.getSettings().isLogEncoded()) {
							Logger.log(
									1,
									"TraceContent(\u221A)",
									com.ut.module.trace.TraceEncoder
											.encode(strTrace));
						} else {
							Logger.log(1, "TraceContent(\u221A)",
									strTrace);
						}
						// The line is logged first, then forwarded to SecurityMatrix, then written
						// to the buffer.
						sendTraceToSecurityMatrix(strTrace);
						runtime.getBuffer().writeTrace(traceContent);
					}
				}
			}
			// Updated even when nothing was written, so the next event is compared against this
			// body.
			lastTrace = traceBody;
			lastTraceTime = opTime.getTime();
		}
	}

	public void traceEvent(Date opTime, long index, String page, int eventId,
			String arg1, String arg2, String arg3, String... kvs) {
		if (runtime.getConfig().isTimestampStatus()) {
			recordTrace(opTime, index, page, eventId, arg1, arg2, arg3, kvs);
		}
	}

	private byte[] encodeTrace(int eventId, String traceContent) {
		byte[] retContent = null;
		// Returns null for null or empty content; otherwise returns the UTF-8 bytes of the
		// content.
		if (!StringUtils.isNullOrEmpty(traceContent)) {
			if (runtime.getConfig().isTimestampStatus()) {
				retContent = toUtf8Bytes(traceContent);
			} else {
				retContent = toUtf8Bytes(traceContent);
			}
		}
		return retContent;
	}

	private byte[] toUtf8Bytes(String traceContent) {
		byte[] retContent = null;
		if (!StringUtils.isNullOrEmpty(traceContent)) {
			try {
				retContent = traceContent.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			return retContent;
		}
		return retContent;
	}

}
