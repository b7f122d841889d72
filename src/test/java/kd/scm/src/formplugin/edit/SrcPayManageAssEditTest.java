/*
 * Under payment manage bill 1, each row gets operation buttons by its pay status. Confirm on row
 * 1, which is in status C, is refused. Under bill 2 the whole operation column is hidden.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPayManageAssEditTest {

    @Test
    public void buttonsByPayStatusAndHandlingOnlyInAnAllowedStatus() {
        // The first confirm acts on the default row. The row command then selects row 1 before the
        // second confirm, and the link on billno row 1 opens its payment.
        List<String> out = Edit3Host.child("src_paymanage 1", "src_paymanage_ass edit.SrcPayManageAssEdit 1", "op confirm",
                "row entryentity 1", "op confirm", "link billno 1");
        // Row 0's status allows confirm, reject and exempt, while row 1's allows only return.
        assertThat(out, hasItem("opcolumn: entryentity[0] operation [confirm,reject,exempt]"));
        assertThat(out, hasItem("opcolumn: entryentity[1] operation [return]"));
        assertThat(out, hasItem("tip: 款项状态为C，不能执行该操作。"));
        // The billno link on row 1 opens src_payment at pk 52.
        assertThat(out, hasItem("showForm: src_payment pk=52 {}"));
        // A separate run under paymanage 2 hides the operation column altogether.
        assertThat(Edit3Host.child("src_paymanage 2", "src_paymanage_ass edit.SrcPayManageAssEdit 2"), hasItem("visible: operation=false"));
    }
}
