/*
 * Confirming the package helper with no row selected gives an error asking for exactly one record.
 * With row 0 selected, it returns package 812, Lot1, for project 1 with no purchase list.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPackageHelperTest {

    @Test
    public void returnsTheOneSelectedPackage() {
        List<String> out = Comp2Host.run("param project 1", "open src_packagehelper comp.SrcPackageHelper", "op confirm", "row entryentity 0", "op confirm");

        assertThat(out, hasItem("error: 请选择一笔记录。"));

        assertThat(out, hasItem("returnData: {project=1, packageid=812, packagename=Lot1, purlistid=0, purlistname=null}"));

    }
}
