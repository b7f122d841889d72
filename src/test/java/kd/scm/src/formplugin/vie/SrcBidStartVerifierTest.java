package kd.scm.src.formplugin.vie;

import static org.junit.Assert.assertEquals;

import kd.bos.standin.Store;

import org.junit.Before;
import org.junit.Test;

/** The start checks: project 1 passes each, project 2 fails each. */
public class SrcBidStartVerifierTest {

    @Before
    public void load() {
        VieHost.run("now 2026-12-01 10:02:00");
    }

    @Test
    public void stopBidDate() {
        assertEquals("succed", new SrcBidStartVerifierStopBidDate().verify(1));
        assertEquals("投标截止时间(2020-01-01 00:00:00)已过，不允许启动竞价。", new SrcBidStartVerifierStopBidDate().verify(2));
        assertEquals("succed", new SrcBidStartVerifierStopBidDate().verify(9));
    }

    @Test
    public void startTime() {
        assertEquals("succed", new SrcBidStartVerifierStartTime().verify(1));
        assertEquals("该项目还没到预计竞价开始时间为2099-01-01 10:00:00。", new SrcBidStartVerifierStartTime().verify(2));
    }

    @Test
    public void isNeg() {
        assertEquals("succed", new SrcBidStartVerifierIsNeg().verify(1));
        assertEquals("已发起议价，请勿重复发起多轮竞价。", new SrcBidStartVerifierIsNeg().verify(2));
        assertEquals("succed", new SrcBidStartVerifierIsNeg().verify(9));
    }

    @Test
    public void quoteBill() {
        assertEquals("succed", new SrcBidStartVerifierQuoteBill().verify(1));
        assertEquals("该项目未发布竞价，请通过议价单(电子竞价)发布后，再启动竞价。", new SrcBidStartVerifierQuoteBill().verify(2));
    }

    @Test
    public void supplierNumCountsConfirmedValidSuppliersByPackageOrProject() {
        assertEquals("succed", new SrcBidStartVerifierSupplierNum().verify(1));
        assertEquals("该项目有效应标供应商数(1)，小于要求的供应商数(3)。", new SrcBidStartVerifierSupplierNum().verify(2));
        Store.delete("src_bidopensupplier", 96L);
        assertEquals("标段(L2)有效应标供应商数(1)，小于要求的供应商数(2)。", new SrcBidStartVerifierSupplierNum().verify(1));
    }

    @Test
    public void paidSupplierNumComparesWithTheWinnersOfEachPackage() {
        assertEquals("succed", new SrcBidStartVerifierPaidSupplierNum().verify(1));
        assertEquals("该项目已缴费供应商数量(0), 小于中标原则的中标供应商数量(3)。", new SrcBidStartVerifierPaidSupplierNum().verify(2));
        // a fee by package counts the payments of each package
        Store.all("src_payment").forEach(pay -> pay.set("feeway", Store.reference("pds_feeway", 53L)));
        assertEquals("标段(L2)已缴费供应商数量(1), 小于中标原则的中标供应商数量(2)。", new SrcBidStartVerifierPaidSupplierNum().verify(1));
    }
}
