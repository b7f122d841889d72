/*
 * Drives the demand, scene and direct-purchase edit plugins through Edit2Host. The tests cover
 * Excel import and export, source types, filling rows on save, audit tips and the selection of
 * scene items.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class DemandEditTest {

    @Test
    public void importReplacesTheRowsLooksUpUnitAndTaxAndRejectsARowWithoutQuantity() {
        // Uploading demand.xlsx replaces demand 901's rows, and the bill is then saved.
        List<String> out = Edit2Host.run("open src_demand edit.SrcDemandImportEdit 901", "upload demand.xlsx");
        assertThat(out, hasItem("changed: taxitem = bd_taxrate#3402(9%)"));
        assertThat(out, hasItem("changed: reqqty2 = 300"));
        // Two of three data rows import. Sheet row 4 has no sourcing quantity and is reported by
        // its row number.
        assertThat(out, hasItem("message: 引入成功2行，失败1行。\n第4行：“寻源数量”不能为空。"));
        assertThat(out, hasItem("saved: src_demand#901"));
    }

    @Test
    public void demandShowsItsSourceTypesFillsRowsOnSaveAndTellsAfterAudit() {
        // The second lookup runs on row 1 after its purtype was cleared, so it gives the message
        // asking for the sourcing method instead of rows.
        List<String> out = Edit2Host.run("open src_demand edit.SrcDemandEdit 903", "f7 srcflowconfig 0", "set purtype null entry 1",
                "row entry 1", "f7 srcflowconfig 1", "set qty 20 entryentity 0", "op save", "op bid", "op audit");
        assertThat(out, hasItem("visible: bid=true"));
        assertThat(out, hasItem("visible: vie=false"));
        assertThat(out, hasItem("billStatus: EDIT"));
        // The lookup for row 0 offers only the tender flow.
        assertThat(out, hasItem("f7rows: pds_flowconfig#31(招标流程)"));
        assertThat(out, hasItem("message: 请填写寻源方式。"));
        // The save fills row values such as the tax amount, the entry org and the source bill
        // number.
        assertThat(out, hasItem("changed: taxamount = 2260"));
        assertThat(out, hasItem("changed: entryorg = bos_org#100(总部)"));
        assertThat(out, hasItem("changed: srcbillno = D003"));
        // The bid operation opens the project list filtered to this demand.
        assertThat(out, hasItem("showForm: src_project {} filter=[srcbillid = 903]"));
        // The audit message names the demand's sourcing method.
        assertThat(out, hasItem("success: 审核成功，请按寻源方式（公开招标）下推寻源项目。"));
    }

    @Test
    public void scenesTakeItemsNoOtherSceneHoldsWithTheirCategoriesAmountsAndTemplates() {
        // A new scene must be saved before items can be picked. On scene 904, item 3601 is set on
        // row 0, so the next lookup has to exclude it.
        List<String> out = Edit2Host.run("open src_demand edit.SrcDemandItemEdit", "addrow entry", "f7 decisionitem 0",
                "open src_demand edit.SrcDemandItemEdit 904", "set decisionitem 3601 entry 0", "addrow entry",
                "f7 decisionitem 1", "op save", "show entry", "link projectno 0", "delrow entryentity 0");
        assertThat(out, hasItem("tip: 请先保存单据，否则无法选择到标的。"));
        assertThat(out, hasItem("changed: category = [bd_materialcategory#3701(钢材)]"));
        assertThat(out, hasItem("changed: scenetaxamount = 113"));
        assertThat(out, hasItem("changed: scenename_des1 = 办公楼材料"));
        // The lookup keeps the items of source 904 and drops 3601, which is already taken.
        assertThat(out, hasItem("filter: source.id = 904 AND (id not in (3601))"));
        // After the save, row 0 holds the tender list template.
        assertThat(out.stream().anyMatch(line -> line.startsWith("row: entry[0]") && line.contains("purlisttpl=[src_purlisttpl#3801(招标清单)]")),
                org.hamcrest.CoreMatchers.is(true));
        // Linking the project number of row 0 opens project 1.
        assertThat(out, hasItem("showForm: src_project pk=1 {}"));
        // Deleting row 0 recomputes the scene total to 218.
        assertThat(out, hasItem("changed: sumtaxamount = 218"));
    }

    @Test
    public void directPurchaseExportNamesTheSupplierTypes() throws Exception {
        // Decision 4301 is opened as the parent, then the direct-purchase list page exports its
        // data.
        List<String> out = Edit2Host.run("open src_decision kd.bos.bill.AbstractBillPlugIn 4301", "parent",
                "open src_purlist_dir edit.SrcDireAndComImportEdit 4302", "item exportdata");
        // substring(10) strips the ten-character prefix "download: " and leaves the file path.
        String file = out.stream().filter(line -> line.startsWith("download: ")).findFirst().get().substring(10);
        // The file is read as an Apache POI workbook, and try-with-resources closes it.
        try (org.apache.poi.ss.usermodel.Workbook workbook = new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.FileInputStream(file))) {
            // Zero-based row 2, cell 3 of the first sheet holds the supplier type text for a
            // temporary supplier.
            assertThat(workbook.getSheetAt(0).getRow(2).getCell(3).getStringCellValue(), org.hamcrest.CoreMatchers.is("临时供应商"));
        }
    }

    @Test
    public void directPurchaseImportPricesTheRowsOfTheSameItemAndSupplier() {
        List<String> out = Edit2Host.run("open src_decision kd.bos.bill.AbstractBillPlugIn 4301", "parent",
                "open src_purlist_dir edit.SrcDireAndComImportEdit 4302", "upload purlist.xlsx", "show entryentity");
        // Two rows are updated, and sheet row 4 matched no row of the same item and supplier.
        assertThat(out, hasItem("message: 引入成功2行，失败1行。\n第4行：没有可更新的行。"));
        // The expected numbers agree: 5 × 20 gives an amount of 100, and 13% tax turns 100 into
        // 113 and 20 into 22.6.
        assertThat(out, hasItem("row: entryentity[1] materialnane=电缆, supplier=bd_supplier#202(北方安装), suppliername=北方安装, "
                + "suppliertype=src_supplier_tmp, qty=5, taxrate=13, taxprice=22.6, price=20, amount=100, taxamount=113, result=3, "
                + "isdiscarded=0, isdiscardbid=false"));
    }
}
