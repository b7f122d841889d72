/*
 * Batch download builds one zip of purchase-side attachments and one of supplier-side attachments.
 * Each zip is named by its side and the project number, and an open-url is issued for each. Inside
 * a zip, files sit under a folder named by material. Project 2 produces no download.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListAttachBatchDownloadEditTest {

    @Test
    public void theAttachmentsOfEachSideAreZippedUnderTheProjectNumber() {
        List<String> out = Edit4Host.inProject(1, "src_purlist_attach edit.SrcPurListAttachBatchDownloadEdit 1", "op batchdownload");
        // The two temp file ids 1 and 2 are served under the names 采购端附件:P001.zip and
        // 供应商端附件:P001.zip.
        assertThat(out, hasItems("openUrl: tempfile/download.do?id=1&name=采购端附件:P001.zip",
                "openUrl: tempfile/download.do?id=2&name=供应商端附件:P001.zip"));
        // A zip entry such as steel/spec.txt puts the file under a folder named by its material.
        assertThat(out.toString(), out.stream().anyMatch(line -> line.startsWith("zip: 采购端附件:P001.zip: steel/spec.txt")), org.hamcrest.CoreMatchers.is(true));
        out = Edit4Host.inProject(2, "src_purlist_attach edit.SrcPurListAttachBatchDownloadEdit 2", "op batchdownload");
        // Project 2 has nothing to zip, so no openUrl is issued.
        assertThat(out.toString(), out.stream().noneMatch(line -> line.startsWith("openUrl")), org.hamcrest.CoreMatchers.is(true));
    }
}
