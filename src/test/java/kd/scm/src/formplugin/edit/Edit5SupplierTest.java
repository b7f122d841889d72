/*
 * Tests the supplier-side plugins for bid documents, batch invitation, the batch page, supplier
 * filters and supplier picking. Each scenario is a command script run by Edit5Host, with runIn
 * supplying a parent form key and an id. Output lines are matched by hasItem or by
 * not(hasItem(...)).
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class Edit5SupplierTest {

    @Test
    public void bidDocumentsOfASentTenderAreLockedAndTakeTheirFileNames() {
        // Under tender 701 the document is locked: the toolbar is hidden and row 1 is disabled.
        // Picking attachments 2901 and 2902 still fills in their file names, joined by a comma.
        // Under tender 702 the toolbar must stay visible.
        List<String> out = Edit5Host.runIn("tnd_tenderbill", "701", "open src_biddoc_tnd edit.SrcSupBidDocAssEdit 2801",
                "set bidattach 2901,2902 entryentity 0");
        assertThat(out, hasItem("visible: advcontoolbarap1=false"));
        assertThat(out, hasItem("enable: package,packfiletype,bidattach,packfilename,packnote row 1=false"));
        assertThat(out, hasItem("changed: packfilename = 商务标.pdf,技术标.pdf"));
        List<String> open = Edit5Host.runIn("tnd_tenderbill", "702", "open src_biddoc_tnd edit.SrcSupBidDocAssEdit 2801");
        assertThat(open, not(hasItem("visible: advcontoolbarap1=false")));
    }

    @Test
    public void batchInviteOpensTheBatchPageAndAddsARowForEachPackageAndSupplier() {
        // Worked case: packages 21 and 22 times suppliers 201 and 202 give four rows, indexes 0 to
        // 3, with the last one pairing 22 with 202. The second closed event carries no data and
        // must add nothing, so row 4 never appears.
        List<String> out = Edit5Host.runIn("src_project", "1", "open src_invitesupplier edit.SrcSupplierBatchInvite 3001",
                "op batch", "closed batch [{\"package\":[21,22],\"supplier\":[201,202],\"note\":\"批量\"}]", "closed batch",
                "show entrysupplier");
        assertThat(out, hasItem("showForm: src_supplier_batch {project=1}"));
        assertThat(out, hasItem("row: entrysupplier[3] package=src_packagef7#22, suppliertype=bd_supplier, "
                + "supplier=bd_supplier#202(北方安装), note=批量"));
        assertThat(out, not(hasItem("row: entrysupplier[4]")));
    }

    @Test
    public void batchPageFillsThePackagesFiltersSuppliersBySchemeAndReturnsItsRows() {
        // The package field is filled with both packages of project 1. The package F7 filters on
        // the project, and the supplier F7 applies the scheme's name condition, leaving supplier
        // 201 only. Saving returns the single entry row.
        List<String> out = Edit5Host.run("param project 1", "open src_supplier_batch edit.SrcSupplierBatchPlugin",
                "addrow entryentity", "f7 package 0", "f7 supplier 0", "set supplier 201 entryentity 0", "op save");
        assertThat(out, hasItem("changed: package = [src_packagef7#21,src_packagef7#22]"));
        assertThat(out, hasItem("filter: project = 1"));
        assertThat(out, hasItem("filter: name like '%建%'"));
        assertThat(out, hasItem("f7rows: bd_supplier#201(华东建工)"));
        assertThat(out, hasItem("returnData: [entryentity#0]"));
    }

    @Test
    public void supplierFilterTypesItsFieldsChecksPluginsAndSavesItsCondition() {
        // The unknown plugin class makes the first save fail. Clearing the plugin lets the second
        // save build the condition and record name as the match field.
        List<String> out = Edit5Host.run("open src_supplierfilter edit.SrcSupplierFilterEdit 3101", "addrow entryentity",
                "set queryfield name entryentity 0", "set valuefield score entryentity 0",
                "set pluginname kd.no.SuchFilter entryentity 0", "op save", "set pluginname null entryentity 0", "op save");
        assertThat(out, hasItem("comboItems: queryfield [id=id, name=name, entry_linkman=entry_linkman]"));
        assertThat(out, hasItem("changed: queryfieldtype = TextProp"));
        assertThat(out, hasItem("changed: valuefieldtype = DecimalProp"));
        assertThat(out, hasItem("error: 插件kd.no.SuchFilter不存在，请检查。"));
        assertThat(out, hasItem("changed: condition = name like '%建%'"));
        assertThat(out, hasItem("changed: matchfield = name"));
    }

    @Test
    public void supplierPickSavesTheFieldsOfItsCondition() {
        // The field names name, score and name give "name,score". A repeated field is listed once,
        // in the order it was first seen.
        List<String> out = Edit5Host.run("open src_supplierpick edit.SrcSupplierPickEdit", "addrow conditionentry",
                "set fieldname name conditionentry 0", "addrow conditionentry", "set fieldname score conditionentry 1",
                "addrow conditionentry", "set fieldname name conditionentry 2", "op save");
        assertThat(out, hasItem("changed: matchfield = name,score"));
    }
}
