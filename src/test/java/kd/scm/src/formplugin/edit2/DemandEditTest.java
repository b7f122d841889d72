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
}
