/*
 * Saving a plan scheme writes the field name of each condition row into matchfield. With a single
 * biztype row the value is biztype.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPlanSchemeEditTest {

    @Test
    public void theMatchFieldsAreStoredOnSave() {
        // One condition row naming biztype is added before the save.
        List<String> out = Edit3Host.run("open src_planscheme edit.SrcPlanSchemeEdit", "addrow conditionentry",
                "set fieldname biztype conditionentry 0", "op save");
        assertThat(out, hasItem("changed: matchfield = biztype"));
    }
}
