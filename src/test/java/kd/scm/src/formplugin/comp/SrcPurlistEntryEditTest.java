/*
 * The purchase list entry form takes index 1, material 302 and a material name from parameters set
 * under standard purchase list 1. After the confirm, row 1 is shown with that material, that name
 * and reqsource 1, and the entry form closes.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistEntryEditTest {

    @Test
    public void confirmWritesTheRowBack() {
        List<String> out = Comp2Host.run("open src_purlist_stand kd.bos.bill.AbstractBillPlugIn 1", "param index 1", "param material 302", "param materialnane \"Gatevalve\"", "parent", "open src_purlistentry comp.SrcPurlistEntryEdit", "op confirm", "show entryentity");

        assertThat(out, hasItem("row: entryentity[1] material=bd_material#302(M2), materialnane=Gatevalve, reqsource=1"));

        assertThat(out, hasItem("close: src_purlistentry"));

    }
}
