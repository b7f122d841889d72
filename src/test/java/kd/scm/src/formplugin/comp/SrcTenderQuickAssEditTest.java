/*
 * Under decision 20, the quick assessment form refuses to save while abandoned row 1 has no
 * abandon reason. Once a reason is set, the save marks decision 20 as edited and returns save. The
 * stored purchase list lines are printed last.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcTenderQuickAssEditTest {

    @Test
    public void savingNeedsReasonsAndMakesTheQuoteLines() {
        // Saving goes through the bar_save toolbar item, tried once without a reason and once with
        // one.
        List<String> out = Comp2Host.run("open src_decision kd.bos.bill.AbstractBillPlugIn 20", "param projectId 20", "parent", "open src_tenderquick comp.SrcTenderQuickAssEdit", "set isabandon true entryentity 1", "item bar_save", "set abandonreason late entryentity 1", "item bar_save", "store src_decision 20", "store src_purlistf7");

        assertThat(out, hasItem("tip: 已拒标供应商拒标原因不能为空。"));

        assertThat(out, hasItem("store: src_decision id=20, isedited=true"));

        assertThat(out, hasItem("returnData: save"));

    }
}
