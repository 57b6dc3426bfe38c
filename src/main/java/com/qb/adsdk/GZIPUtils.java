/*
 * Turns Base64 text of gzip-compressed bytes back into UTF-8 text, logging and returning null when
 * decoding or decompression fails.
 */
package com.qb.adsdk;

import android.util.Base64;

import com.qb.adsdk.filter.QBAdLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class GZIPUtils {

    /**
     * Base64 text of gzip data back to its UTF-8 text; null when it is not valid.
     */
    public static String uncompress(String data) {
        try {
            // Bad Base64 throws IllegalArgumentException and bytes without a gzip header throw
            // IOException in the constructor; both reach the catch below.
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // With a 4096-byte buffer, read returns -1 only at end of stream, so the loop copies
            // every decompressed byte.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            QBAdLog.e(e, "GZIPUtils#uncompress");
            return null;
        }
    }
}
