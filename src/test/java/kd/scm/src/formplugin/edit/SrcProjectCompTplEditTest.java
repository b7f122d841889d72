/*
 * Opening project 1 with SrcProjectCompTplEdit loads its data, shown by billno P001.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class SrcProjectCompTplEditTest {

    @Test
    public void theProjectOpensWithItsData() {
        assertThat(Edit3Host.run("open src_project edit.SrcProjectCompTplEdit 1", "show billno"), hasItem("value: billno = P001"));
    }
}
