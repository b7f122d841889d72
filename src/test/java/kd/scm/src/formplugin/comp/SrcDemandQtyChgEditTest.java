/*
 * Checks the demand quantity change. Under project 1 the material F7 filters on demand 31 and
 * offers M1 and M2, and a repeated material cancels save. Under project 2 all three materials are
 * offered.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcDemandQtyChgEditTest {

    @Test
    public void materialsComeFromTheDemandAndMayNotRepeat() {
        List<String> out = Comp1Host.child("src_project 1", "src_demandqtychg comp.SrcDemandQtyChgEdit 1",
                "f7 material 0", "op save", "set material 302 entryentity 1", "op save");
        assertThat(out, hasItem("filter: source = 31"));
        assertThat(out, hasItem("f7rows: bd_material#301(M1), bd_material#302(M2)"));
        // The first save succeeds. After row 1 takes material 302, the second save is cancelled
        // and its message names rows 1 and 2.
        assertThat(out, hasItem("cancel: save 第1行与第2行数据重复，请修改。"));
        assertThat(out, hasItem("saved: src_demandqtychg#1"));
    }

    @Test
    public void withoutDemandEveryMaterialIsOffered() {
        List<String> out = Comp1Host.child("src_project 2", "src_demandqtychg comp.SrcDemandQtyChgEdit 1",
                "f7 material 0");
        assertThat(out, hasItem("f7rows: bd_material#301(M1), bd_material#302(M2), bd_material#303(M3)"));
    }
}
