/*
 * Opens each list with its plug-in through the list host and checks the rows its filter lets
 * through; param lines come first so the list sees them when it opens.
 */
package kd.scm.src.formplugin.list;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The filters list plug-ins set: the rows each list lets through. */
public class ListFilterTest {

    /**
     * Short form for ListHost.run, so each assertion reads as one script.
     */
    private static List<String> list(String... lines) {
        return ListHost.run(lines);
    }

    @Test
    public void demandListShowsAuditedDemandsOnly() {
        assertThat(list("list src_demand list.SrcDemandNoList"), hasItem("listrows: src_demand#21"));
    }

    /**
     * Only invite 41 passes once the two source types are left out.
     */
    @Test
    public void inviteListLeavesOutTheTwoSourceTypes() {
        assertThat(list("list src_invitesupplier list.SrcInviteSupplierList"), hasItem("listrows: src_invitesupplier#41"));
    }

    @Test
    public void costDetailListShowsOpenedTopRowsOnly() {
        assertThat(list("list src_purlistf7 list.SrcCostDetailAnalyList"), hasItem("listrows: src_purlistf7#61"));
    }

    /**
     * With sourcetype C060 only project 12 passes, with no parameter both 11 and 12 do, and the
     * pre-project list with ispreproject true keeps 11.
     */
    @Test
    public void projectListsFilterBySourceTypeAndPreProjectParameters() {
        assertThat(list("param sourcetype C060", "list src_project list.SrcProjectFilterList"), hasItem("listrows: src_project#12"));
        assertThat(list("list src_project list.SrcProjectFilterList"), hasItem("listrows: src_project#11, src_project#12"));
        assertThat(list("param ispreproject true", "list src_project list.SrcPreProjectFilterList"), hasItem("listrows: src_project#11"));
    }

    /**
     * Without pkId the user's tasks 71 and 72 show; the quoted pkId 11 narrows them to 71.
     */
    @Test
    public void myTasksAreTheUsersAndThoseOfTheProjectGiven() {
        assertThat(list("list src_mytask list.SrcMyTaskListFilter"), hasItem("listrows: src_mytask#71, src_mytask#72"));
        assertThat(list("param pkId \"11\"", "list src_mytask list.SrcMyTaskListFilter"), hasItem("listrows: src_mytask#71"));
    }

    /**
     * The supplier selection list keeps project 11 only, while the expert registration list leaves
     * both 11 and 12.
     */
    @Test
    public void selectSupplierListShowsParentsOfTenderTypeTwoAndRegExpertAddsNothing() {
        assertThat(list("list src_project list.SrcSelecSupplierList"), hasItem("listrows: src_project#11"));
        assertThat(list("list src_project list.SrcRegExpertList"), hasItem("listrows: src_project#11, src_project#12"));
    }

    /**
     * One plug-in serves two entities: the audit list shows 92 and 93, the query list only 95.
     */
    @Test
    public void expertChangeAuditShowsSubmittedAndAuditedQueryOnlyAudited() {
        assertThat(list("list src_expertchgaudit list.SrcExpertChgAuditList"),
                hasItem("listrows: src_expertchgaudit#92, src_expertchgaudit#93"));
        assertThat(list("list src_expertchgquery list.SrcExpertChgAuditList"), hasItem("listrows: src_expertchgquery#95"));
    }

    /**
     * Without basetype, score analyses 102 and 103 show; basetype 4 switches to 101 alone.
     */
    @Test
    public void scoreAnalyseLeavesOutAptitudeTypesUnlessABaseTypeIsGiven() {
        assertThat(list("list src_scoreanalyse list.SrcScoreAnalyseListBaseTypeFilter"),
                hasItem("listrows: src_scoreanalyse#102, src_scoreanalyse#103"));
        assertThat(list("param basetype 4", "list src_scoreanalyse list.SrcScoreAnalyseListBaseTypeFilter"),
                hasItem("listrows: src_scoreanalyse#101"));
    }

    @Test
    public void aptitudeAuditShowsTheCreatorsAndMemberProjectsBills() {
        assertThat(list("list src_aptitudeaudit list.SrcAptitudeAuditList"),
                hasItem("listrows: src_aptitudeaudit#211, src_aptitudeaudit#212"));
    }

    @Test
    public void placeOnFileShowsTheCreatorsBills() {
        assertThat(list("list src_placeonfile list.SrcPlaceonfileList"), hasItem("listrows: src_placeonfile#216"));
    }

    @Test
    public void planItemListTakesTheFilterOfItsFilterNumber() {
        assertThat(list("list src_planitemf7 list.SrcPlanItemf7List"), hasItem("listrows: src_planitemf7#217"));
    }

    @Test
    public void quoteTendencyShowsRowsWithPurchaseListOfVisibleProjects() {
        assertThat(list("list src_quotetendency list.SrcQuoteTendencyList"),
                hasItem("listrows: src_quotetendency#125, src_quotetendency#126"));
    }

    /**
     * The scheme list keeps 221 and its indexlib operation opens src_index with an empty filter;
     * schemetype 2 on the project-scheme list keeps 224.
     */
    @Test
    public void schemeListsSplitByProjectAndSchemeType() {
        List<String> out = list("list src_scheme list.SrcSchemeList", "op indexlib", "param schemetype 2",
                "list src_projectscheme list.SrcSchemeList");
        assertThat(out, hasItem("listrows: src_scheme#221"));
        assertThat(out, hasItem("showForm: src_index {} filter=[]"));
        assertThat(out, hasItem("listrows: src_projectscheme#224"));
    }

    /**
     * With no parameter both changes 111 and 112 show; C060 keeps 112, and the F7 of template.id
     * is filtered to biz node 27.
     */
    @Test
    public void bidChangeListShowsChangesWithoutSupplierOfTheSourceTypes() {
        assertThat(list("list src_bidchange list.SrcBidChangeList"), hasItem("listrows: src_bidchange#111, src_bidchange#112"));
        List<String> out = list("param sourcetype C060", "list src_bidchange list.SrcBidChangeList", "f7 template.id");
        assertThat(out, hasItem("listrows: src_bidchange#112"));
        assertThat(out, hasItem("filter: biznode.number = '27'"));
    }

    /**
     * The same project list yields 11 for bid opening and 12 for competing.
     */
    @Test
    public void bidOpenAndCompeteListsSplitBySourceType() {
        assertThat(list("list src_project list.SrcBidopenList"), hasItem("listrows: src_project#11"));
        assertThat(list("list src_project list.SrcCompeteList"), hasItem("listrows: src_project#12"));
    }

    @Test
    public void evaluateTasksAreThoseTheUserScoresOrStandsInFor() {
        assertThat(list("list src_evaluatetask list.SrcMyEvaluateTaskList"),
                hasItem("listrows: src_evaluatetask#261, src_evaluatetask#262"));
    }

    /**
     * The op column lists the buttons of each row: payment 141 offers confirm, reject and exempt,
     * and payment 142 offers none.
     */
    @Test
    public void paymentListShowsProjectPaymentsWithTheButtonsTheirStatusAllows() {
        List<String> out = list("list src_payment list.SrcPaymentList");
        assertThat(out, hasItem("listrows: src_payment#141, src_payment#142"));
        assertThat(out, hasItem("opcolumn: src_payment#141 taskhandleop [confirm,reject,exempt]"));
        assertThat(out, hasItem("opcolumn: src_payment#142 taskhandleop []"));
    }
}
