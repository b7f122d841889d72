/*
 * Checks the score export and import plug-ins end to end by running host scripts through RootHost
 * and asserting on the lines the host prints. Each test passes one ordered script of commands
 * (parameters, opening a form with its plug-ins, operations or toolbar items, uploads, shows) and
 * gets the printed output back. Workbooks the plug-ins produce are read back with
 * RootHost.downloaded and RootHost.row, so titles, merged regions and column widths can be checked
 * cell by cell.
 */
package kd.scm.src.formplugin.root;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

public class ScoreImportTest {

    /**
     * Shared by the second and third tests so both open the by-supplier form with the same two
     * plug-ins and argument.
     */
    private static final String BY_SUPPLIER = "open src_scorebysupplier SrcScoreBySupImportEdit,SrcScoreAssistBySupGetValue 901";

    @Test
    public void scoresExportToAWorkbookAndImportByDetail() throws Exception {
        // The commands run in the order given: the project parameter is set before the form opens,
        // the export runs before the upload, and show prints the entry rows last.
        List<String> out = RootHost.run("param project 1", "open src_scoreassist SrcScoreAssist,SrcScoreExportEdit", "op export",
                "upload score.xlsx", "show score_entry");
        // Row 0 of the exported sheet is the title row; the detail-id column is found by its title
        // rather than by a fixed position.
        List<String> titles = RootHost.row(RootHost.downloaded(out), 0);
        assertThat(titles, hasItem("*评估值${value}"));
        assertThat(titles, hasItem("*(勿改勿删)明细ID${detailid}"));
        // The fifth row (index 4) must hold detail id 7014, which reads back as the text 7014.0.
        assertEquals("7014.0", RootHost.row(RootHost.downloaded(out), 4).get(titles.indexOf("*(勿改勿删)明细ID${detailid}")));
        // Three rows import and one fails: row 5 is refused because it has no row to update.
        assertThat(out, hasItem("message: 引入成功3行，失败1行。\n第5行：没有可更新的行。"));
        // containsString is used because the printed row carries more fields than those listed.
        assertThat(out, hasItem(containsString("detailid=7012, project=src_project#1, package=src_package#21, basetype=1, bizstatus=A, "
                + "supplier=bd_supplier#202(S2), index=src_index#61(Quality), value=28, quoteamount=0, note=checked")));
    }

    @Test
    public void supplierColumnsExportUnderTheTipsAndOnlyNumbersImport() throws Exception {
        List<String> out = RootHost.run("param project 1", "open src_scoreassist SrcScoreAssist", "param supplier {\"201\":\"S1\",\"202\":\"S2\"}",
                "parent", BY_SUPPLIER, "item exportdata", "upload bysup.xlsx");
        Sheet sheet = RootHost.downloaded(out);
        // The first row is one merged region over columns A to F, above the title row.
        assertEquals("A1:F1", sheet.getMergedRegion(0).formatAsString());
        // Supplier 202's column title is built from its number S2 and the field key
        // prefixtext_202.
        assertEquals("*S2${prefixtext_202}", RootHost.row(sheet, 1).get(4));
        // Column 5 has zero width, so it is not visible in the sheet.
        assertEquals(0, sheet.getColumnWidth(5));
        // Row 3 is refused because a supplier score there is not a number; the other two rows
        // import.
        assertThat(out, hasItem("message: 引入成功2行，失败1行。\n第3行：供应商评估值输入的值不合法，请录入数字。"));
        assertThat(out, hasItem("changed: prefixtext_202 = 25"));
    }

    @Test
    public void aSupplierColumnTakesThePickedRuleOnce() {
        // The picker closes twice with different selections before the entry is shown.
        List<String> out = RootHost.run("param supplier {\"201\":\"S1\",\"202\":\"S2\"}", BY_SUPPLIER, "click prefixtext_202",
                "closed src_indexentryf7 [82]", "closed src_indexentryf7 [81]", "show score_entry");
        assertThat(out, hasItem("changed: prefixtext_202 = 20.5"));
        assertThat(out, hasItem(containsString("indexrule=Quality 0-40, prefixtext_202=20.5")));
    }

    @Test
    public void importedRowsAreAddedAndAnUnknownSupplierIsRefused() {
        List<String> out = RootHost.run("open src_supplierimport SrcSupplierImportPlugin 401", "upload supplier.xlsx", "show entryentity");
        // Row 4 fails because supplier S9 does not exist; the other two rows are added.
        assertThat(out, hasItem("message: 引入成功2行，失败1行。\n第4行：“供应商”的值“S9”不存在。"));
        // The last printed line must be row 2 of the entry, supplier S2 with its contact and
        // phone.
        assertEquals("row: entryentity[2] supplier=bd_supplier#202(S2), contact=Bob, phone=555-0102", out.get(out.size() - 1));
    }
}
