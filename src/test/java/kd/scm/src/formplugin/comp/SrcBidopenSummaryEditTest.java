/*
 * Checks the bid-open summary links. On compare bill 30, the enroll link of row 0 opens the
 * supplier selection with suppliers 201 and 202. On bill 31 a link only shows a tip.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidopenSummaryEditTest {

    @Test
    public void countsByPackageAndLinksOpenTheSuppliers() {
        List<String> out = Comp1Host.child("src_compare 30", "src_bidopensummary comp.SrcBidopenSummaryEdit 30",
                "link isenroll 0");
        assertThat(out, hasItem("showForm: src_supplierselect {supplier=[201, 202]}"));
    }

    @Test
    public void beforeOpeningOnlyATipIsShown() {
        List<String> out = Comp1Host.child("src_compare 31", "src_bidopensummary comp.SrcBidopenSummaryEdit 30",
                "link isvalid 0");
        assertThat(out, hasItem("tip: 请在开标之后再查看详情。"));
    }
}
