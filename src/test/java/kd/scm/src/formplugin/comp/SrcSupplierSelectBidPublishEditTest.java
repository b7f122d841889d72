/*
 * Runs the selection form with both the select and publish plug-ins. Publishing with no supplier
 * selected gives a message. After enrolment 0 is recommended and its supplier row is selected,
 * publishing succeeds and the row's publishstatus becomes B.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcSupplierSelectBidPublishEditTest {

    @Test
    public void publishingInvitesTheSelectedSuppliers() {
        // The two plug-ins are listed with commas in one form spec, select first and publish
        // second.
        List<String> out = Comp2Host.child("src_selectsupplier2 1", "src_supplier_select2 comp.SrcSupplierSelectEdit,comp.SrcSupplierSelectBidPublishEdit 1", "op batchpublish", "row entryenroll 0", "op recommend", "row entrysupplier 0", "op batchpublish", "show entrysupplier");

        assertThat(out, hasItem("message: 请选中供应商数据才能发标。"));

        assertThat(out, hasItem("message: 发标成功。"));

        assertThat(out, hasItem("row: entrysupplier[0] supplier=bd_supplier#201(S1), package=src_package#801, publishstatus=B, suppliertype=bd_supplier, linkman=Li, supname=S1, supplier_id=201, package_id=801, istender=true"));

    }
}
