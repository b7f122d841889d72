// Replacement of the sourcing platform module's batch download helpers: the attachments of entry
// rows zipped through the host's file service into a temporary download.
package kd.scm.pds.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.BatchDownloadRequest.Dir;
import kd.bos.fileservice.BatchDownloadRequest.File;
import kd.bos.fileservice.FileServiceFactory;

public class AttachBatchDownloadUtils {

    /**
     * One folder for each row that holds attachments in attachField (a multi-reference to
     * bd_attachment), named by the row's dirNameField (its row number when empty), with those files.
     */
    public static List<Dir> buildAttachDirList(DynamicObjectCollection rows, String attachField, String dirNameField) {
        List<Dir> dirs = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            List<File> files = new ArrayList<>();
            for (DynamicObject attachRow : row.getDynamicObjectCollection(attachField)) {
                DynamicObject attach = attachRow.getDynamicObject("fbasedataid");
                if (attach != null) {
                    files.add(new File(attach.getString("name"), attach.getString("url")));
                }
            }
            if (!files.isEmpty()) {
                String name = row.getString(dirNameField);
                Dir dir = new Dir(name == null || name.isEmpty() ? String.valueOf(i + 1) : name);
                dir.setFiles(files.toArray(new File[0]));
                dirs.add(dir);
            }
        }
        return dirs;
    }

    /** The zip of the folders kept as a temporary file for timeout seconds; its URL, or null without folders. */
    public static String buildDownloadTempUrl(String zipName, List<Dir> dirs, int timeout) {
        if (dirs.isEmpty()) {
            return null;
        }
        BatchDownloadRequest request = new BatchDownloadRequest(zipName);
        request.setDirs(dirs.toArray(new Dir[0]));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileServiceFactory.getAttachmentFileService().batchDownload(request, out, RequestContext.getOrCreate().getUserAgent());
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipName,
                new ByteArrayInputStream(out.toByteArray()), timeout);
    }
}
