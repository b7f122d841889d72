/*
 * Viewing negotiation bills from the purchase list opens the latest round for project 1, bill 932.
 * In project 2, which has no negotiation bill, the operation is cancelled with a message.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListNegEditTest {

    @Test
    public void theLastRoundIsOpenedAndAProjectWithoutNegotiationIsTold() {
        List<String> out = Edit4Host.inProject(1, "src_purlist_neg edit.SrcPurListNegEdit", "op viewnegbill");
        assertThat(out, hasItem("showForm: src_negotiatebill pk=932 {}"));
        out = Edit4Host.inProject(2, "src_purlist_neg edit.SrcPurListNegEdit", "op viewnegbill");
        // The message asks for a negotiation bill to be added first, and viewnegbill is cancelled.
        assertThat(out, hasItems("message: 请先添加议价单。", "cancel: viewnegbill"));
    }
}
