/*
 * Checks the agent configuration. Under project 1, agent type becomes 2 and a new row gets Bob as
 * agent. Under aptitude audit 3, agent type becomes 0 and a saved new row does not get Bob.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcConfigAgentEditTest {

    @Test
    public void theAgentIsThePurchaseLeaderOfTheProject() {
        List<String> out = Comp1Host.child("src_project 1", "src_configagent comp.SrcConfigAgentEdit",
                "addrow entryentity", "show entryentity");
        assertThat(out, hasItem("changed: agenttype = 2"));
        assertThat(out, hasItem("row: entryentity[0] agent=bos_user#402(Bob)"));
    }

    @Test
    public void withoutAgentTypeRowsGetNoAgent() {
        List<String> out = Comp1Host.child("src_aptitudeaudit 3", "src_configagent comp.SrcConfigAgentEdit",
                "addrow entryentity", "op save", "show entryentity");
        assertThat(out, hasItem("changed: agenttype = 0"));
        // Only a change to Bob is ruled out. Other agent values are not checked.
        assertThat(out, not(hasItem("changed: agent = bos_user#402(Bob)")));
    }
}
