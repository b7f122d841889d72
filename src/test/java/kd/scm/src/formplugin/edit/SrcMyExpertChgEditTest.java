/*
 * Edits the phone on expert change bill 81, submits it, and then tries to delete the bill. The
 * submit records the field change and writes the new phone onto expert 71, and the later delete is
 * refused.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcMyExpertChgEditTest {

    @Test
    public void theSubmittedChangeIsAuditedAndWrittenToTheExpert() {
        List<String> out = Edit3Host.run("open src_myexpertchg edit.SrcMyExpertChgEdit 81", "set phone 010-9", "op submit",
                "show entryentity", "store src_expert 71", "op mydelete");
        // The change row keeps both sides of the edit: phone went from 010-1 to 010-9.
        assertThat(out, hasItem("row: entryentity[0] fieldname=phone, oldvalue=010-1, newvalue=010-9, id=100001"));
        // The stored expert 71 now carries phone=010-9, so a submit is enough to write the change
        // back.
        assertThat(out, hasItem("store: src_expert id=71, number=E001, name=采购员, user=bos_user#7(采购员), status=C, enable=1, phone=010-9, major=土建"));
        // mydelete after the submit is refused, because only saved-but-unsubmitted change requests
        // may be deleted.
        assertThat(out, hasItem("tip: 只能删除暂存的变更申请。"));
    }
}
