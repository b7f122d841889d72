/*
 * Tests the bid change bill and the change-entry forms opened as its children, each through one
 * Edit1Host script per test. Most tests open change bill 801 or 802 as the parent and then open a
 * change form such as category, project end, winner count, scheme, result or ratio change. The
 * assertions check the values the children copy from the parent's project, the lookup filters they
 * apply, and the checks that cancel or allow submit. Params given before an open are handed to the
 * form opened next.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The bid change bill and the change entries opened under it. */
public class Edit1ChangeEntriesTest {

    /**
     * Change bill 801 opened with the order entry plug-in; it serves as the parent of the
     * change-entry forms.
     */
    private static final String BIDCHANGE = "open src_bidchange edit.SrcBidOrderEntryEdit 801";

    /**
     * No key follows the plug-in, so this opens a new bill rather than a stored one.
     */
    private static final String NEW_CHANGE = "open src_bidchange edit.SrcBidChangeEdit";

    @Test
    public void bidChangeOfAProjectTakesItsNodeAndOffersTheChangeTemplates() {
        // The project and entity name params stand for a change started from project 1, which is
        // where the current node and the disabled project and change source fields come from.
        List<String> out = Edit1Host.run("param project 1", "param entityname src_project", NEW_CHANGE, "f7 template");
        assertThat(out, hasItems("changed: currentnode = pds_biznode#512(开标)", "enable: project,changesource=false",
                "filter: biznode.number = 'src_bidchange' AND (issupplier = '0')", "f7rows: pds_template#531(开标评标方案变更)"));
    }

    @Test
    public void aTemplateTheCallerPassesOutlivesTheSourceSetAfterIt() {
        // The template passed as a param must still be in place at the end, after the form has set
        // its source fields; the final show is the last line printed.
        List<String> out = Edit1Host.run("param project 1", "param entityname src_project", "param template 531", NEW_CHANGE, "show template");
        assertThat(out.get(out.size() - 1), org.hamcrest.CoreMatchers.is("value: template = pds_template#531(开标评标方案变更)"));
    }

    @Test
    public void submittedBidChangeGetsItsPdfAttached() {
        List<String> out = Edit1Host.run("param project 1", NEW_CHANGE, "set billno BG003", "op save", "op submit");
        // Save and then submit must attach the PDF named after billno BG003 exactly once; the next
        // assertion rules out a doubled attachment.
        assertThat(out, hasItem("attachments: attachmentpanel [{name=BG003.pdf, billid=100001}]"));
        assertThat(out, not(hasItem("attachments: attachmentpanel [{name=BG003.pdf, billid=100001}, {name=BG003.pdf, billid=100001}]")));
    }

    @Test
    public void purchaseDetailsLoadAndSubmitWantsACategory() {
        // The first submit meets an empty grid and is cancelled; setting category1 on row 0 lets
        // the second submit succeed.
        List<String> out = Edit1Host.run(BIDCHANGE, "parent", "open src_categorychg edit.SrcBidPurEntryEdit", "show entryentity", "op submit",
                "set category1 701 entryentity 0", "op submit");
        assertThat(out, hasItems("cancel: submit 变更后的数据不允许全部为空。", "success: submit"));
        assertThat(out, hasItem("row: entryentity[1] packagename=安装标段, materialnane=电缆, category=bd_materialgroup#701(建材), billtype=1, purlist=src_purlist#611, isnew=false"));
    }

    @Test
    public void projectEndOpensTheOldAndTheNewProject() {
        // queryproject opens the old project 1, and querynewproject opens project 2 only after
        // newproject is set.
        List<String> out = Edit1Host.run(BIDCHANGE, "parent", "open src_projectend edit.SrcBidProjectEndEntryEdit",
                "op queryproject", "set newproject 2", "op querynewproject");
        assertThat(out, hasItems("changed: project = src_project#1(办公楼建设)", "showForm: src_project pk=1 {}", "showForm: src_project pk=2 {}"));
    }

