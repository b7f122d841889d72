/*
 * Each test calls NegotiateHost.verify, which sets up and saves a bill, opens project 1's lines,
 * appends the verify handler call and keeps only the last printed line. The exact expected strings
 * fix each check's message wording and the row indices it reports.
 */
package kd.scm.src.formplugin.negotiate;

import static kd.scm.src.formplugin.negotiate.NegotiateHost.verify;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The checks before lines go to a negotiation, in their registered order; the first failure stops them. */
public class SrcNegotiateVerifyTest {

    /**
     * Shared prefix of every failing result; "rows=" appears only where a check reports row
     * indices.
     */
    private static final String FAIL = "result: ISrcNegotiateVerify succed=false verifyOk=true ";

    /**
     * Project bizstatus B with rows 0 and 1 selected passes and reports an empty message.
     */
    @Test
    public void selectedOpenLinesOfAnOpenProjectPass() {
        assertEquals("result: ISrcNegotiateVerify succed=true verifyOk=true rows=[0, 1] message=",
                verify("src_project 1", "set bizstatus B", "row entryentity 0,1"));
    }

    @Test
    public void projectClose() {
        assertEquals(FAIL + "message=该寻源项目已终止，不允许再 添加议价。", verify("src_project 1", "set bizstatus E"));
    }

    @Test
    public void cfmStatus() {
        assertEquals(FAIL + "message=报价已锁定,不允许添加议价。", verify("src_project 1", "set cfmstatus B"));
    }

    @Test
    public void competeEnd() {
        // Auditing compete bill 1 is enough to block negotiation on project 1.
        assertEquals(FAIL + "message=已发起多轮竞价，请勿重复发起议价。", verify("src_competebill 1", "op audit"));
    }

    @Test
    public void negBillEnd() {
        // An add of row 0 leaves that round open, so verify refuses the next round.
        assertEquals(FAIL + "message=本轮议标未结束，不能发起下一轮议价。",
                verify("src_project 1", "show", "row entryentity 0", "ext ISrcNegotiateAddNegBill addnegbill"));
    }

    @Test
    public void batDecAudit() {
        assertEquals(FAIL + "message=该项目关联的分批定标单没有全部审核，请先审核后，再提交。", verify("src_batchdecision 1", "op unaudit"));
    }

    @Test
    public void newQuote() {
        // Changing turns of entry row 1 after it was shown leads to the newer-quote failure.
        assertEquals(FAIL + "message=存在最新报价信息，请刷新单据后重试。", verify("src_project 1", "show", "set turns 2 entryentity 1"));
    }

    @Test
    public void negSchemeLimitsTheTurnsOfSelectedLines() {
        // The steel line at index 2 has been negotiated 2 times and scheme NS1 allows 2, so 2 >= 2
        // fails. Each offending line is listed on its own row ending with a newline.
        assertEquals(FAIL + "message=NS1\n第3行（steel）：已议价次数(2)大于等于允许议价次数(2)，请勿添加到议价单。\n",
                verify("src_project 1", "show", "row entryentity 1,2"));
    }

    @Test
    public void selectRows() {
        // No selected rows gives rows=[] and the select-first message.
        assertEquals(FAIL + "rows=[] message=请先选择要议价的分录。", verify("src_project 1", "show"));
    }

    @Test
    public void purlistStatus() {
        assertEquals(FAIL + "rows=[3] message=当前第4行标段( A ), 标的( cable )状态不是已开标状态，请勿添加到议价单。\n",
                verify("src_project 1", "show", "row entryentity 3"));
    }

    @Test
    public void negScopeKeepsTheLinesOfTheCompareRule() {
        assertEquals(FAIL + "rows=[4] message=5行不符合议价要求，请查看“比价设置>议价规则(范围)”：预中标供应商/前几名供应商/投标供应商, 是否与当前选中的标的匹配。\n",
                verify("src_project 1", "show", "row entryentity 4"));
    }
}
