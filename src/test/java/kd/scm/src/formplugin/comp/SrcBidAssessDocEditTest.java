/*
 * Checks the document list of a bid assessment. With project 1 as a parameter, the supplier
 * columns are hidden and row 0 carries that project's document spec.pdf. Assessment 42 loads a row
 * without file type, name or attachment.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidAssessDocEditTest {

    @Test
    public void theProjectsDocumentFilterLoadsOnlyItsKindsOfDocument() {
        List<String> out = Comp1Host.run("open src_bidassess kd.bos.bill.AbstractBillPlugIn 40", "param project 1",
                "parent", "open src_bidassessdoc comp.SrcBidAssessDocEdit 45", "show entryentity");
        assertThat(out, hasItem("visible: supplier,suppliername=false"));
        assertThat(out, hasItem("row: entryentity[0] supplier=bd_supplier#201(S1), packfiletype=2, "
                + "packfilename=spec.pdf, bidattach=[bd_attachment#2101(spec.pdf)], purlist=src_purlist#501(Pipe)"));
    }

    @Test
    public void aParallelOpeningBeforeTheTechnicalBidsAreOpenedLoadsNothing() {
        // This test opens through child, so unlike the first test no project parameter is passed.
        List<String> out = Comp1Host.child("src_bidassess 42", "src_bidassessdoc comp.SrcBidAssessDocEdit 45",
                "show entryentity");
        assertThat(out, hasItem("row: entryentity[0] packfiletype=, packfilename=, bidattach=[]"));
    }
}
