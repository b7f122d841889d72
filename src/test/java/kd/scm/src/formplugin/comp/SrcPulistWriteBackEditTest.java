/*
 * Saving standard purchase list form 1 under project 1 saves component template 1. The form is
 * then closed and form 2 is opened under the same project, and saving it is expected not to save
 * template 2.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPulistWriteBackEditTest {

    @Test
    public void aMallRowSavesTheComponent() {
        List<String> out = Comp2Host.child("src_project 1", "src_purlist_stand comp.SrcPulistWriteBackEdit 1", "op save", "close", "parent", "open src_purlist_stand comp.SrcPulistWriteBackEdit 2", "op save");

        assertThat(out, hasItem("saved: src_purlistcomptpl#1"));

        assertThat(out, not(hasItem("saved: src_purlistcomptpl#2")));

    }
}
