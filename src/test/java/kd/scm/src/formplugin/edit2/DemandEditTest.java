package kd.scm.src.formplugin.edit2;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class DemandEditTest {

    @Test
    public void importReplacesTheRowsLooksUpUnitAndTaxAndRejectsARowWithoutQuantity() {
        List<String> out = Edit2Host.run("open src_demand edit.SrcDemandImportEdit 901", "upload demand.xlsx");
        assertThat(out, hasItem("changed: taxitem = bd_taxrate#3402(9%)"));
        assertThat(out, hasItem("changed: reqqty2 = 300"));
        assertThat(out, hasItem("message: 引入成功2行，失败1行。\n第4行：“寻源数量”不能为空。"));
        assertThat(out, hasItem("saved: src_demand#901"));
    }

    @Test
    public void demandShowsItsSourceTypesFillsRowsOnSaveAndTellsAfterAudit() {
        List<String> out = Edit2Host.run("open src_demand edit.SrcDemandEdit 903", "f7 srcflowconfig 0", "set purtype null entry 1",
                "row entry 1", "f7 srcflowconfig 1", "set qty 20 entryentity 0", "op save", "op bid", "op audit");
        assertThat(out, hasItem("visible: bid=true"));
        assertThat(out, hasItem("visible: vie=false"));
        assertThat(out, hasItem("billStatus: EDIT"));
        assertThat(out, hasItem("f7rows: pds_flowconfig#31(招标流程)"));
        assertThat(out, hasItem("message: 请填写寻源方式。"));
        assertThat(out, hasItem("changed: taxamount = 2260"));
        assertThat(out, hasItem("changed: entryorg = bos_org#100(总部)"));
        assertThat(out, hasItem("changed: srcbillno = D003"));
        assertThat(out, hasItem("showForm: src_project {} filter=[srcbillid = 903]"));
        assertThat(out, hasItem("success: 审核成功，请按寻源方式（公开招标）下推寻源项目。"));
    }
}
