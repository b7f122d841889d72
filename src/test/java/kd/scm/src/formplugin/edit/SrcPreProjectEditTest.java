/*
 * The source F7 on a new pre-project lists nothing until srctype 521 is set, and then lists
 * demands 1002 and 1003. Saving sets the current node. Switching source from 1002 to 1003 unlinks
 * 1002, and setting a business type clears srctype.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPreProjectEditTest {

    @Test
    public void theDemandPickedIsLinkedAndTheOneBeforeUnlinked() {
        // The first source F7 runs before srctype is set, so its row list is empty.
        List<String> out = Edit3Host.run("open src_preproject edit.SrcPreProjectEdit", "f7 source", "set srctype 521", "f7 source",
                "op save", "set source 1002", "set source 1003", "store src_demand", "set biztype 18");
        assertThat(out, hasItem("f7rows: "));
        assertThat(out, hasItem("f7rows: src_demand#1002, src_demand#1003"));
        // The save sets currentnode to biz node 564.
        assertThat(out, hasItem("changed: currentnode = pds_biznode#564(预立项)"));
        // After source moves on to 1003, demand 1002 is stored with parentid 0, so it is no longer
        // linked.
        assertThat(out, hasItem("store: src_demand id=1002, billno=XQ001, billstatus=C, srctype2=521, parentid=0"));
        // Setting biztype 18 clears srctype.
        assertThat(out, hasItem("changed: srctype = null"));
    }
}
