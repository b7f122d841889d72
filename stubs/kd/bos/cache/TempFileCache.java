// Stand-in for the host platform's temporary file cache: files kept in memory under a download URL.
package kd.bos.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class TempFileCache {

    private final Map<String, byte[]> files = new HashMap<>();

    /** Keeps the stream's bytes and returns the URL they are downloaded from (the timeout in seconds is not kept). */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = "tempfile/download.do?id=" + (files.size() + 1) + "&name=" + name;
        files.put(url, out.toByteArray());
        return url;
    }

    /** The bytes kept under the URL, or null. */
    public byte[] get(String url) {
        return files.get(url);
    }

    /** The host's part: a new run starts with no temporary files. */
    public void clear() {
        files.clear();
    }
}
