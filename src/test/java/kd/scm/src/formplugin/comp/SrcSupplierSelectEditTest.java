/*
 * Checks how enrolled suppliers are recommended into the tender supplier list and taken back out.
 * Recommending with no row selected gives a tip. Recommending enrolments 0 and 1 adds their
 * supplier rows with publishstatus A. Unrecommending row 1 drops S2's row and sets isselect false.
 * Automatic recommendation takes each enrolment only once.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcSupplierSelectEditTest {

    @Test
    public void recommendsSelectedEnrolmentsAndTakesThemBack() {
        List<String> out = Comp2Host.child("src_selectsupplier2 1", "src_supplier_select2 comp.SrcSupplierSelectEdit 1", "op recommend", "row entryenroll 0,1", "op recommend", "row entrysupplier 1", "op unrecommend", "show entrysupplier");

        assertThat(out, hasItem("tip: 请选择需要处理的分录行。"));

        assertThat(out, hasItem("row: entrysupplier[0] supplier=bd_supplier#201(S1), package=src_package#801, publishstatus=A, suppliertype=bd_supplier, linkman=Li, supname=S1, supplier_id=201, package_id=801, istender=true"));

        assertThat(out, hasItem("changed: isselect = false"));

        // The S2 row from enrolment 1 is expected to be gone after the unrecommend.
        assertThat(out, not(hasItem("row: entrysupplier[1] supplier=bd_supplier#202(S2), package=src_package#802, publishstatus=A, suppliertype=bd_supplier, supname=S2, supplier_id=202, package_id=802, istender=true")));

    }

    @Test
    public void autoRecommendTakesEachEnrolmentOnce() {
        // Automatic recommendation runs twice, with the rows shown in between.
        List<String> out = Comp2Host.child("src_selectsupplier2 1", "src_supplier_select2 comp.SrcSupplierSelectEdit 1", "op autorecommend", "show entrysupplier", "op autorecommend");

        // The automatically recommended S2 row carries Wu's contact details and id 100002.
        assertThat(out, hasItem("row: entrysupplier[1] supplier=bd_supplier#202(S2), package=src_package#802, publishstatus=A, suppliertype=bd_supplier, linkman=Wu, phone=132, supname=S2, id=100002"));

        // On the second run every enrolment is already recommended, so the tip says there is no
        // supplier left to recommend.
        assertThat(out, hasItem("tip: 没有需要推荐的供应商。"));

    }
}
