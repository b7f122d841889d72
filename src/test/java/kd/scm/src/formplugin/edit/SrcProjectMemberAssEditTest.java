/*
 * Adds a member row under project 1 and submits it, then makes that row repeat another row and
 * submits again. The first submit saves a usual-user record. The second is cancelled as a
 * duplicate.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectMemberAssEditTest {

    @Test
    public void membersBecomeTheProjectsAndARepeatIsRefused() {
        // Row index 2 first gets bidder 8 and role 85. It is later switched to bidder 7 with
        // entrystatus A.
        List<String> out = Edit3Host.child("src_project 1", "src_project_man edit.SrcProjectMemberAssEdit 1", "addrow entryentity",
                "set bidder 8 entryentity 2", "set bizrole 85 entryentity 2", "op submit", "set bidder 7 entryentity 2",
                "set entrystatus A entryentity 2", "op submit");
        // Choosing bidder 8 brings that user's phone 010-2 into the row.
        assertThat(out, hasItem("changed: phone = 010-2"));
        assertThat(out, hasItem("saved: src_usualuser#100005"));
        // The message counts rows from 1, so entry index 2 is row 3, which repeats row 1.
        assertThat(out, hasItem("cancel: submit 第1行与第3行重复，请修改。"));
    }
}
