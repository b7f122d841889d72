/*
 * Opens win rule form 1 alone and checks that package becomes required. Each ratio column is
 * enabled or disabled per row by that row's winner quantity. Setting scheme 96 offers the ratio
 * types manual, automatic by project, and no share allocation.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectWinruleRatioTypeEditTest {

    @Test
    public void shareColumnsFollowTheRowsQuantities() {
        List<String> out = Comp2Host.run("open src_winrule comp.SrcProjectWinruleRatioTypeEdit 1", "set entrywinerqty 1 entryentity 0", "set scheme 96");

        assertThat(out, hasItem("mustInput: package=true"));

        // Row 0, set to one winner, has orderratio03 disabled, while orderratio05 stays enabled on
        // row 1.
        assertThat(out, hasItem("enable: orderratio03 row 0=false"));

        assertThat(out, hasItem("enable: orderratio05 row 1=true"));

        assertThat(out, hasItem("comboItems: ratiotype [1=手工分配份额, 2=自动分配份额(按项目), 9=不需要份额分配与控制。]"));

    }
}
