/*
 * Opening the purchase-list org form defaults org 601. The org F7 offers 601 and 602. Choosing 602
 * brings its currency. Clearing the org makes save cancel with a tip.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurchaseOrgEditTest {

    @Test
    public void theOrgChosenGivesItsCurrencyAndASaveWithoutOrgIsCancelled() {
        List<String> out = Edit4Host.run("open src_purlist edit.SrcPurchaseOrgEdit", "f7 org_tmp", "set org_tmp 602",
                "set org_tmp null", "op save");
        // The org_tmp F7 is filtered to 601 and 602, and choosing 602 sets org and currency 2.
        assertThat(out, hasItems("changed: org = bos_org#601(HQ)", "filter: id in (601,602)", "changed: org = bos_org#602(Branch)",
                "changed: currency = bd_currency#2", "cancel: save"));
        // Save with org_tmp cleared is cancelled, and the tip asks for a purchase or demand org.
        assertThat(out, hasItem("tip: 请填写采购组织/需求组织。"));
    }
}
