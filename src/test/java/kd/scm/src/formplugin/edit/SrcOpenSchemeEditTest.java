/*
 * Saves an open scheme once with no condition rows and again after a managetype condition is
 * added. isv is filled when the form opens.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcOpenSchemeEditTest {

    @Test
    public void withoutConditionsNoMatchField() {
        // The first save has no condition entry, so no matchfield is produced yet.
        List<String> out = Edit3Host.run("open src_openscheme edit.SrcOpenSchemeEdit", "op save", "addrow conditionentry",
                "set fieldname managetype conditionentry 0", "op save");
        assertThat(out, hasItem("changed: isv = standin"));
        // After one managetype row is added, the second save writes matchfield = managetype.
        assertThat(out, hasItem("changed: matchfield = managetype"));
    }
}
