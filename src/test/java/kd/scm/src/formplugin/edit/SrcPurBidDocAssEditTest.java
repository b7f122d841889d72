/*
 * Under tender bill 901, the bid document form empties the attachments of any package whose
 * document fee is unpaid and gives a tip. Paid package 21 keeps spec.txt, and its file name is
 * copied into packfilename.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurBidDocAssEditTest {

    @Test
    public void thePackagesWhoseFeeIsUnpaidLoseTheirDocuments() {
        List<String> out = Edit4Host.run("open tnd_tenderbill kd.bos.bill.AbstractBillPlugIn 901", "parent",
                "open src_biddoc_src edit.SrcPurBidDocAssEdit 1", "show entryentity", "set bidattach 951 entryentity 1");
        // Package 22 shows an empty bidattach even after attachment 951 is set on its row. Package
        // 21 keeps attachment 951 with packfilename spec.txt.
        assertThat(out, hasItems("tip: 标书费未缴纳的标段不能下载标书。", "row: entryentity[1] package=src_packagef7#22, bidattach=[]",
                "row: entryentity[0] package=src_packagef7#21, bidattach=[bd_attachment#951(spec.txt)], packfilename=spec.txt",
                "changed: packfilename = spec.txt"));
    }
}
