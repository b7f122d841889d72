/*
 * Opens a decision bill, marks it with the parent line, then opens the quick purchase-list form,
 * and checks the rows it shows, a save refused for a repeated row and the save that succeeds once
 * that row is deleted.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistAssQuickEditTest {

    @Test
    public void theListIsBuiltFromTheBillAndARepeatedRowStopsTheSave() {
        List<String> out = Edit4Host.run("open src_decision kd.bos.bill.AbstractBillPlugIn 4", "parent",
                "open src_purlist_quick edit.SrcPurlistAssQuickEdit 4", "show entryentity", "op save", "delrow entryentity 2", "op save");
        // The exception names material paper with supplier S1 twice; after row 2 is deleted the
        // second save prints saved for bill 4.
        assertThat(out, hasItems("row: entryentity[1] materialnane=ink, qty=20, supplier=bd_supplier#202(S2)",
                "exception: KDBizException: 物料paper的供应商S1重复，请合并为一行。", "saved: src_purlist_quick#4"));
    }
}
