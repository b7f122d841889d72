/*
 * Checks the aptitude detail list opened under an aptitude audit. It covers the rows loaded with
 * the supplier's reply, the return of a selected scoring task, and the hiding of the reply columns
 * for audit 4.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcAptitudeDetailEditTest {

    @Test
    public void loadsEnabledScorersRowsWithTheSuppliersReply() {
        // Row 0 is selected before return, so the message counts exactly one returned scoring
        // task.
        List<String> out = Comp1Host.child("src_aptitudeaudit 3", "src_aptitudedetail comp.SrcAptitudeDetailEdit",
                "show entryentity", "row entryentity 0", "op return");
        assertThat(out, hasItem("visible: property02=false"));
        assertThat(out, hasItem("row: entryentity[0] billid=src_scoretask#1221, entryid=src_indexentry#1301(License), "
                + "supplier=bd_supplier#201(S1), scorer=[bos_user#401(Ann)], value=1, isaptitudereply=true, "
                + "aptitudereply=Licence attached, aptitudedate=2026-11-20 00:00:00"));
        assertThat(out, hasItem("message: 已退回1个评分任务。"));
    }

    @Test
    public void withoutReplyTheReplyColumnsAreHidden() {
        // Audit 4 has no reply, so all four reply columns are hidden in one visibility line.
        List<String> out = Comp1Host.child("src_aptitudeaudit 4", "src_aptitudedetail comp.SrcAptitudeDetailEdit");
        assertThat(out, hasItem("visible: aptitudereply,aptitudereply_fj,aptitudedate,isaptitudereply=false"));
    }
}
