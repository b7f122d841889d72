/*
 * Checks share filling from a decision's purchase list. The form cancels its fillratio operation,
 * and the JSON returned by the share form fills the ratio, confirmed quantity and result of the
 * row with that number. Under project 2, which is terminated, the operation stops with an error.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistFillRatioEditTest {

    @Test
    public void theShareFormsAnswerFillsTheRows() {
        List<String> out = Comp2Host.child("src_project 1", "src_decisionpurlist comp.SrcPurlistFillRatioEdit 1", "op fillratio", "closed fillratio {\"1\":{\"orderratio\":60.0,\"cfmqty\":6.0,\"result\":\"1\"}}", "show entryentity");

        assertThat(out, hasItem("cancel: fillratio"));

        // Row 0 keeps its loaded fields, such as rank, status and quantity 10, and gains
        // orderratio 60.0, cfmqty 6.0 and result 1 from the returned row "1".
        assertThat(out, hasItem("row: entryentity[0] seq=1, purlist=src_purlist#501, supplier=bd_supplier#201(S1), rank=1, entrystatus=C, qty=10, materialnane=Pipe, result=1, orderratio=60.0, cfmqty=6.0, id=4001"));

    }

    @Test
    public void aTerminatedProjectTakesNoShares() {
        List<String> out = Comp2Host.child("src_project 2", "src_decisionpurlist comp.SrcPurlistFillRatioEdit 2", "op fillratio");

        assertThat(out, hasItem("error: 该寻源项目已终止，不允许再填写份额。"));

    }
}
