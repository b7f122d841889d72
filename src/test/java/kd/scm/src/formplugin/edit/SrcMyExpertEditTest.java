/*
 * Opens the personal expert form for two users. The first user finds expert E001 and can open its
 * change bill. The user loaded from user9.json is refused on open because they are not an expert
 * in the pool.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcMyExpertEditTest {

    @Test
    public void theExpertOfTheUserOpensAndAChangeIsMade() {
        // The data command swaps in user9.json between the two opens, so the second open runs as
        // another user.
        List<String> out = Edit3Host.run("open src_myexpert edit.SrcMyExpertEdit", "show number", "op mychange", "data user9.json",
                "open src_myexpert edit.SrcMyExpertEdit");
        assertThat(out, hasItem("value: number = E001"));
        // mychange opens change form src_myexpertchg at pk 81 with no extra parameters.
        assertThat(out, hasItem("showForm: src_myexpertchg pk=81 {}"));
        assertThat(out, hasItem("cancel: open src_myexpert 您不是专家库的专家，无法查看资料。"));
    }
}
