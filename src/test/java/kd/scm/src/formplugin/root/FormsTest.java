/*
 * Covers the forms directly in formplugin through RootHost scripts on the root test data:
 * purchase-list attributes under a project, package F7 rows, bid document batch checks, assessment
 * index types, the upgrade plug-in and apply push-downs. The nested Upgrade handler shows its
 * plug-in number as a tip, which is how the upgrade test sees which operations reached it.
 */
package kd.scm.src.formplugin.root;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

public class FormsTest {

    @Test
    public void attributesFollowTheDraftProjectAndLockDiscardedRows() {
        // With project 1 as parent, the attribute form takes its currency. Row 0 is marked
        // discarded before taxtype and bidmaterial change.
        List<String> out = RootHost.run("open src_project kd.bos.form.plugin.AbstractFormPlugin 1", "parent",
                "open src_purlistattribute SrcPurlistAttributeSetPlugin 301", "set supplier 202 entryentity 1",
                "set isdiscarded true entryentity 0", "set taxtype 2", "set bidmaterial 72 entryentity 0");
        assertThat(out, hasItem("changed: curr = bd_currency#11(CNY)"));
        // Setting the supplier on row 1 fills suppliername and must not clear supplier again.
        assertThat(out, not(hasItem("changed: supplier = null")));
        assertThat(out, hasItem("changed: suppliername = S2"));
        assertThat(out, hasItem(containsString("enable: id,bidmaterial,material,materialnane,suppliertype,supplier")));
        // The enable line for row 1 switches the tax price and amount columns off.
        assertThat(out, hasItem("enable: taxprice,amount,taxamount row 1=false"));
    }

    @Test
    public void packagesOfTheParentProjectOnly() {
        // Without a parent project the package F7 lists packages 21 and 22; under project 1 it
        // lists only 21.
        assertThat(RootHost.run("open src_biddoc SrcBidDocFilterPlugin,SrcNegPkgAmountPlugin", "f7 package"),
                hasItem("f7rows: src_package#21, src_package#22"));
        assertThat(RootHost.run("open src_project kd.bos.form.plugin.AbstractFormPlugin 1", "parent",
                "open src_biddoc SrcBidDocFilterPlugin,SrcNegPkgAmountPlugin", "f7 package"), hasItem("f7rows: src_package#21"));
    }

    @Test
    public void bidDocumentsNeedTypesAndATechnicalOne() {
        // Two empty rows fail save for missing file types. Both rows at type 2 fail because the
        // technical share is 60.00 and no technical file exists. Setting row 1 to type 1 lets save
        // succeed.
        List<String> out = RootHost.run("param project 1", "open src_biddocbatch SrcBiddocBatchPlugin", "addrow entryentity",
                "addrow entryentity", "op save", "set packfiletype 2 entryentity 0", "set packfiletype 2 entryentity 1", "op save",
                "set packfiletype 1 entryentity 1", "op save");
        // param project 1 alone presets the package field to packages 21 and 23.
        assertThat(out, hasItem("changed: package = [src_packagef7#21,src_packagef7#23]"));
        assertThat(out, hasItem("message: 文件类型不能为空。"));
        assertThat(out, hasItem("message: 技术标占比(60.00)大于0, 需上传技术标书。"));
        assertThat(out, hasItem("success: save"));
    }

    @Test
    public void indexTypesFollowTheRatiosAndBringSchemeAndWeight() {
        // The parent config carries scoretype 1 and ratio_biz 40.0. The index F7 is then filtered
        // to basetype 2, choosing index 52 brings a scheme and weight 40, and changing scoretype
        // to 2 clears the scheme.
        List<String> out = RootHost.run("open src_bidopen_config kd.bos.form.plugin.AbstractFormPlugin", "param project 1",
                "param scoretype 1", "param ratio_biz 40.0", "parent", "open src_assesscfgbatch SrcAssessCfgBatchPlugin",
                "addrow entryentity", "f7 indextype 0", "set indextype 52 entryentity 0", "set scoretype 2");
        assertThat(out, hasItem("filter: basetype in ('2')"));
        assertThat(out, hasItem("changed: scheme = src_scheme#1002(Business scheme)"));
        assertThat(out, hasItem("changed: weight = 40"));
        assertThat(out, hasItem("changed: scheme = null"));
    }

    @Test
    public void upgradeRunsForAnOperationButClose() {
        // The tip appears for op upgrade but not for op close.
        List<String> out = RootHost.run("open src_supplierimport SrcUpgradePlugin 401", "op upgrade", "op close");
        assertThat(out, hasItem("tip: dataupgrade_upgrade"));
        assertThat(out, not(hasItem("tip: dataupgrade_close")));
    }

    /** A data upgrade as another application registers it (src/test/resources/extplugin.txt). */
    public static class Upgrade implements IExtPluginHandler {
        /**
         * Showing the plug-in number as a tip lets the output name each operation the upgrade ran
         * for, for example dataupgrade_upgrade.
         */
        @Override
        public void process(ExtPluginContext context) {
            context.getView().showTipNotification(context.getPluginNumber());
        }
    }

    @Test
    public void sellOffAppliesStayBackAndDemandsCloneTheAttachments() {
        // Apply 1602 is refused with the sell-off error, so no output row names it. Apply 1601 is
        // also converted to a demand.
        List<String> out = RootHost.run("convert src_apply pm_purapplybill SrcApplyToPrPushDownPlugin 1601,1602",
                "convert src_apply src_demand SrcToDemandPushDownPlugin 1601");
        assertThat(out, hasItem("error: 变卖需求不能下推采购申请单。"));
        assertThat(out, not(hasItem(containsString("srcbillid=1602"))));
        assertThat(out, hasItem(containsString("srcentryid=16012, purlistentry_fj=[bd_attachment#")));
        assertThat(out, hasItem(containsString("attachmentpanel[0] name=spec.pdf")));
        assertThat(out, not(hasItem(containsString("attachmentpanel[1]"))));
    }
}
