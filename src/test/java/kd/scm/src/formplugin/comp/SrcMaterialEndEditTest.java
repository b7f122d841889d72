/*
 * Getting purchase lists under project end 5 first fills in the default scheme and lists what that
 * scheme lets through, with counts and source type. After the scheme is set to null, the same
 * operation stops with a tip that the filter scheme is empty.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcMaterialEndEditTest {

    @Test
    public void listsWhatTheDefaultSchemeLetsThrough() {
        List<String> out = Comp2Host.child("src_projectend 5", "src_materialend comp.SrcMaterialEndEdit 5", "op getpurlist", "show entryentity", "set scheme null", "op getpurlist");

        assertThat(out, hasItem("changed: scheme = src_materialend_scheme#91(Lot1 items)"));

        assertThat(out, hasItem("row: entryentity[1] purlist=src_purlist#502, count=1, issource=1, srctype=pds_flowconfig#11(Tender)"));

        assertThat(out, hasItem("tip: 标的物流标过滤方案 不能为空。"));

    }
}
