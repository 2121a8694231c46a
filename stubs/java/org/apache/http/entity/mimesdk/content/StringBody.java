package org.apache.http.entity.mimesdk.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * The repackaged name of httpmime's StringBody: hands on to it.
 */
@SuppressWarnings("deprecation")
public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        super(text, charset);
    }
}
