/*
 * The package F7 on the pattern form is cancelled while no project is set. Once project 1 is set,
 * it lists that project's two packages. Saving then writes scoreformula 2.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPatternEditTest {

    @Test
    public void theF7sNeedTheProjectAndListItsRows() {
        List<String> out = Edit3Host.run("open src_pattern edit.SrcPatternEdit", "f7 package 0", "set project 1", "f7 package 0",
                "op save");
        // The first F7 runs before set project, which is why it is cancelled.
        assertThat(out, hasItem("cancel: f7 package"));
        // With project 1 set, the F7 offers packages 31 and 32.
        assertThat(out, hasItem("f7rows: src_packagef7#31, src_packagef7#32"));
        assertThat(out, hasItem("changed: scoreformula = 2"));
    }
}
