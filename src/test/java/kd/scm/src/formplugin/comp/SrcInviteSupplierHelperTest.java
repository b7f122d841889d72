/*
 * Checks supplier invitation from a project. The invite operation opens a picker, and the JSON it
 * returns on close becomes supplier rows with source 2 and the supplier's linkman and phone. Under
 * a project managed by package, the package helper opens first and passes its chosen package on to
 * the invite helper.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcInviteSupplierHelperTest {

    @Test
    public void theSuppliersPickedForTheProjectAreInvited() {
        List<String> out = Comp2Host.child("src_project 2", "src_supplier_invite comp.SrcInviteSupplierHelper", "op invitesupplier", "closed 1 {\"managetype\":\"1\",\"supplier\":[201,202],\"condition\":\"east\"}", "show entrysupplier");

        assertThat(out, hasItem("row: entrysupplier[1] suppliertype=bd_supplier, supplier=bd_supplier#202(S2), source=2, linkman=Wu, phone=132, purlistscope=[]"));

    }

    @Test
    public void byPackageThePackageIsPickedFirst() {
        List<String> out = Comp2Host.child("src_project 1", "src_supplier_invite comp.SrcInviteSupplierHelper 1", "op invitesupplier", "param project 1", "parent", "open src_packagehelper comp.SrcPackageHelper", "row entryentity 1", "op confirm", "closed 2 {\"managetype\":\"2\",\"packageid\":801,\"supplier\":[201]}", "show entrysupplier");

        // Selecting row 1 in the package helper passes package 811, Lot2, to the invite helper
        // along with project 1 and no purchase list.
        assertThat(out, hasItem("showForm: pds_invitehelper {project=1, packageid=811, packagename=Lot2, purlistid=0, purlistname=null}"));

        // The row takes packageid 801 from the invite helper's returned data, not the 811 chosen
        // earlier.
        assertThat(out, hasItem("row: entrysupplier[0] suppliertype=bd_supplier, supplier=bd_supplier#201(S1), source=2, package=src_package#801, linkman=Li, phone=131, purlistscope=[]"));

    }
}
