/*
 * In a project list component, a material brings its group and name, and a unit change recomputes
 * the quantity. The category F7 is limited to groups, and the bid-material F7 leaves out subjects
 * already used in other rows. In a decision, the confirmed quantity and the order ratio are
 * derived from each other, and repeated material-supplier rows stop the submit.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistAssEditTest {

    @Test
    public void aMaterialBringsItsGroupAndASubjectUsedInARowIsLeftOut() {
        List<String> out = Edit4Host.inProject(1, "src_purlist edit.SrcPurListEdit 1", "parent",
                "open src_purlist_stand edit.SrcPurlistAssEdit 1", "set material 301 entryentity 1", "set unit 41 entryentity 0",
                "f7 category 0", "set bidmaterial 322 entryentity 1", "f7 bidmaterial 0");
        // Setting unit 41 on row 0 changes qty to 3. Subject 322, already used on row 1, is
        // excluded from row 0's F7, which is also filtered to project 1.
        assertThat(out, hasItems("changed: category = bd_materialgroup#311(metal)", "changed: materialnane = rebar", "changed: qty = 3",
                "filter: id in (311,312)", "filter: project = 1 AND (id not in (322))"));
    }

    @Test
    public void inADecisionTheConfirmedQuantityAndRatioFollowEachOtherAndRepeatedRowsStopTheSubmit() {
        List<String> out = Edit4Host.run("open src_decision kd.bos.bill.AbstractBillPlugIn 3", "parent",
                "open src_purlist_stand edit.SrcPurlistAssEdit 3", "set cfmqty 4 entryentity 0", "set orderratio 25 entryentity 1",
                "show entryentity", "op submit");
        // On qty 10, cfmqty 4 gives orderratio 40, since 4 over 10 is 40 percent, and ratio 25
        // gives cfmqty 2.5. The change clears sumtaxamount, and both rows share material steel and
        // supplier S1, so submit throws.
        assertThat(out, hasItems("changed: sumtaxamount = null",
                "row: entryentity[0] materialnane=steel, qty=10, supplier=bd_supplier#201(S1), cfmqty=4, orderratio=40, result=1",
                "row: entryentity[1] materialnane=steel, qty=10, supplier=bd_supplier#201(S1), cfmqty=2.5, orderratio=25, result=3",
                "exception: KDBizException: 物料steel的供应商S1重复，请合并为一行。"));
    }
}
