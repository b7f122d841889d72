/*
 * Drives the bid-assessment plug-ins through Edit1Host scripts. Each script opens a src_bidassess
 * or src_compare bill, marks it with "parent", opens a child form under it and replays field sets,
 * operations, lookups and uploads. Each test then looks for lines in the printed output, which the
 * assertions match by prefix tags such as changed:, row:, filter: and saved:. A change to the
 * plug-ins or to the printed format therefore breaks these expectations alike.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** Evaluation configuration and quick assessment under the bid assessment. */
public class Edit1AssessTest {

    /**
     * Bill 1 of src_bidassess opened with the bid-open entry plug-in; the tests that use it follow
     * it with "parent" so the form opened next runs as its child.
     */
    private static final String ASSESS = "open src_bidassess edit.SrcBidOpenEntryEdit 1";

    @Test
    public void indexWeightsFollowTheRatiosAndTheBaseScoreTheWinningRuleAndABatchAddsRows() {
        // The first show runs before the batch, and the closed batch JSON adds one row for package
        // 22 with index type 922, weight 25 and scorer 8; the final store prints the stored config
        // 911.
        List<String> out = Edit1Host.run(ASSESS, "parent", "open src_bidopen_config edit.SrcBidopenConfigEdit 911",
                "set indextype 922 entryentity 0", "set ratio_biz 50.0", "set scoremethod 2", "show entryentity", "op batch",
                "closed batch [{\"package\":[{\"fbasedataid\":{\"id\":22}}],\"indextype\":{\"id\":922},\"weight\":25,"
                        + "\"scorer\":[{\"fbasedataid\":{\"id\":8}}]}]", "show entryentity", "store src_bidopen_config 911");
        // The batch row appears as entry 0, while the indented continuation line lists entry 1,
        // the row already stored with id 9112 for package 21.
        assertThat(out, hasItems("visible: usualuser,queryriskinfo=false", "changed: weight = 40", "changed: basescore = 45",
                "changed: scheme = src_scheme#935(商务方案二)",
                "row: entryentity[0] package=src_packagef7#22, indextype=src_indexclass#922(商务), weight=25, scorer=[bos_user#8(评标专家)], isnew=false",
                "  entryentity[1] id=9112, package=src_packagef7#21, indextype=src_indexclass#922(商务), weight=40, "
                        + "scheme=src_scheme#932(商务方案), entrystatus=B, scorer=[bos_user#8(评标专家)]"));
        // indexOf finds the first echo of "> show entryentity", and the very next line is the echo
        // of "> op batch", so that first show printed no row at all.
        assertThat(out.get(out.indexOf("> show entryentity") + 1), org.hamcrest.CoreMatchers.is("> op batch"));
    }

    @Test
    public void quickAssessmentOffersThePackagesAndTheInvitedSuppliers() {
        // Both lookups are opened on row 0 of the quick assessment form.
        List<String> out = Edit1Host.run(ASSESS, "parent", "open src_bidassess_quick edit.SrcBidAssessQuick 1", "f7 package 0", "f7 supplier 0");
        // The package lookup is limited to two package names of project 1 and the supplier lookup
        // to id 201, so supplier 201 is the one row offered.
        assertThat(out, hasItems("filter: packagename in ('土建标段','安装标段') AND (project = 1)", "filter: id in (201)",
                "f7rows: bd_supplier#201(华东建工)"));
    }

    @Test
    public void tenderSuppliersLoadGetTheirScoreTasksAndTakeTheContactOfANewSupplier() {
        // Row 0 of the tender grid is selected before bidpush, and only afterwards is the supplier
        // of that row switched to 202.
        List<String> out = Edit1Host.run("open src_compare edit.SrcBidOpenEntryEdit 1", "parent",
                "open src_bidopen_tender edit.SrcBidOpenTenderEdit 1", "row entryentity 0", "op bidpush", "set supplier 202 entryentity 0");
        // The saved score task and the view refresh of the src_compare parent come from bidpush;
        // phone and linkman come from setting supplier 202.
        assertThat(out, hasItems("saved: src_scoretask#100003", "updateView: src_compare", "changed: phone = 13800000002", "changed: linkman = 李四"));
    }

    @Test
    public void scoresPushedWithoutRowsGoToEveryTenderSupplierNotYetPushedAndRePushKeepsAptitudeTasks() {
        // pushscore runs twice in the same run, with no rows selected, before the score tasks are
        // stored.
        List<String> out = Edit1Host.run("open src_bidopen edit.SrcBidopenComm 1", "op pushscore", "op pushscore", "store src_scoretask");
        // Exactly three score tasks are saved across both pushes, so the second push adds none.
        assertThat(out.stream().filter(line -> line.startsWith("saved: src_scoretask#")).count(), org.hamcrest.CoreMatchers.is(3L));
        assertThat(out, org.hamcrest.CoreMatchers.hasItem(org.hamcrest.CoreMatchers.endsWith(
                "supplier=bd_supplier#201(华东建工), bizstatus=A, indextype=src_indexclass#922(商务), basetype=2, package=src_packagef7#21, weight=40, scorer=bos_user#8(评标专家)")));
        // A separate run that again starts from data.json, so repushscore works on the data file
        // rather than on the tasks saved above.
        out = Edit1Host.run("open src_bidopen edit.SrcBidopenComm 1", "op repushscore");
        assertThat(out, org.hamcrest.CoreMatchers.hasItem("deleted: src_scoretask#1201"));
        // Task 1201 is deleted by the repush while task 1210 is left in place.
        assertThat(out, org.hamcrest.CoreMatchers.not(org.hamcrest.CoreMatchers.hasItem("deleted: src_scoretask#1210")));
    }

    @Test
    public void summaryExportsUnderItsTitleAndImportsScoresOfItsOwnTasksOnly() {
        // Two plug-ins are attached to the summary form by listing them comma-separated; the
        // export and the upload act on the same form.
        List<String> out = Edit1Host.run("open src_compare edit.SrcBidOpenEntryEdit 1", "parent",
                "open src_bidassess_tecsum edit.SrcBidassessTecsumEdit,edit.SrcBidAssessTecsumImportEdit 1", "item exportdata",
                "upload tecsum.xlsx");
        // The import message reports one row taken and one refused, and names the third file row
        // as having no row to update.
        assertThat(out, hasItems("mustInput: inputscore=true", "changed: inputscore = 8", "message: 引入成功1行，失败1行。\n第3行：没有可更新的行。"));
        // containsString is used because the export line carries more text around the title.
        assertThat(out, org.hamcrest.CoreMatchers.hasItem(org.hamcrest.CoreMatchers.containsString("技术评分汇总2")));
    }
}
