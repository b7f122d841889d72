/*
 * Runs the batch download on the download page and checks both the printed zip listing and the
 * bytes of the first archive kept in the temp-file cache. Files go into folders named from an
 * index, the supplier, the document type and, where present, the package, and the output is split
 * into two archives.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import kd.bos.cache.CacheFactory;

public class SrcBatchDownloadDocHandlerTest {

    @Test
    public void theSelectedRowsFilesAreZippedInFoldersAndSplitAtTheSizeLimit() throws Exception {
        // Rows 0 and 1 are selected before the bachdowload operation, so only their files should
        // be packed.
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOWNLOAD, "row entryentity 0,1", "op bachdowload");
        assertTrue(printed(out, "(1)S1-技术标-P1/script.txt"));
        assertTrue(printed(out, ".zip: (2)S2-商务标/bid.txt"));
        // Exactly two download lines are expected, one per archive, because the selected files
        // exceed the size limit of one zip.
        assertEquals(2, out.stream().filter(line -> line.startsWith("download: ")).count());
        // substring(10) strips the ten-character prefix "download: " and leaves the cache key of
        // the archive.
        String url = out.stream().filter(line -> line.startsWith("download: ")).findFirst().get().substring(10);
        List<String> names = new ArrayList<>();
        // The key is looked up in the common temp-file cache to get the zip bytes, and
        // try-with-resources closes the stream even when an assertion fails.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().get(url)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                names.add(entry.getName());
            }
        }
        // The first archive holds only S1's two technical files, in that order, so S2's file must
        // have gone to the second archive.
        assertEquals("[(1)S1-技术标-P1/script.txt, (1)S1-技术标-P1/data.json]", names.toString());
    }

    @Test
    public void withoutRowsNothingIsDownloaded() {
        // Project 2 with bill 502 has no rows, and the operation must still report success without
        // printing a download line.
        List<String> out = CompextHost.run("src_project 2", "src_bidassessdoc edit.SrcBatchDownloadDocEdit 502", "op bachdowload");
        assertTrue(printed(out, "success: bachdowload"));
        assertFalse(printed(out, "download:"));
    }
}
