/*
 * Runs the negotiation-open operation on three bills. Bill 901 asks for confirmation with its
 * round, supplier and quote counts, and opens when answered Yes. Bill 902 is stopped by the quote
 * deadline, and bill 903 by having no supplier quotes.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcNegotiateBillEditTest {

    @Test
    public void openingAsksWithTheQuotesAndIsRefusedBeforeTheDeadlineOrWithoutQuotes() {
        List<String> out = Edit3Host.run("open src_negotiatebill edit.SrcNegotiateBillEdit 901", "op negopen", "answer negopen Yes",
                "open src_negotiatebill edit.SrcNegotiateBillEdit 902", "op negopen", "open src_negotiatebill edit.SrcNegotiateBillEdit 903", "op negopen");
        // On open, purorg is loaded as a multi-value field holding both orgs 601 and 602.
        assertThat(out, hasItem("changed: purorg = [bos_org#601(总部),bos_org#602(采购部)]"));
        // The confirm text is built from the bill's figures: round 2, 2 suppliers, 3 quotes.
        assertThat(out, hasItem("confirm: negopen 开标相关信息如下，是否继续开标？ 第2轮议价：2家供应商，3条报价。"));
        assertThat(out, hasItem("success: 议价开标成功。"));
        assertThat(out, hasItem("tip: 报价截止时间未到，不能开标。"));
        // Bill 903 reaches the no-quote check, so its deadline check must have passed.
        assertThat(out, hasItem("tip: 议价单没有供应商报价，不能开标。"));
    }
}