    @Test
    public void winnerCountsComeFromTheProjectRuleOrTheVieRule() {
        // The same child form is opened under bill 801 and then under bill 802, and each show
        // prints one value line.
        List<String> out = Edit1Host.run(BIDCHANGE, "parent", "open src_winnumchg edit.SrcBidApplyOpenEntryEdit", "show",
                "open src_bidchange edit.SrcBidOrderEntryEdit 802", "parent", "open src_winnumchg edit.SrcBidApplyOpenEntryEdit", "show");
        // Under each bill the new winner and bidder counts start equal to the old ones: 2 and 3
        // for bill 801, 1 and 5 for bill 802.
        assertThat(out, hasItems("value: src_winnumchg winerqty=2, newwinerqty=2, biderqty=3, newbiderqty=3",
                "value: src_winnumchg winerqty=1, newwinerqty=1, biderqty=5, newbiderqty=5"));
    }

    @Test
    public void schemeChangeCopiesTheTechnicalIndexRowsAndOffersOtherSchemes() {
        // The copied row keeps srcentryid 9111 of the source row, and the newscheme lookup
        // excludes scheme 931, which that row already uses.
        List<String> out = Edit1Host.run(BIDCHANGE, "parent", "open src_schemechg edit.SrcBidSchemeChgEdit", "show entryentity", "f7 newscheme 0");
        assertThat(out, hasItems("row: entryentity[0] package=src_packagef7#21, indextype=src_indexclass#921(技术), weight=60, scheme=src_scheme#931(技术方案), srcentryid=9111, scorer=[bos_user#7(采购员),bos_user#8(评标专家)], seq=1, isnew=false",
                "filter: id not in 931", "f7rows: src_scheme#933(技术方案二)"));
    }

    @Test
    public void newValuesStartAsTheOldAndAnEditMarksTheRow() {
        // Only row 1 is edited, from qty 20 to qty_new 12.
        List<String> out = Edit1Host.run(BIDCHANGE, "parent", "open src_decisionreschg edit.SrcBidNumResChangeEntryEdit 1",
                "set qty_new 12 entryentity 1", "show entryentity");
        // Row 0 keeps qty_new equal to qty and isnew false, while the edited row 1 is marked isnew
        // true.
        assertThat(out, hasItems("row: entryentity[0] packagename=土建标段, materialnane=钢筋, qty=10, qty_new=10, isnew=false, id=601",
                "row: entryentity[1] packagename=安装标段, materialnane=电缆, qty=20, qty_new=12, isnew=true, id=602"));
    }

    @Test
    public void aProjectWithoutOpenedListsOpensAnEmptyResultChange() {
        // Project 2 has no opened lists, so the only check is that no exception line is printed.
        List<String> out = Edit1Host.run(BIDCHANGE, "parent", "open src_decisionreschg edit.SrcBidNumResChangeEntryEdit 2", "show entryentity");
        assertThat(out, not(hasItem(org.hamcrest.CoreMatchers.startsWith("exception:"))));
    }

    @Test
    public void winningSharesMustBeGivenAndAddUpTo100ByPurchaseList() {
        // Three submits: the first with no shares is refused, the second is refused because 60 +
        // 30 = 90, and the third passes because 60 + 40 = 100.
        List<String> out = Edit1Host.run(BIDCHANGE, "parent", "open src_ratiochg edit.SrcBidNumberChangeEntryEdit", "op submit",
                "set orderrationew 60.0 entryentity 0", "set orderrationew 30.0 entryentity 1", "op submit",
                "set orderrationew 40.0 entryentity 1", "op submit");
        assertThat(out, hasItems("cancel: submit 中标供应商份额不能为空。", "cancel: submit 标的名称为钢筋多个供应商中标份额之和必须为100%",
                "success: submit"));
    }
}
