/*
 * Saving negotiation selection 3 is cancelled with a message that the enrolled supplier rows have
 * changed and the form must be refreshed.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcSupplierValidateModelDataTest {

    @Test
    public void aStaleNegotiationSelectionIsNotSaved() {
        List<String> out = Comp2Host.child("src_selectsupplier 3", "src_supplier_select comp.SrcSupplierSelectEdit 3", "op save");

        assertThat(out, hasItem("cancel: save 报名供应商分录数据有更新,请刷新后重试。"));

    }
}
