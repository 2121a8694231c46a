/*
 * Collects length-prefixed trace records and one session block in memory, packs them into a
 * compressed, sequence-numbered package, and hands the Base64 form to the package sender.
 * writeTrace appends records and forces a send when the flow throttle is exceeded. It also
 * snapshots the unsent package under the preference key TSBuffer, so the data outlives a restart;
 * recoverFromXmlBuffer resends that snapshot once the runtime has started. writeSession replaces
 * the session block, first sending traces still pending under the old one. The sequence is
 * restored from RPSeq and saved back on destroy.
 */
package com.ut.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import com.ut.base.RuntimeComponent;

import org.ut.android.utils.NDKUtils;

public class TraceBuffer extends RuntimeComponent {
    private static final byte[] trailer = new byte[12];
    /**
     * Each record is stored as a 2-byte length followed by its bytes; itemCount counts the records
     * currently held.
     */
    private ByteArrayOutputStream traceBuffer = new ByteArrayOutputStream(4096);
    private ByteArrayOutputStream sessionBuffer = new ByteArrayOutputStream(2048);
    /**
     * writeTrace feeds it the projected package size, and once isExceeded reports true it forces a
     * send before appending the new record.
     */
    private com.ut.module.data.FlowThrottle throttle = new com.ut.module.data.FlowThrottle(4096, 0.3, 1000 * 60);
    private int compressLevel = 6170;
    /**
     * Time of the last TSBuffer snapshot; a new snapshot is taken after more than ten seconds, or
     * on every write once the config is initialized.
     */
    private long lastFlushTime = System.currentTimeMillis();
    private boolean xmlRecovered = false;
    /**
     * Restored from RPSeq and stamped into each package header; only real sends advance it,
     * snapshots do not.
     */
    private int sequence = 0;
    private int itemCount = 0;

    public TraceBuffer(UTContext aRuntime) {
        super(aRuntime);
        org.persist.android.config.store.PersistentPreferences ppc = aRuntime.getPrefs().getPreferences();
        if (ppc != null) {
            this.sequence = ppc.getInt("RPSeq");
        }
    }

    public void resetThrottle() {
        throttle = new com.ut.module.data.FlowThrottle(4096, 0.1, 1000 * 60);
    }

    public synchronized void destroy() {
        // A zero sequence leaves both preference keys untouched; otherwise the snapshot is dropped
        // and the sequence saved in the same commit.
        if (sequence != 0) {
            org.persist.android.config.store.PersistentPreferences ppc = runtime.getPrefs().getPreferences();
            if (ppc != null) {
                ppc.remove("TSBuffer");
                ppc.putInt("RPSeq", sequence);
                ppc.commit();
            }
        }
    }

