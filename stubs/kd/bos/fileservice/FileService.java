// Stand-in for the host platform's file service: files kept by path in memory; a path never
// uploaded reads the local file of that path (relative to the working folder).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.standin.HostRunner;

public class FileService {

    private final Map<String, byte[]> files = new HashMap<>();

    /** Stores the bytes under the path. */
    public void upload(String path, byte[] content) {
        files.put(path, content);
    }

    /** The bytes of the file at the path. */
    public byte[] read(String path) {
        byte[] content = files.get(path);
        if (content != null) {
            return content;
        }
        try {
            return Files.readAllBytes(Paths.get(path.startsWith("/") ? path.substring(1) : path));
        } catch (IOException e) {
            throw new UncheckedIOException("file service: no file at " + path, e);
        }
    }

    /** Writes a zip of the request's folders and files to the stream; a name seen twice is zipped once. */
    public void batchDownload(BatchDownloadRequest request, OutputStream out, String userAgent) {
        StringJoiner entries = new StringJoiner(", ");
        Set<String> names = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (BatchDownloadRequest.Dir dir : request.getDirs()) {
                for (BatchDownloadRequest.File file : dir.getFiles()) {
                    String name = dir.getName() + "/" + file.getName();
                    if (names.add(name)) {
                        byte[] content = read(file.getPath());
                        zip.putNextEntry(new ZipEntry(name));
                        zip.write(content);
                        zip.closeEntry();
                        entries.add(name + " (" + content.length + " bytes)");
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HostRunner.print("zip: " + request.getName() + ": " + entries);
    }
}
