/*
 * Under tender selection 2, recommending enrolment 0 gives a tip that the invited supplier rows
 * have changed and need a refresh. No change of isselect to true is printed.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcSupplierValidateTenderModelDataTest {

    @Test
    public void aStaleTenderSelectionIsNotRecommended() {
        List<String> out = Comp2Host.child("src_selectsupplier2 2", "src_supplier_select2 comp.SrcSupplierSelectEdit 2", "row entryenroll 0", "op recommend");

        assertThat(out, hasItem("tip: 邀请供应商分录数据有更新,请刷新后重试。"));

        assertThat(out, not(hasItem("changed: isselect = true")));

    }
}
