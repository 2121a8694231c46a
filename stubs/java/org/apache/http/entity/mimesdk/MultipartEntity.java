package org.apache.http.entity.mimesdk;

/**
 * The repackaged name under which the social SDK builds multipart requests: hands on to httpmime,
 * whose bodies the repackaged ByteArrayBody and StringBody are.
 */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
