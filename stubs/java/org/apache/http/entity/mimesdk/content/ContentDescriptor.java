package org.apache.http.entity.mimesdk.content;

/**
 * The repackaged name of httpmime's ContentDescriptor, which ContentBody extends.
 */
public interface ContentDescriptor extends org.apache.http.entity.mime.content.ContentDescriptor {
}
