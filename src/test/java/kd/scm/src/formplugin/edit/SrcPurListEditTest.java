/*
 * Submitting purchase list 1 fills isitemsupplier and tenderside and pushes an action to the
 * project form. Submitting list 2 succeeds with no push. When isadd is set on the list, it is sent
 * to both open list components.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListEditTest {

    @Test
    public void aSubmitRefreshesTheProjectUnlessTheNodeNeedsAudit() {
        // bar_tplsetting is clicked before the submit and opens the pds_tplset form.
        List<String> out = Edit4Host.inProject(1, "src_purlist edit.SrcPurListEdit 1", "item bar_tplsetting", "op submit");
        assertThat(out, hasItems("changed: isitemsupplier = false", "changed: tenderside = bos_org#601(HQ)", "sendFormAction: src_project"));
        assertThat(out.toString(), out.stream().anyMatch(line -> line.startsWith("showForm: pds_tplset")), org.hamcrest.CoreMatchers.is(true));
        out = Edit4Host.inProject(2, "src_purlist edit.SrcPurListEdit 2", "op submit");
        // List 2's submit succeeds, but the project form gets no action.
        assertThat(out, hasItem("success: submit"));
        assertThat(out, not(hasItem("sendFormAction: src_project")));
    }

    @Test
    public void isaddIsCopiedToBothOpenListComponents() {
        // The back command returns to src_purlist after each component is opened, so both
        // components are open when isadd is set on the list.
        List<String> out = Edit4Host.run("open src_purlist edit.SrcPurListEdit 1", "parent", "open src_purlist_stand edit.SrcPurlistAssEdit 1",
                "back src_purlist", "parent", "open src_purlist02 edit.SrcPurlistAssEdit", "back src_purlist", "set isadd true");
        // Only the last four lines are checked, so both actions come from the isadd change.
        assertThat(out.subList(out.size() - 4, out.size()), hasItems("sendFormAction: src_purlist_stand", "sendFormAction: src_purlist02"));
    }
}
