/*
 * Checks the per-list supplier grid of a supplier notice. Each confirmed bidder gets a boolean
 * column captioned with its name, and each row's supplier list follows the checked columns. A new
 * bill saved with isbycolumn on keeps an unchecked supplier off its row.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcItemSupplierEditTest {

    @Test
    public void eachListGetsTheConfirmedBiddersByColumn() {
        // Unchecking supplier1 on row 0 drops S1 from that row, leaving only S2, while row 1 keeps
        // both suppliers.
        List<String> out = Comp2Host.child("src_notifysupplier 1", "src_itemsupplier comp.SrcItemSupplierEdit 1", "set supplier1 false entryentity 0", "show entryentity");

        assertThat(out, hasItem("caption: supplier2=S2"));

        assertThat(out, hasItem("row: entryentity[0] purlist=src_purlistf7#501, supplier=[bd_supplier#202(S2)], supplier1=false, supplier2=true"));

        assertThat(out, hasItem("row: entryentity[1] purlist=src_purlistf7#502, supplier=[bd_supplier#201(S1),bd_supplier#202(S2)], supplier1=true, supplier2=true"));

    }

    @Test
    public void savingANewBillKeepsTheSuppliersUnchecked() {
        // Opened with no key, the form is a new bill, and isbycolumn is switched on before the
        // uncheck and the save.
        List<String> out = Comp2Host.child("src_notifysupplier 1", "src_itemsupplier comp.SrcItemSupplierEdit", "set isbycolumn true", "set supplier1 false entryentity 0", "op save", "show entryentity");

        // Only part of the row is matched, so the columns after supplier1 are not checked.
        assertThat(out, hasItem(containsString("row: entryentity[0] purlist=src_purlistf7#501, supplier=[bd_supplier#202(S2)], supplier1=false")));

    }
}
