/*
 * Opening quote detail form 1 alone loads the opened details ordered by purchase list. List 501
 * with S2 at price 11 comes before list 502 with S1 at price 9, even though its id 92 is higher.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcVieQuoteDetailEditTest {

    @Test
    public void loadsOpenedDetailsByPurchaseList() {
        List<String> out = Comp2Host.run("open src_viequotedetail comp.SrcVieQuoteDetailEdit 1", "show entryentity");

        assertThat(out, hasItem("row: entryentity[0] purlist=src_purlist#501, supplier=bd_supplier#202(S2), price=11, id=92"));

        assertThat(out, hasItem("row: entryentity[1] purlist=src_purlist#502, supplier=bd_supplier#201(S1), price=9, id=91"));

    }
}
