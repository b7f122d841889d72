/*
 * Scripts the invite supplier change form under a bid change parent and checks its rules from the
 * host output. These cover package visibility and the required flag, the order package, then
 * supplier, then supplier user, duplicate rows on submit, a single-package bill and a
 * supplier-bound change.
 */
package kd.scm.src.formplugin.bidchange;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcInviteSupplierChgEditTest {

    private static final String OPEN = "open src_invitesupplier_chg bidchange.SrcInviteSupplierChgEdit";

    @Test
    public void multiPackageNeedsThePackageBeforeTheSupplierAndRejectsRepeats() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 801", "parent", OPEN,
                "addrow entrysupplier", "f7 supplier 0", "set package 22 entrysupplier 0", "f7 supplier 0",
                "set supplier 202 entrysupplier 0", "addrow entrysupplier", "set package 22 entrysupplier 1",
                "set supplier 202 entrysupplier 1", "op submit");
        assertThat(out, hasItem("visible: package=true"));
        assertThat(out, hasItem("mustInput: package=true"));
        // Opening the supplier F7 before a package is set shows this tip and cancels the F7.
        assertThat(out, hasItem("tip: 请先选择标段，再选择供应商。"));
        assertThat(out, hasItem("cancel: f7 supplier"));
        // Once package 22 is set, the supplier F7 leaves out supplier 201 and offers only S2.
        assertThat(out, hasItem("filter: id not in (201)"));
        assertThat(out, hasItem("f7rows: bd_supplier#202(S2)"));
        // Choosing a supplier fills its link man.
        assertThat(out, hasItem("changed: linkman = L2"));
        // Two rows with the same package and supplier fail on submit, with a message naming both
        // row numbers.
        assertThat(out, hasItem("cancel: submit 第1行与第2行数据重复，请修改。"));
    }

    @Test
    public void singlePackageFillsTheOnlyPackageAndSubmitDropsRowsWithoutSupplier() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 802", "parent", OPEN,
                "addrow entrysupplier", "addrow entrysupplier", "set supplier 201 entrysupplier 0", "op submit",
                "show entrysupplier");
        assertThat(out, hasItem("visible: package=false"));
        assertThat(out, hasItem("success: submit"));
        // With one package, the row gets package 23 without it being set, and the row with no
        // supplier is removed on submit.
        assertThat(out, hasItem("row: entrysupplier[0] package=src_packagef7#23, supplier=bd_supplier#201(S1), linkman=L1, phone=T1, id=100002"));
        assertFalse(out.stream().anyMatch(line -> line.startsWith("row: entrysupplier[1]")));
    }

    @Test
    public void aSupplierBoundChangeHidesInvitedPackagesAndFillsItsSupplier() {
        List<String> out = BidchangeHost.run("open tnd_bidchange kd.bos.bill.AbstractBillPlugIn 805", "parent", OPEN,
                "addrow entrysupplier", "f7 package 0", "set package 22 entrysupplier 0", "show entrysupplier");
        assertThat(out, hasItem("visible: invitesupplier=false"));
        assertThat(out, hasItem("changed: issupplier = true"));
        // For a supplier-bound change, the package F7 is limited to project 1 and leaves out
        // package 21.
        assertThat(out, hasItem("filter: project = 1 AND (id not in (21))"));
        assertThat(out, hasItem("f7rows: src_packagef7#22"));
        assertThat(out, hasItem("changed: supplier = bd_supplier#201(S1)"));
    }

    @Test
    public void supplierUserF7NeedsTheSupplierAndKeepsItsBusinessPartner() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 801", "parent", OPEN,
                "addrow entrysupplier", "f7 supplieruser 0", "set package 22 entrysupplier 0",
                "set supplier 201 entrysupplier 0", "f7 supplieruser 0");
        assertThat(out, hasItem("tip: 请先选择供应商。"));
        assertThat(out, hasItem("cancel: f7 supplieruser"));
        // After the supplier is set, the supplier-user F7 is filtered by business partner 301.
        assertThat(out, hasItem("filter: bizpartner = 301"));
        assertThat(out, hasItem("f7rows: bd_supplieruser#351"));
    }
}
