package kd.scm.src.formplugin.vie;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.util.List;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

import org.junit.Test;

/** The bidding buttons of a bill, as its plug-ins hand them to SrcVieUtils. */
public class SrcVieOperateStatusStandTest {

    private static void click(FormView view, String itemKey, long billId) {
        SrcVieUtils.vieOperateHandle(view, new BeforeItemClickEvent(view, itemKey), billId, null);
    }

    @Test
    public void aReadyProjectStartsWhenItsChecksPass() {
        List<String> out = VieHost.run("now 2026-12-01 10:02:00");
        FormView view = VieHost.view("src_competebill", 1);
        SrcVieUtils.setVieOperateVisible(view);
        click(view, "bar_bidstart", 1);
        click(view, "bar_viehall", 1);
        assertThat(out, hasItem("visible: bar_vieagain=true"));
        assertThat(out, hasItem("visible: bar_viehall=false"));
        assertThat(out, hasItem("showForm: src_vie_start {srcbillid=1, succed=true, billid=1}"));
        assertThat(out, hasItem("tip: 该寻源项目处于竞价准备中，不允许进入竞价大厅。"));
    }

    @Test
    public void aStartIsRefusedWithTheMessagesOfTheFailedChecks() {
        List<String> out = VieHost.run("now 2026-12-01 10:02:00");
        click(VieHost.view("src_competebill", 2), "tblbidstart", 2);
        assertThat(out, hasItem("tip: 投标截止时间(2020-01-01 00:00:00)已过，不允许启动竞价。\n该项目还没到预计竞价开始时间为2099-01-01 10:00:00。\n"
                + "已发起议价，请勿重复发起多轮竞价。\n该项目未发布竞价，请通过议价单(电子竞价)发布后，再启动竞价。\n"
                + "该项目有效应标供应商数(1)，小于要求的供应商数(3)。\n该项目已缴费供应商数量(0), 小于中标原则的中标供应商数量(3)。"));
    }

    @Test
    public void aBiddingProjectOpensTheHallAndTheAgainFormWaits() {
        List<String> out = VieHost.run("serviceop start src_vie_start vie.SrcVieStartOp 951");
        FormView view = VieHost.view("src_competebill", 1);
        click(view, "bar_viehall", 1);
        click(view, "bar_vieagain", 1);
        assertThat(out, hasItem("showForm: src_vie_online {vieturns=1, srcbillid=1, succed=true, billid=1}"));
        assertThat(out, hasItem("tip: 该寻源项目正在竞价，不允许进行竞价设置。"));
    }

    @Test
    public void aNegotiationBillNeedsAnElectronicBidding() {
        List<String> out = VieHost.run();
        click(VieHost.view("src_negotiatebill", 502), "bar_vieagain", 502);
        click(VieHost.view("src_negotiatebill", 501), "bar_vieagain", 501);
        assertThat(out, hasItem("tip: 该寻源方式非电子竞价或电子拍卖，不允许进行此操作。"));
        assertThat(out, hasItem("showForm: src_vie_again {srcbillid=501, succed=true, billid=1}"));
    }

    @Test
    public void aRoundWhoseTimeIsUpEndsBeforeTheHallOpens() {
        VieHost.run("now 2026-12-01 11:00:00", "serviceop start src_vie_start vie.SrcVieStartOp 951");
        SrcVieUtils.openVieHallIfRestoftimeOut(VieHost.view("src_competebill", 1), "src_competebill", "SrcCompeteEdit");
        assertEquals("D", Store.all("src_competebill").iterator().next().getString("bidstatus"));
    }
}
