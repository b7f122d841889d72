/*
 * Checks the add-supplier dialog with project 1 as a parameter and without it. The test covers the
 * combo ways offered, the purlist rows built, the parameter passed to the supplier F7 and the
 * close on confirm.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcAddSupplierEditTest {

    @Test
    public void eachWayBuildsItsRows() {
        List<String> out = Comp1Host.run("param project 1", "open src_addsupplier comp.SrcAddSupplierEdit",
                "set addsupplier 2", "set addsupplier 4", "show entryentity", "f7 supplier 0", "op confirm");
        assertThat(out, hasItem("comboItems: addsupplier [1=按 项目 补充供应商, 2=按 标段 补充供应商, 4=按 标的 补充供应商]"));
        assertThat(out, hasItem("row: entryentity[0] purlist=src_purlist#501(Pipe)"));
        assertThat(out, hasItem("row: entryentity[1] purlist=src_purlist#502(Valve)"));
        assertThat(out, hasItem("f7param: {setSupStatusShowAll=true}"));
        assertThat(out, hasItem("success: close"));
    }

    @Test
    public void withoutProjectTheEntryStaysEmpty() {
        List<String> out = Comp1Host.run("open src_addsupplier comp.SrcAddSupplierEdit", "show entryentity");
        // Without the project parameter, way 2 is missing from the combo. No row with project id 0
        // is added.
        assertThat(out, hasItem("comboItems: addsupplier [1=按 项目 补充供应商, 4=按 标的 补充供应商]"));
        assertThat(out, not(hasItem("row: entryentity[0] projectid=0")));
    }
}
