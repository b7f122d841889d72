/*
 * Drives SrcNotifySupplierEdit on two forms that start from different bill statuses. On notice
 * bill 1601, audit from status A is refused because it needs B, while submit succeeds against
 * pds_noticesupplier. The win notice form 1602 gets its template on open, and its submit is
 * cancelled.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcNotifySupplierEditTest {

    @Test
    public void theNoticeBillFollowsTheOperationFromTheStatusItStartsFrom() {
        List<String> out = Edit3Host.run("open src_notifysupplier edit.SrcNotifySupplierEdit 1601", "op audit", "op submit",
                "open src_winnotify edit.SrcNotifySupplierEdit 1602", "op submit");
        // The tip gives the underlying bill's number, its status A, and the status B that audit
        // requires.
        assertThat(out, hasItem("tip: 单据331的状态为A，操作audit需要状态B。"));
        assertThat(out, hasItem("success: submit pds_noticesupplier"));
        // The template for src_winnotify 1602 is set to pds_template#543 on open.
        assertThat(out, hasItem("changed: template = pds_template#543(中标通知模板)"));
        // The last line of the run is the cancel of submit on 1602, so nothing was printed after
        // it.
        assertThat(out.get(out.size() - 1), is("cancel: submit"));
    }
}