    /**
     * Decodes the Base64 snapshot saved under TSBuffer and, if it is non-empty, sends it
     * re-encoded at level 3; a decode IOException is printed and nothing is sent.
     */
    private synchronized void recoverFromXmlBuffer() {
        String xmlBufferContent = "";
        org.persist.android.config.store.PersistentPreferences ppc = runtime.getPrefs().getPreferences();
        if (ppc != null) {
            xmlBufferContent = ppc.getString("TSBuffer");
        }

        if (!org.alvilin.StringUtils.isNullOrEmpty(xmlBufferContent)) {
            try {

                byte[] protocolPackage = org.ut.android.utils.Base64Codec.decode(xmlBufferContent.getBytes());
                if ((protocolPackage != null) && (protocolPackage.length > 0)) {
                    runtime.getPackageSender().send(3,
                            org.ut.android.utils.Base64Codec.encodeToString(protocolPackage));
                    Logger.log(2, "RecoverFromXMLBuffer",
                            "Size:" + protocolPackage.length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    synchronized void writeSessionData() {
        if (runtime.getConfig().isLocked()) {
            String sessionData = runtime.getSessionManager().getSessionData();
            if (!org.alvilin.StringUtils.isNullOrEmpty(sessionData)) {
                Logger.log(2, "SessionData", sessionData);

                try {
                    writeSession(sessionData.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when data became the new session block. If traces are pending under an existing
     * session, they are first sent at level 5 with it. With no traces, the old block is simply
     * replaced. Null or empty data changes nothing and returns false.
     */
    synchronized boolean writeSession(byte[] data) {
        boolean writeFlag = false;
        if ((data != null) && (data.length > 0)) {
            if (sessionBuffer.size() > 0) {
                if (traceBuffer.size() > 0) {
                    sendPackage(5);
                    sessionBuffer.reset();
                    try {
                        sessionBuffer.write(data);
                        writeFlag = true;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        runtime.getExecProxy().onCaughException(e2);
                    }
                    // Cleared after the send so traces from the old session are not repackaged
                    // with the new session block.
                    traceBuffer.reset();
                } else {
                    sessionBuffer.reset();
                    try {
                        sessionBuffer.write(data);
                        writeFlag = true;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        runtime.getExecProxy().onCaughException(e1);
                    }
                }
            } else {
                try {
                    sessionBuffer.write(data);
                    writeFlag = true;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    runtime.getExecProxy().onCaughException(e1);
                }
            }
        }
        return writeFlag;
    }

    public synchronized void flush(int level) {
        if (sendPackage(level)) {
            traceBuffer.reset();
            Logger.log(2, "Flush", "Success");
        }
    }

    /**
     * Order matters: the throttle check runs before the append, so a forced send leaves out the
     * new record, and the snapshot runs after it, so the snapshot includes it.
     */
    synchronized void writeTrace(byte[] data) {
        if ((data != null) && (data.length > 0)) {
            /**
             * Trace flush
             */
            if (runtime.getConfig().isRealTimeDebug())
                runtime.getUploadManager().flushBuffer(9);

            short length = (short) data.length;
            // Records the record length plus four plus the current buffer size, e.g. 100 + 4 +
            // 1000 = 1104.
            throttle.record(length + 4 + traceBuffer.size());
            if (throttle.isExceeded()) {
                // On success the now stale TSBuffer snapshot is removed and the page tracker
                // reset; on failure the old records stay and the new one joins them.
                if (sendPackage(5)) {
                    traceBuffer.reset();
                    org.persist.android.config.store.PersistentPreferences ppc = runtime.getPrefs().getPreferences();
                    if (ppc != null) {
                        ppc.remove("TSBuffer");
                        ppc.commit();
                    }
                    runtime.getPageTracker().reset();
                }
            }

            byte[] shortBytes = org.ut.android.utils.ShortByteConverter.toBytes(length);

            if (traceBuffer.size() == 0)
                itemCount = 0;
            traceBuffer.write(shortBytes, 0, 2);
            traceBuffer.write(data, 0, data.length);
            itemCount++;

            if (runtime.isStarted() && !xmlRecovered) {
                recoverFromXmlBuffer();
                xmlRecovered = true;
            }

            if (runtime.getConfig().isInitialized()
                    || (System.currentTimeMillis() - lastFlushTime > 1000 * 10)) {
                byte[] resultBytes = buildPackage(true);
                if ((resultBytes != null) && (resultBytes.length > 0)) {
                    String base64PackageStr = org.ut.android.utils.Base64Codec
                            .encodeToString(resultBytes);
                    if (!org.alvilin.StringUtils.isNullOrEmpty(base64PackageStr)) {
                        org.persist.android.config.store.PersistentPreferences ppc = runtime.getPrefs().getPreferences();
                        if (ppc != null) {
                            ppc.putString("TSBuffer", base64PackageStr);
                            ppc.commit();
                        }

                        Logger.log(2, "WriteBuffer",
                                String.format(
                                        "Write Memory Buffer Into XML Buffer(%d:%d)",
                                        resultBytes.length, sessionBuffer.size()
                                                + traceBuffer.size()));
                    }
                }

                lastFlushTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Builds a real package, which advances the sequence, and passes its Base64 form on. It
     * returns false when either buffer is empty. It clears nothing; callers reset the buffers on
     * success.
     */
    private boolean sendPackage(int level) {

        boolean sent = false;
        byte[] resultBytes = buildPackage(false);

        if ((resultBytes != null) && (resultBytes.length > 0)) {

            String base64PackageStr = org.ut.android.utils.Base64Codec.encodeToString(resultBytes);
            if (!org.alvilin.StringUtils.isNullOrEmpty(base64PackageStr)) {
                runtime.getPackageSender()
                        .send(level, base64PackageStr);
                sent = true;
            }
        }
        return sent;
    }

    /**
     * Result layout: 4-byte sequence, 2-byte compressed size, 2-byte uncompressed size, 2-byte
     * item count, the 12-byte trailer, then the compressed body. Before compression the body is a
     * 2-byte session length, the session bytes and the trace records. For example, 50 session
     * bytes and 300 trace bytes give 352. Exceptions are logged and yield null.
     */
    private synchronized byte[] buildPackage(boolean isSnapshot) {

        byte[] resultBytes = null;
        ByteArrayOutputStream baos = null;
        short sessionBufferSize = (short) sessionBuffer.size();
        short tracesBufferSize = (short) traceBuffer.size();
        if ((sessionBufferSize > 0) && (tracesBufferSize > 0)) {
            try {
                baos = new ByteArrayOutputStream();
                byte[] intBytes = org.ut.android.utils.ShortByteConverter
                        .toBytes(sessionBufferSize);
                baos.write(intBytes);
                byte[] bSessionBuffer = sessionBuffer.toByteArray();
                baos.write(bSessionBuffer);
                byte[] bTracesBuffer = traceBuffer.toByteArray();
                baos.write(bTracesBuffer);

                short uncompressedSize = (short) (sessionBufferSize
                        + tracesBufferSize + 2);
                byte[] bCompressedPackage = NDKUtils.Compress(
                        baos.toByteArray(), 0, uncompressedSize, compressLevel);

                if (bCompressedPackage != null) {
                    baos.reset();
                    Logger.log(2, "RPSeq", sequence);
                    intBytes = org.ut.android.utils.IntByteConverter.getBytes(sequence);

                    // A snapshot reuses the current number, so the later real send of the same
                    // data carries it and only then moves on.
                    if (!isSnapshot)
                        sequence++;
                    baos.write(intBytes);

                    short cSize = (short) bCompressedPackage.length;
                    byte[] shortBytes = org.ut.android.utils.ShortByteConverter.toBytes(
                            cSize);
                    baos.write(shortBytes);

                    shortBytes = org.ut.android.utils.ShortByteConverter.toBytes(
                            uncompressedSize);
                    baos.write(shortBytes);

                    shortBytes = org.ut.android.utils.ShortByteConverter.toBytes((short) itemCount);
                    baos.write(shortBytes);

                    baos.write(trailer);
                    baos.write(bCompressedPackage);

                    resultBytes = baos.toByteArray();
                }
            } catch (Exception e1) {
                Logger.log(1, "buildPackage", e1.toString());
            } finally {
                if (baos != null)
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return resultBytes;
    }
}
