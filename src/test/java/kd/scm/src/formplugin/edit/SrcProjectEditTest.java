/*
 * Drives project 1 and a new project. On project 1, the purchase-list item opens list 1, and
 * changing managetype with a Yes answer deletes a package. Audit shows the start message, and
 * setting sourcetype fills srctype. On the new project, the list item first asks for the flow,
 * then saves and opens the list under the saved id.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectEditTest {

    @Test
    public void thePurchaseListNeedsTheFlowAndAPurchaseTypeBringsItsFlow() {
        // The answer command confirms the prompt raised by the managetype change, which is what
        // removes package 32.
        List<String> out = Edit3Host.run("open src_project edit.SrcProjectEdit 1", "item purlist", "set managetype 1",
                "answer managetype_callid Yes", "op audit", "set sourcetype 12", "open src_project edit.SrcProjectEdit", "item purlist",
                "set srctype 521", "set managetype 2", "set org_tmp 601", "item purlist");
        assertThat(out, hasItem("showForm: src_purlist pk=1 {}"));
        assertThat(out, hasItem("deleted: src_packagef7#32"));
        assertThat(out, hasItem("message: 项目启动审核成功，请及时发送邀请函，否则供应商将无法投标。"));
        // sourcetype 12 brings flow config 522 into srctype.
        assertThat(out, hasItem("changed: srctype = pds_flowconfig#522(单一来源流程)"));
        // The new project's first purlist click comes before srctype is set, which gives this
        // message.
        assertThat(out, hasItem("message: 请先填写寻源流程。"));
        // a new project is saved first and its list opens with the id the save gave it
        assertThat(out.get(out.size() - 1).startsWith("showForm: src_purlist pk="), org.hamcrest.CoreMatchers.is(true));
        // The opened list's pk is not 0, so the list was not opened before the save assigned an
        // id.
        assertThat(out.get(out.size() - 1), org.hamcrest.CoreMatchers.not("showForm: src_purlist pk=0 {}"));
    }
}
