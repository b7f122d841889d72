/*
 * Checks two print plug-ins through PrintHost "print" lines that name the plug-in, the data source
 * and a data file. The notice plug-in splits the supplier notice source into one row per letter
 * bound to a text widget and prints other sources as one bill row. The decision plug-in orders
 * assessment rows by rank.
 */
package kd.scm.src.formplugin.print;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class PrintPluginsTest {

    @Test
    public void supplierNoticeBecomesOneRowPerLetterBoundToTheTextWidget() {
        // The source "other" is printed as one row that gives lettersentry as a row count.
        List<String> out = PrintHost.run("print print.SrcDecisionNoticeSupPrintPlugin pds_noticesupplier data.json",
                "print print.SrcDecisionNoticeSupPrintPlugin other data.json");
        assertThat(out, hasItem("print: pds_noticesupplier[1] portalcontent_entry_text=Sign by 2026-12-20"));
        assertThat(out, hasItem("print: pds_noticesupplier[2] portalcontent_entry_text=You won package 2"));
        assertThat(out, hasItem("bind: portalcontent_entry_text -> pds_noticesupplier.portalcontent_entry_text"));
        assertThat(out, hasItem("print: other[0] billno=N-1, lettersentry=2 rows"));
        // Two letters give rows 1 and 2 only; row 3 must not exist.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("print: pds_noticesupplier[3]")));
    }

    @Test
    public void assessmentRowsAreSortedByRank() {
        List<String> out = PrintHost.run("print print.SrcDecisionPrintPlugin src_bidassess_biz rank.json");
        // Rank 1 comes first and rank 3 comes last at index 2.
        assertThat(out, hasItem("print: src_bidassess_biz[0] supplier=S2, rank=1"));
        assertThat(out, hasItem("print: src_bidassess_biz[2] supplier=S1, rank=3"));
    }
}
