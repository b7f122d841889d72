/*
 * Under bid opening 1 the supplier opening form loads ranks that can be edited and saved back to
 * the stored bid opening supplier records. Under bid opening 2 the opening type is disabled and
 * the rank cells are locked.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcSupplierOpenEditTest {

    @Test
    public void ranksAreLoadedAndSavedBack() {
        // Rank 5 set on row 0 shows up in stored record 2002, which is S2's record for bill 1.
        List<String> out = Comp2Host.child("src_bidopen 1", "src_supplier_open comp.SrcSupplierOpenEdit", "set rank 5 entryentity 0", "op save", "store src_bidopensupplier 2002");

        assertThat(out, hasItem("store: src_bidopensupplier id=2002, billid=1, supplier=bd_supplier#202(S2), istender=true, isconfirm=true, package=src_package#801, isdiscard=0, isaptitude=1, rank=5, isvalid=true"));

        // The rank lock printed for bid opening 2 must not appear under bid opening 1.
        assertThat(out, not(hasItem("enable: rank row -1=false")));

    }

    @Test
    public void anOpenedRecordLocksTheRanks() {
        List<String> out = Comp2Host.child("src_bidopen 2", "src_supplier_open comp.SrcSupplierOpenEdit");

        assertThat(out, hasItem("enable: supopentype=false"));

        assertThat(out, hasItem("enable: rank row -1=false"));

    }
}
