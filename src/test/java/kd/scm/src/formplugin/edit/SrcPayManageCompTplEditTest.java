/*
 * querysurplus opens the fee surplus list filtered to the suppliers at the bill's bid opening.
 * Bill 1 has suppliers 201 and 202, and bill 3 has none.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPayManageCompTplEditTest {

    @Test
    public void theSurplusListShowsTheBidOpeningSuppliers() {
        List<String> out = Edit3Host.run("open src_paymanage edit.SrcPayManageCompTplEdit 1", "op querysurplus",
                "open src_paymanage edit.SrcPayManageCompTplEdit 3", "op querysurplus");
        // Bill 1's bid-opening suppliers 201 and 202 become the in-list of the filter.
        assertThat(out, hasItem("showForm: src_feesurplus {} filter=[supplier in (201,202)]"));
        // With no bid-opening suppliers on bill 3, the filter keeps an empty in-list and is not
        // dropped, so the list shows no suppliers.
        assertThat(out, hasItem("showForm: src_feesurplus {} filter=[supplier in ()]"));
    }
}
