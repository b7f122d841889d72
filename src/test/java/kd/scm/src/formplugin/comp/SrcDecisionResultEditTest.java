/*
 * Checks the decision result component under decision 7. Resultstatus is required, and istemppush
 * is changed to false. Tempreason turns both optional and required as status and temp push change.
 * Under decision 8, decidenumber is optional.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcDecisionResultEditTest {

    @Test
    public void decisionFieldsAreMandatoryAndTempPushNeedsStatusA() {
        List<String> out = Comp1Host.child("src_decision 7", "src_decisionresult comp.SrcDecisionResultEdit 70",
                "set resultstatus B", "set resultstatus A", "set istemppush true");
        assertThat(out, hasItem("mustInput: resultstatus=true"));
        assertThat(out, hasItem("changed: istemppush = false"));
        assertThat(out, hasItem("mustInput: tempreason=false"));
        assertThat(out, hasItem("mustInput: tempreason=true"));
    }

    @Test
    public void withoutDecisionResultTheFieldsAreOptional() {
        List<String> out = Comp1Host.child("src_decision 8", "src_decisionresult comp.SrcDecisionResultEdit 70");
        assertThat(out, hasItem("mustInput: decidenumber=false"));
    }
}
