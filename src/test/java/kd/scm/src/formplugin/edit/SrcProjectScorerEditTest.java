/*
 * With project 1's bid-open config as parent, confirming the scorer form returns the project's
 * enabled scorers as user ids 7 and 8.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectScorerEditTest {

    @Test
    public void theProjectsEnabledScorersAreHandedBack() {
        List<String> out = Edit3Host.child("src_project 1", "src_bidopen_config kd.bos.bill.AbstractBillPlugIn 1", "parent",
                "open src_projectscorer edit.SrcProjectScorerEdit", "op confirm");
        // The returned data is the list of user ids 7 and 8.
        assertThat(out, hasItem("returnData: [7, 8]"));
    }
}
