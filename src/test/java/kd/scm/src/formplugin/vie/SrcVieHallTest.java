/*
 * Opens the bidding hall of a bill with its online and cost-detail plug-ins and drives it through
 * start, countdown, next step and log query. It also opens the forms the hall leads to: exception
 * handling, the supplier online list and attachments. Time-dependent steps use now to set the
 * clock, and parent makes later forms open under the hall.
 */
package kd.scm.src.formplugin.vie;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The bidding hall of project 1 and the forms it opens. */
public class SrcVieHallTest {

    /**
     * Shared by several tests so the hall always opens with both plug-ins.
     */
    private static final String HALL = "open src_vie_online vie.SrcVieOnlinePlugin,vie.SrcVieOnlineCostDetail";

    @Test
    public void onlinePluginStartsTheRoundAndEndsItWhenTheTimeIsUp() {
        // bidstart runs twice, and the second is refused. The clock then moves to 10:40, when the
        // 30-minute round started at 10:10 runs out, so the countdown ends it.
        List<String> out = VieHost.run("now 2026-12-01 10:10:00", "param billid 1", HALL, "op bidstart", "op bidstart",
                "now 2026-12-01 10:40:00", "countdown countdownap", "op nextstep", "op logquery");
        assertThat(out, hasItem("changed: restoftime = 1200"));
        // The countdown starts at 1800 s, the round's 30 minutes.
        assertThat(out, hasItem("countdown: countdownap 1800s"));
        assertThat(out, hasItem("message: 该项目不在竞价准备中，不能启动竞价。"));
        // The ended round sets the bidding status to D.
        assertThat(out, hasItem("changed: bidstatus = D"));
        assertThat(out, hasItem("showForm: src_compare pk=1 {}"));
        // The log query filters on project 1, the bidding bill entity and round 2.
        assertThat(out, hasItem("showForm: src_bizoperatelog {} filter=[project = 1 AND (entitykey = 'src_competebill') AND (turns = '2')]"));
    }

    @Test
    public void costDetailLinksTheRowsPurchaseListAndHidesWithoutTheFlowParameter() {
        // A row gets purchase list 601, and the link opens it. Bill 2's hall then hides the cost
        // detail.
        List<String> out = VieHost.run("param billid 1", HALL, "addrow entryentity", "set purlist 601 entryentity 0",
                "link purlist 0", "param billid 2", HALL);
        assertThat(out, hasItem("showForm: src_purlist pk=601 {}"));
        assertThat(out, hasItem("visible: costdetail=false"));
    }

    @Test
    public void exceptionPluginChecksTheInputThenExtendsAndPausesTheRound() {
        // Confirm is tried with an empty form, then with a result and opinion but no delay, then
        // with a 10-minute delay, and then with result A for a pause.
        List<String> out = VieHost.run("now 2026-12-01 10:10:00", "param billid 1", HALL, "op bidstart", "param billid 1",
                "parent", "open src_vie_exception vie.SrcVieExceptionPlugin", "op confirm", "set result F", "set opinion late",
                "op confirm", "set delaytime 10", "op confirm", "set result A", "op confirm", "close", "closed dealexception");
        // Both empty required fields are reported in one error.
        assertThat(out, hasItem("error: 处理结果不能为空。处理意见不能为空。"));
        assertThat(out, hasItem("error: 延长时间(分钟)必须大于0。"));
        assertThat(out, hasItem("message: 处理成功。"));
        assertThat(out, hasItem("changed: bidstatus = H"));
        // At 10:10 the extension moves the end from 10:40 to 10:50, leaving 2400 s.
        assertThat(out, hasItem("changed: restoftime = 2400"));
    }

    @Test
    public void supplierOnlinePluginListsTheRoundsSuppliersWithTheirSignIn() {
        // Round 2 lists suppliers S1 and S2; reopening for round 1 lists S3.
        List<String> out = VieHost.run("param billid 1", HALL, "param project 1", "param turns 2", "parent",
                "open src_viesupplier vie.SrcVieSupplierOnlinePlugin", "show entryentity", "op initial", "param project 1",
                "param turns 1", "open src_viesupplier vie.SrcVieSupplierOnlinePlugin", "show entryentity");
        // S1 is online, with its sign-in time and a count of 2.
        assertThat(out, hasItem("row: entryentity[0] supplier=bd_supplier#201(S1), isonline=true, signintime=2026-12-01 09:58:00, count=2"));
        assertThat(out, hasItem("row: entryentity[1] supplier=bd_supplier#202(S2), isonline=false"));
        assertThat(out, hasItem("row: entryentity[0] supplier=bd_supplier#203(S3), isonline=false"));
    }

    @Test
    public void attachmentEditShowsTheRoundsQuoteAndSupplierFiles() {
        List<String> out = VieHost.run("param billid 1", "open src_vie_attachment vie.SrcVieAttachmentEdit", "show entryentity");
        // The panel lists both suppliers' offer files.
        assertThat(out, hasItem("attachments: attachmentpanel [{name=offer-s1.pdf}, {name=offer-s2.pdf}]"));
        assertThat(out, hasItem("row: entryentity[1] project=src_project#1(P1), turns=2, purlist=src_purlist#602(wire), supplier=bd_supplier#201(S1), "
                + "price=20, taxprice=22, entrystatus=C, billtype=2, purlistentry_supfj=[bd_attachment#62(spec-602.pdf)]"));
    }
}
