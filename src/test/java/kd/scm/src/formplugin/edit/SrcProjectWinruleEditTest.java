/*
 * A win-rule submit under project 1 is refused when the rule does not fit the purchase list
 * quantities. After ruleassess 1 and winrule 98 are set, the submit saves the bill.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcProjectWinruleEditTest {

    @Test
    public void aPackageRuleNeedsQuantities() {
        // The first submit runs with the loaded rule values, before ruleassess and winrule are
        // changed.
        List<String> out = Edit3Host.child("src_project 1", "src_project_winrule edit.SrcProjectWinruleEdit 1", "op submit",
                "set ruleassess 1", "set winrule 98", "op submit");
        assertThat(out, hasItem("cancel: submit 中标原则/商务报价计算规则与数量不匹配，不允许提交，请填写采购清单数量。"));
        // After the change, the submit saves win rule record 1.
        assertThat(out, hasItem("saved: src_project_winrule#1"));
    }
}
