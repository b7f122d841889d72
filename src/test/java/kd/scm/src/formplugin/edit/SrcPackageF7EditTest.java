/*
 * Creates a package under project 1 and tries to save it first under a name the project already
 * holds. That name is refused. A new name saves, sets billstatus C, and leaves the package field
 * pointing at the new record.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPackageF7EditTest {

    @Test
    public void aNameTheProjectHoldsIsRefused() {
        // The param command supplies projectid 1, and parent makes the opened project the parent
        // of the package form.
        List<String> out = Edit3Host.run("param projectid 1", "open src_project kd.bos.bill.AbstractBillPlugIn 1", "parent",
                "open src_packagef7 edit.SrcPackageF7Edit", "set packagename 土建标段", "op save", "set packagename 装修标段", "op save", "show package");
        // 土建标段 is already a package name in project 1, so the first save gets the duplicate-name
        // tip.
        assertThat(out, hasItem("tip: 该标段名称重复，请修改后再保存。"));
        assertThat(out, hasItem("changed: billstatus = C"));
        // The new package gets id 100001, and the package field refers to it after the second
        // save.
        assertThat(out, hasItem("value: package = src_packagef7#100001"));
    }
}
