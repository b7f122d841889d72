/*
 * Checks the bid-again form plug-in, its confirm operation with the turns, region and message
 * handlers, and the region form, all run through VieHost on the vie test data. Form tests open a
 * form with a billid parameter and act on it; operation tests run serviceop with bill ids and then
 * print the stored bill with store. Outputs are matched line by line, or with containsString where
 * a printed row is longer than the part checked.
 */
package kd.scm.src.formplugin.vie;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcVieAgainTest {

    @Test
    public void againPluginProposesTheNextRoundAndRefusesAZeroDuration() {
        // The first confirm has a duration of 0 and must be refused; after the duration is set to
        // 15 the second confirm succeeds and the form closes.
        List<String> out = VieHost.run("param billid 1", "open src_vie_again vie.SrcVieAgainPlugin", "show",
                "set turnsopendate 2026-12-02", "set turnsbidtime 0", "op confirm", "set turnsbidtime 15", "op confirm");
        // For bill 1 the tendency list offers items 1 and 3; bill 2 gets items 2 and 3 instead.
        assertThat(out, hasItem("comboItems: tendency [1=只允许降价, 3=允许加价或降价]"));
        // The proposed next round is round 2 (turns and vieturns 2) in status B with ratio 5.
        assertThat(out, hasItem("value: src_vie_again project=src_project#1(P1), turns=2, vieturns=2, turnsbidstatus=B, vietype=A, vieratio=5, srcbillid=0"));
        // Tip: the bidding duration in minutes cannot be 0.
        assertThat(out, hasItem("tip: 竞价时长(分钟)不能为0。"));
        assertThat(out, hasItem("close: src_vie_again"));
    }

    @Test
    public void againPluginShowsAConfirmedRoundReadOnly() {
        List<String> out = VieHost.run("param billid 2", "open src_vie_again vie.SrcVieAgainPlugin");
        // A confirmed round hides the confirm button and loads its entry id 1201.
        assertThat(out, hasItem("visible: confirm=false"));
        assertThat(out, hasItem("changed: entryid = 1201"));
        assertThat(out, hasItem("comboItems: tendency [2=只允许加价, 3=允许加价或降价]"));
    }

    @Test
    public void confirmOpRunsTheTurnsHandlerTheFirstAgainBiddingAddsTwoRounds() {
        // Operation 901 runs on bill 1, and store then prints that bill with its rounds.
        List<String> out = VieHost.run("serviceop confirm src_vie_again vie.SrcVieAgainConfirmOp 901", "store src_competebill 1");
        assertThat(out, hasItem(containsString("planopendate=2026-12-02 10:00:00, opendate=2026-12-02 10:00:00, bidtime=20, ")));
        assertThat(out, hasItem(containsString("vieratio=3")));
        // Round 1 is closed (status C) and keeps its ratio 5 and duration 30.
        assertThat(out, hasItem(containsString("[0] id=100001, seq=1, turns=1, vieturns=1, turnsbidstatus=C, turnsvieratio=5, turnsbidtime=30")));
        // The new round 2 row, id 100002, has status B, ratio 3 and duration 20, matching the
        // bill's bidtime 20 and vieratio 3.
        assertThat(out, hasItem(containsString("[1] id=100002, seq=2, turns=2, vieturns=2, turnsbidstatus=B, turnsvieratio=3, turnsbidtime=20")));
    }

    @Test
    public void turnsHandlerUpdatesTheRoundOfTheEntryId() {
        List<String> out = VieHost.run("serviceop confirm src_vie_again vie.SrcVieAgainConfirmOp 902", "store src_competebill 2");
        // With 902 no row is added; the existing row 1201 is moved to round 2 with ratio 4 and
        // duration 25.
        assertThat(out, hasItem(containsString("[0] id=1201, seq=1, turns=2, vieturns=2, turnsbidstatus=B, turnsvieratio=4, turnsbidtime=25")));
    }

    @Test
    public void sendMessageGoesToTheRoundsNegotiationBillOrTheProject() {
        // Both bills are confirmed in one run, so each message recipient is checked in the same
        // output.
        List<String> out = VieHost.run("serviceop confirm src_vie_again vie.SrcVieAgainConfirmOp 901,902");
        // Bill 901's round is reached through negotiation bill 501.
        assertThat(out, hasItem("sendMessage: vieagainsendmsg src_negotiatebill#501"));
        // Bill 902 falls back to project 2.
        assertThat(out, hasItem("sendMessage: vieagainsendmsg src_project#2"));
    }

    @Test
    public void regionHandlerWritesTheRangeOnTheQuotedRowsOfThePurchaseList() {
        List<String> out = VieHost.run("serviceop confirm src_vie_again_region vie.SrcVieAgainConfirmOp 911", "store src_purlistf7");
        // Quoted row 802 gets the range 8 to 11.
        assertThat(out, hasItem(containsString("id=802, project=src_project#1(P1), turns=2, purlist=src_purlist#601(steel), supplier=bd_supplier#202(S2), "
                + "price=9, taxprice=10, entrystatus=C, billtype=2, viefrom=8, vieto=11")));
        // Row 803's text goes straight from billtype to the attachment field, so it carries no
        // viefrom or vieto.
        assertThat(out, hasItem(containsString("id=803, project=src_project#1(P1), turns=2, purlist=src_purlist#602(wire), supplier=bd_supplier#201(S1), "
                + "price=20, taxprice=22, entrystatus=C, billtype=2, purlistentry_supfj")));
    }

    @Test
    public void regionPluginTakesTheBestQuoteAndThePreviousBound() {
        List<String> out = VieHost.run("param billid 1", "open src_vie_again_region vie.SrcVieAgainRegionPlugin 911", "show entryentity");
        // The range column's header is the tax-inclusive unit price from.
        assertThat(out, hasItem("column: entryentity.viefrom header={zh_CN=含税单价从}"));
        // viefrom 10 equals row 802's taxprice 10.
        assertThat(out, hasItem("row: entryentity[0] purlist=src_purlist#601(steel), viefrom=10, vieto=12"));
        // viefrom 22 equals row 803's taxprice 22; no upper bound is printed for this row.
        assertThat(out, hasItem("row: entryentity[1] purlist=src_purlist#602(wire), viefrom=22"));
    }
}
