/*
 * Under change bill 801, the member change form loads the project creator and the project members.
 * The new-bidder F7 on row 1 excludes that row's current bidder, user 8. After the form is
 * reopened, the member rows come back with their source entry ids.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectManChgEditTest {

    @Test
    public void theMembersOfTheProjectAreReloaded() {
        List<String> out = Edit3Host.child("src_bidchange 801", "src_project_manchg edit.SrcProjectManChgEdit", "f7 newbidder 1",
                "close", "parent", "open src_project_manchg edit.SrcProjectManChgEdit", "show entryentity");
        assertThat(out, hasItem("changed: projectcreator = bos_user#7(采购员)"));
        // Row 1's bidder is user 8, and the F7 filter leaves id 8 out.
        assertThat(out, hasItem("filter: id != 8"));
        // The reloaded row 1 keeps the member's srcentryid 1002 and seq 2.
        assertThat(out, hasItem("row: entryentity[1] bizrole=src_role#86(评标专家), bidder=bos_user#8(评标专家), srcentryid=1002, seq=2"));
    }
}
