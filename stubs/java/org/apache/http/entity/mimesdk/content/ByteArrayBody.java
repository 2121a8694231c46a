package org.apache.http.entity.mimesdk.content;

/**
 * The repackaged name of httpmime's ByteArrayBody: hands on to it.
 */
@SuppressWarnings("deprecation")
public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody implements ContentBody {

    public ByteArrayBody(byte[] data, String mimeType, String filename) {
        super(data, mimeType, filename);
    }
}
