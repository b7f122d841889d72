/*
 * Tests the extend-parameter, fee configuration, fee configuration change, fee surplus and cost
 * detail plugins through Edit2Host scripts. Several tests first open a bid change record and go
 * back to it with "parent", so the next form opens in that record's context. Assertions include
 * counts where a line must occur exactly once.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class FeeEditTest {

    @Test
    public void extendParamTakesTheParentsProjectAndTheDefaultOfTheParametersGroup() {
        // Bid change 801 is opened with a project id parameter and the extend-parameter form locks
        // the project. Parameters 61 and 62 are expected to default to true and 30.
        List<String> out = Edit2Host.run("param projectid 1", "open src_bidchange edit.SrcDocCompTplEdit 801", "parent",
                "open src_extendparam edit.SrcExtendParamEdit", "set parameter 61", "set parameter 62");
        assertThat(out, hasItem("enable: project=false"));
        assertThat(out, hasItem("changed: paramvalue = true"));
        assertThat(out, hasItem("changed: paramvalue = 30"));
    }

    @Test
    public void feeConfigShowsFieldsByFeeWayFiltersThePackageWayAndNeedsPackageRows() {
        // Fee way 72 shows both amount fields, and the fee-way F7 offers only ways 71 and 72. Fee
        // way 73 shows the item, currency and package fields, and submit is cancelled because no
        // package row exists.
        List<String> out = Edit2Host.run("open src_bidchange edit.SrcDocCompTplEdit 801", "parent",
                "open src_paymanage_cfg edit.SrcFeeConfigAssEdit", "set feeway 72", "set feeitem 775220031326809088",
                "f7 feeway", "set feeway 73", "op submit");
        assertThat(out, hasItem("visible: feeamount,docamount=true"));
        assertThat(out, hasItem("visible: feeamount=true"));
        assertThat(out, hasItem("f7rows: pds_feeway#71(免费), pds_feeway#72(总额收费)"));
        assertThat(out, hasItem("visible: feeitem,currency,fs_package=true"));
        assertThat(out, hasItem("cancel: submit 标段为空，不能提交。"));
    }

    @Test
    public void feeConfigChangeReloadsTheProjectsConfigurationAndItsPackages() {
        // For record 801 the remark summarises the way, item, currency and both amounts, and
        // package row 1 carries seq 2. For record 802 the remark is just "free".
        List<String> out = Edit2Host.run("open src_bidchange edit.SrcDocCompTplEdit 801", "parent",
                "open src_paymanage_cfgchg edit.SrcFeeConfigChgEdit", "show entrypackage", "close",
                "open src_bidchange edit.SrcDocCompTplEdit 802", "parent", "open src_paymanage_cfgchg edit.SrcFeeConfigChgEdit");
        assertThat(out, hasItem("changed: remark = 收费方式：总额收费，收费项：全部，币别：人民币，投标保证金：100.00，标书费：50.00"));
        assertThat(out, hasItem("row: entrypackage[1] package=src_packagef7#22, packfeeitem=pds_feeitem#775220031326809088(投标保证金), packfeeamount=20, seq=2"));
        assertThat(out, hasItem("changed: remark = 收费方式：免费"));
    }

    @Test
    public void surplusListsCarriedOverAndUsedPaymentsOfTheSupplierAndLinksThePayment() {
        // Surplus 1601 hides the organisation field and lists amounts of 300 and -100. It writes
        // no F3 remark, and linking project 1 opens payment 1502.
        List<String> out = Edit2Host.run("open src_feesurplus edit.SrcFeesurplusEdit 1601", "link project 1");
        assertThat(out, hasItem("visible: org=false"));
        assertThat(out, hasItem("changed: amount = 300"));
        assertThat(out, hasItem("changed: amount = -100"));
        assertThat(out, not(hasItem("changed: remark = F3")));
        assertThat(out, hasItem("showForm: src_payment pk=1502 {}"));
    }

    @Test
    public void costDetailSaveTotalsTheItemsIntoThePurchaseList() {
        // Record 1701's save writes cost amount 250 to purchase item 601. Record 1702's save only
        // sets the total to 15, so exactly one purchase-list save appears across both.
        List<String> out = Edit2Host.run("open src_costdetail edit.SrcCostDetailEdit 1701", "op save", "store src_purlist 601",
                "open src_costdetail edit.SrcCostDetailEdit 1702", "op save", "show totalamount");
        assertThat(out, hasItem("store: src_purlist id=601, name=钢筋, costamount=250"));
        assertThat(out, hasItem("value: totalamount = 15"));
        assertThat(out.stream().filter(line -> line.startsWith("saved: src_purlist#")).count(), org.hamcrest.CoreMatchers.is(1L));
    }
}
