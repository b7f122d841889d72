/*
 * Checks the bidding toolbar items of the bidding bill form, its list and the negotiation bill
 * form against the bill's bidding status. Each script opens a bill or selects list rows, clicks
 * items and reads the tips, visibility changes and forms shown. Refused starts must report every
 * failed check, at project level or per package, joined by newlines.
 */
package kd.scm.src.formplugin.vie;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The bidding buttons of the bidding bill, its list and a negotiation bill. */
public class SrcVieOperateStatusStandTest {

    @Test
    public void theBillsButtonsFollowItsBiddingStatusAndARoundWhoseTimeIsUpEnds() {
        // At 10:02 the bill in preparation opens the start form but not the hall. After start
        // operation 951 the hall opens and bid settings are refused. Reopening at 11:00, after the
        // round's time has run out, ends the round.
        List<String> out = VieHost.run("now 2026-12-01 10:02:00", "open src_competebill edit.SrcCompeteEdit 1", "item bar_bidstart",
                "item bar_viehall", "serviceop start src_vie_start vie.SrcVieStartOp 951", "open src_competebill edit.SrcCompeteEdit 1",
                "item bar_viehall", "item bar_vieagain", "now 2026-12-01 11:00:00", "open src_competebill edit.SrcCompeteEdit 1",
                "store src_competebill 1");
        assertThat(out, hasItem("visible: bar_viehall=false"));
        assertThat(out, hasItem("showForm: src_vie_start {srcbillid=1, succed=true, billid=1}"));
        assertThat(out, hasItem("tip: 该寻源项目处于竞价准备中，不允许进入竞价大厅。"));
        assertThat(out, hasItem("showForm: src_vie_online {vieturns=1, srcbillid=1, succed=true, billid=1}"));
        assertThat(out, hasItem("tip: 该寻源项目正在竞价，不允许进行竞价设置。"));
        // The stored bill shows status D after the 11:00 reopen.
        assertThat(out, hasItem(containsString("store: src_competebill id=1, name=P1, billstatus=C, bidstatus=D,")));
    }

    @Test
    public void aStartIsRefusedWithTheMessagesOfTheFailedChecksOfTheProjectOrEachPackage() {
        List<String> out = VieHost.run("now 2026-12-01 10:02:00", "open src_competebill edit.SrcCompeteEdit 2", "item bar_bidstart",
                "list src_competebill list.SrcCompeteList", "select 3", "item tblbidstart");
        // Every failed project check appears in one tip, one per line: the deadline has passed,
        // the planned start is not reached, a negotiation already exists, the bidding is not
        // published, and there are too few valid or paid suppliers.
        assertThat(out, hasItem("tip: 投标截止时间(2020-01-01 00:00:00)已过，不允许启动竞价。\n该项目还没到预计竞价开始时间为2099-01-01 10:00:00。\n"
                + "已发起议价，请勿重复发起多轮竞价。\n该项目未发布竞价，请通过议价单(电子竞价)发布后，再启动竞价。\n"
                + "该项目有效应标供应商数(1)，小于要求的供应商数(3)。\n该项目已缴费供应商数量(0), 小于中标原则的中标供应商数量(3)。"));
        // Selected row 3 fails per package: each line names package L3 and compares its counts
        // with that package's requirements.
        assertThat(out, hasItem("tip: 标段(L3)有效应标供应商数(1)，小于要求的供应商数(2)。\n标段(L3)已缴费供应商数量(1), 小于中标原则的中标供应商数量(2)。"));
    }

    @Test
    public void paidSuppliersOfAPackageAreCountedByItsPackage() {
        // Bill 4 passes the paid-supplier check, so the start form opens.
        List<String> out = VieHost.run("now 2026-12-01 10:02:00", "list src_competebill list.SrcCompeteList", "select 4", "item tblbidstart");
        assertThat(out, hasItem("showForm: src_vie_start {srcbillid=4, succed=true, billid=4}"));
    }

    @Test
    public void aNegotiationBillNeedsAnElectronicBidding() {
        List<String> out = VieHost.run("open src_negotiatebill edit.SrcNegotiateBillEdit 502", "item bar_vieagain",
                "open src_negotiatebill edit.SrcNegotiateBillEdit 501", "item bar_vieagain");
        // Bill 502 is refused because its sourcing method is neither electronic bidding nor
        // electronic auction.
        assertThat(out, hasItem("tip: 该寻源方式非电子竞价或电子拍卖，不允许进行此操作。"));
        // Bill 501 opens the bid-again form with srcbillid 501 and billid 1.
        assertThat(out, hasItem("showForm: src_vie_again {srcbillid=501, succed=true, billid=1}"));
    }
}
