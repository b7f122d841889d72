/*
 * Invokes SrcProjectSchemeHandler three times on the bid-open config of project 1. The first call,
 * with no row selected, gets a tip. After row 0 is selected, the next two calls make a single
 * project copy of that row's scheme and open it. The store dump shows the copy tied to project 1
 * and to its source scheme 931.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectSchemeHandlerTest {

    @Test
    public void theProjectCopyOfTheSelectedRowsSchemeIsMadeOnce() {
        // Only the second and third ext calls come after the row is selected, so they are the ones
        // that may create the copy.
        List<String> out = Edit3Host.child("src_project 1", "src_bidopen_config kd.bos.bill.AbstractBillPlugIn 1", "ext SrcProjectSchemeHandler",
                "row entryentity 0", "ext SrcProjectSchemeHandler", "ext SrcProjectSchemeHandler", "store src_scheme");
        assertThat(out, hasItem("tip: 请选择分录行，再维护项目评标方案。"));
        // Exactly one src_scheme save line appears, so the second call reuses the copy made by the
        // first.
        assertThat(out.stream().filter(line -> line.startsWith("saved: src_scheme")).count(), is(1L));
        // The copy opens in src_scheme2 at pk 100001 with the row index 0 and entrystatus A.
        assertThat(out, hasItem("showForm: src_scheme2 pk=100001 {index=0, entrystatus=A}"));
        // The copy's number ends with the project number P001, it is not a system preset, and it
        // keeps schemeid 931.
        assertThat(out, hasItem("store: src_scheme id=100001, number=STD01_P001, name=综合评分, issyspreset=0, projectid=1, schemeid=931, creator=7, createtime=2026-12-17 09:00:00"));
    }
}
