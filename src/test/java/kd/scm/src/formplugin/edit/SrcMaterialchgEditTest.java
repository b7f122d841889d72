/*
 * Runs SrcMaterialchgEdit under change bill src_bidchange 801 through Edit3Host.child and reads
 * the returned transcript. Row 0's material name is cleared before its material F7 opens, then the
 * form is closed and reopened. The checks cover the loaded row, the F7 candidates, and what the
 * reopened form prints.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcMaterialchgEditTest {

    @Test
    public void theProjectsMaterialsLoadAndANameMayNotBeEmptied() {
        // materialnane is set to null on row 0 before anything is shown, so the later row dump
        // shows whether the clear took effect.
        List<String> out = Edit3Host.child("src_bidchange 801", "src_materialchg edit.SrcMaterialchgEdit", "set materialnane null entryentity 0",
                "f7 material 0", "show entryentity", "close", "open src_materialchg edit.SrcMaterialchgEdit", "show entryentity");
        // The dumped row still has materialnane=钢筋 after the null was set, so the name was not
        // emptied.
        assertThat(out, hasItem("row: entryentity[0] package=src_packagef7#31, material=bd_material#501(钢筋), materialnane=钢筋, qty=10, ischanged=1, isbizitem=0, id=41"));
        // The material F7 on row 0 offers bd_material#503, not the 501 the row already holds.
        assertThat(out, hasItem("f7rows: bd_material#503(水泥)"));
        // The last transcript line is the echo of the second show, so the reopened form printed no
        // rows after it.
        assertThat(out.get(out.size() - 1), is("> show entryentity"));
    }
}
