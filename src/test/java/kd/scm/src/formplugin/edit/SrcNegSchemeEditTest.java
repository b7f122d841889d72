/*
 * A new negotiation scheme takes its currency from the org on open. Saving with two condition rows
 * that both name sourcetype writes the matchfield value.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcNegSchemeEditTest {

    @Test
    public void newSchemeTakesOrgAndItsCurrencyAndStoresItsMatchFields() {
        // Both condition rows set fieldname to the same sourcetype, so the save sees a duplicate
        // field.
        List<String> out = Edit3Host.run("open src_negscheme edit.SrcNegSchemeEdit", "addrow conditionentry",
                "set fieldname sourcetype conditionentry 0", "addrow conditionentry", "set fieldname sourcetype conditionentry 1", "op save");
        assertThat(out, hasItem("changed: currency = bd_currency#1(人民币)"));
        // The whole matchfield value is sourcetype, so the duplicate row adds nothing to it.
        assertThat(out, hasItem("changed: matchfield = sourcetype"));
    }
}
