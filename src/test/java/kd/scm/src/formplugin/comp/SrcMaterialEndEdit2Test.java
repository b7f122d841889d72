/*
 * Opens the second material end form under project end 6, which holds the supplierpurlist pairs.
 * Each pair becomes a row, so "202_502" is row 1 with supplier 202, purchase list 502, issource 0
 * and seq 2.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcMaterialEndEdit2Test {

    @Test
    public void rowsComeFromTheParentsPairs() {
        List<String> out = Comp2Host.run("param supplierpurlist [\"201_501\",\"202_502\"]", "open src_projectend kd.bos.bill.AbstractBillPlugIn 6", "parent", "open src_materialend2 comp.SrcMaterialEndEdit2", "show entryentity");

        assertThat(out, hasItem("row: entryentity[1] supplier=bd_supplier#202(S2), purlist=src_purlist#502, issource=0, seq=2"));

    }
}
