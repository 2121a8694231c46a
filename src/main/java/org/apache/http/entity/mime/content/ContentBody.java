/*
 * Declares a MIME part body that writes its bytes to a stream and reports a filename.
 */
package org.apache.http.entity.mime.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {
    void writeTo(final OutputStream out) throws IOException;

    String getFilename();
}
