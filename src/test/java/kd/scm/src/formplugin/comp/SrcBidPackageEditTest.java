/*
 * Checks query on the bid package component. With no selection it gives a tip. With rows 0 and 1
 * selected it opens the requirement query on purlists 501 to 503. The purlist F7 offers only 504.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidPackageEditTest {

    @Test
    public void queryOpensTheRequirementsOfTheSelectedPackages() {
        List<String> out = Comp1Host.child("src_project 1", "src_bidpackage comp.SrcBidPackageEdit 1", "op query",
                "f7 purlist 0", "row entryentity 0,1", "op query");
        assertThat(out, hasItem("tip: 请选择要查看的标包。"));
        assertThat(out, hasItem("f7rows: src_purlist#504(Cable)"));
        assertThat(out, hasItem("showForm: src_purlistquery {} filter=[purlist in (501,502,503) AND (billtype = '1')]"));
    }
}
