/*
 * Checks the archive file component under two projects. Project 1 takes type 2 from its file
 * scheme and keeps the package field visible. Project 2 has no file scheme, so its type is empty
 * and the package is hidden.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcArchiveFileEditTest {

    @Test
    public void typeComesFromTheFileSchemeAndThePackageShowsOnlyByPackage() {
        List<String> out = Comp1Host.child("src_project 1", "src_archivefile comp.SrcArchiveFileEdit", "show type");
        assertThat(out, hasItem("value: type = 2"));
        assertThat(out, not(hasItem("visible: package=false")));
    }

    @Test
    public void withoutFileSchemeTheTypeIsEmptyAndThePackageHidden() {
        List<String> out = Comp1Host.child("src_project 2", "src_archivefile comp.SrcArchiveFileEdit", "show type");
        assertThat(out, hasItem("value: type = "));
        assertThat(out, hasItem("visible: package=false"));
    }
}
