package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectEditTest {

    @Test
    public void thePurchaseListNeedsTheFlowAndAPurchaseTypeBringsItsFlow() {
        List<String> out = Edit3Host.run("open src_project edit.SrcProjectEdit 1", "item purlist", "set managetype 1",
                "answer managetype_callid Yes", "op audit", "set sourcetype 12", "open src_project edit.SrcProjectEdit", "item purlist");
        assertThat(out, hasItem("showForm: src_purlist pk=1 {}"));
        assertThat(out, hasItem("deleted: src_packagef7#32"));
        assertThat(out, hasItem("message: 项目启动审核成功，请及时发送邀请函，否则供应商将无法投标。"));
        assertThat(out, hasItem("changed: srctype = pds_flowconfig#522(单一来源流程)"));
        assertThat(out, hasItem("message: 请先填写寻源流程。"));
    }
}
