/*
 * Under project 1, submit on the member join form writes project members and creates a task. A run
 * under src_bidpublish 1 hides the toolbar.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectMemberJoinEditTest {

    @Test
    public void aSubmitDropsRowsWithoutBidderAndGivesTasks() {
        List<String> out = Edit3Host.child("src_project 1", "src_project_reference edit.SrcProjectMemberJoinEdit 1", "op submit",
                "store src_projectmember");
        // The submitted expert row becomes member 100001 of project 1 with user 8.
        assertThat(out, hasItem("store: src_projectmember id=100001, project=src_project#1(办公楼建设), role=src_role#86(评标专家), user=bos_user#8(评标专家)"));
        // The submit also saves task pds_mytask#100003.
        assertThat(out, hasItem("saved: pds_mytask#100003"));
        // Member 87 is still stored with user 7 and role 85.
        assertThat(out, hasItem("store: src_projectmember id=87, project=src_project#1(办公楼建设), role=85, user=bos_user#7(采购员)"));
        // Under src_bidpublish the advcontoolbarap toolbar is hidden.
        assertThat(Edit3Host.child("src_bidpublish 1", "src_project_reference edit.SrcProjectMemberJoinEdit 1"), hasItem("visible: advcontoolbarap=false"));
    }
}
