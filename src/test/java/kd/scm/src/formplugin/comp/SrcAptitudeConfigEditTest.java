/*
 * Checks the aptitude configuration component under an aptitude audit. It covers saving a default
 * row, opening the scheme of a row, a batch dialog result that adds rows, and the guards for
 * issued rows and unsaved projects.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcAptitudeConfigEditTest {

    @Test
    public void aDefaultRowIsSavedAndTheBatchDialogAddsARowPerPackage() {
        // The batch dialog returns one JSON item naming packages 803 and 804. Row 2 then holds
        // package 804 with the given index type, scheme 1502, weight 50 and scorer 402.
        List<String> out = Comp1Host.child("src_aptitudeaudit 3", "src_aptitudeconfig comp.SrcAptitudeConfigEdit 3",
                "f7 indextype 0", "op save", "row entryentity 0", "op openscheme", "op batch",
                "closed batch [{\"package\": [803, 804], \"indextype\": 1402, \"weight\": 50, \"scheme\": 1502, \"scorer\": [402]}]",
                "show entryentity");
        assertThat(out, hasItem("visible: advcontoolbarap1=false"));
        assertThat(out, hasItem("saved: src_aptitudeconfig#3"));
        assertThat(out, hasItem("filter: basetype in ('4')"));
        assertThat(out, hasItem("changed: package = src_package#804(ByItem)"));
        assertThat(out, hasItem("showForm: src_scheme2 pk=100003 {index=0, entrystatus=A}"));
        assertThat(out, hasItem("row: entryentity[2] package=src_package#804(ByItem), indextype=src_indexclass#1402(Aptitude), "
                + "scheme=src_scheme#1502(Lowest base), weight=50, scorer=[bos_user#402(Bob)], bidattach=[]"));
    }

    @Test
    public void anIssuedRowStaysAndAnUnsavedProjectGetsNoScheme() {
        List<String> out = Comp1Host.child("src_aptitudeaudit 4", "src_aptitudeconfig comp.SrcAptitudeConfigEdit 4",
                "delrow entryentity 0", "op openscheme");
        assertThat(out, hasItem("cancel: delrow entryentity [0]"));
        assertThat(out, hasItem("tip: 该项目未保存，请先保存后，再维护项目评标方案。"));
    }
}
