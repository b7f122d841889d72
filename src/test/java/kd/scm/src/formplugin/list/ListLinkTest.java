/*
 * Opens lists and follows row hyperlinks by field and row index, checking the bill form each opens
 * or the tip when the linked bill is missing.
 */
package kd.scm.src.formplugin.list;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The hyperlinks of list rows: the bill each opens, or why none opens. */
public class ListLinkTest {

    @Test
    public void applyOpensTheDemandOfItsSourceNumberOrTellsThereIsNone() {
        // One source number reaches demand 21 and the other finds no bill; the billno link on row
        // 1 opens apply 32.
        List<String> out = ListHost.run("list src_apply list.SrcApplyList", "link sourceno 0", "link sourceno 1", "link billno 1");
        assertThat(out, hasItem("showForm: src_demand pk=21 {}"));
        assertThat(out, hasItem("tip: 关联单据不存在。"));
        assertThat(out, hasItem("showForm: src_apply pk=32 {}"));
    }

    @Test
    public void demandOpensTheProjectOfItsNumber() {
        List<String> out = ListHost.run("list src_demand list.SrcDemandList", "link projectno 0", "link projectno 1");
        assertThat(out, hasItem("showForm: src_project pk=12 {}"));
        assertThat(out, hasItem("tip: 关联单据不存在。"));
    }

    @Test
    public void myTaskOpensItsProject() {
        assertThat(ListHost.run("list src_mytask list.SrcMyTaskProjectHyperLink", "link project_bidname 1"),
                hasItem("showForm: src_project pk=12 {}"));
    }

    @Test
    public void projectOpensItsSourceDemand() {
        // Project rows link back to demand 21 or report that the demand is missing.
        List<String> out = ListHost.run("list src_project list.SrcProjectList", "link source_billno 0", "link source_billno 1");
        assertThat(out, hasItem("showForm: src_demand pk=21 {}"));
        assertThat(out, hasItem("tip: 关联单据不存在。"));
    }

    @Test
    public void supplierPurlistOpensTheCostDetailOfItsPurchaseLine() {
        // The cost-detail link opens detail 65 for one line and tips that the other has no price
        // detail.
        List<String> out = ListHost.run("list src_purlistf7 list.SrcSupplierPurlistList", "link costdetail 0", "link costdetail 1");
        assertThat(out, hasItem("showForm: src_costdetail pk=65 {}"));
        assertThat(out, hasItem("tip: 该标的没有取价明细。"));
    }

    @Test
    public void compTplListOpensTheCurrentNodeAndShowsAMessageGiven() {
        // The message parameter is shown as a success tip for 5000 ms; of the two node links, one
        // opens bid opening 11 and the other lacks permission.
        List<String> out = ListHost.run("param message \"done\"", "list src_bidopen list.SrcBidbillCompTplList",
                "link currentnodename 0", "link currentnodename 1");
        assertThat(out, hasItem("success: done (5000 ms)"));
        assertThat(out, hasItem("listrows: src_bidopen#11, src_bidopen#13"));
        assertThat(out, hasItem("tip: 当前节点没有操作权限。"));
        assertThat(out, hasItem("showForm: src_bidopen pk=11 {}"));
    }
}
