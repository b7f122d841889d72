/*
 * The project info form opened under project 1 defaults its technical open scheme. A taxtype set
 * in the child shows on the parent after the child closes. Under project 2 the child fills srctype
 * with flow config 523.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectInfomationEditTest {

    @Test
    public void openSchemesDefaultAndTheTaxTypeGoesBackToTheProject() {
        // show taxtype runs after close, so it reads the parent project, not the child.
        List<String> out = Edit3Host.run("open src_project edit.SrcProjectEdit 1", "parent",
                "open src_projectinfo edit.SrcProjectInfomationEdit 1", "set taxtype 2", "close", "show taxtype");
        assertThat(out, hasItem("changed: tecscheme = src_openscheme_tec#121(技术开标方案)"));
        // The parent now reads taxtype 2, so closing the child carried the value back.
        assertThat(out, hasItem("value: taxtype = 2"));
        // A separate run under project 2 sets srctype to flow config 523.
        assertThat(Edit3Host.child("src_project 2", "src_projectinfo edit.SrcProjectInfomationEdit"),
                hasItem("changed: srctype = pds_flowconfig#523(公开招标流程)"));
    }
}
