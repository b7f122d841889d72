/*
 * Opening a plan item form fills the isv field.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class SrcPlanItemEditTest {

    @Test
    public void theDeveloperIsSetOnOpen() {
        assertThat(Edit3Host.run("open src_planitem edit.SrcPlanItemEdit"), hasItem("changed: isv = standin"));
    }
}
