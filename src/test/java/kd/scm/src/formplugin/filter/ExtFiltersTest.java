/*
 * Runs each extension filter through the filter host and checks the filter text it builds and the
 * rows that pass it.
 */
package kd.scm.src.formplugin.filter;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The extension filters of lists, cards and archive schemes, run through the registry as user 7. */
public class ExtFiltersTest {

    @Test
    public void decisionsAndProjectsOfExternalSystemsAreLeftOut() {
        List<String> out = FilterHost.run("ext src_decision", "ext src_project");
        assertThat(out, hasItem("rows: src_decision#71(Dec-1), src_decision#73(Dec-4)"));
        assertThat(out, hasItem("rows: src_project#1(Pumps), src_project#3(Pipes), src_project#4(Tanks)"));
    }

    @Test
    public void questionsNarrowToTheBizTypesTheUserHoldsOnTheirProject() {
        List<String> out = FilterHost.run("ext src_question");
        // The filter ANDs a project condition with the id list 1001, and only question 1001
        // passes.
        assertThat(out, hasItem("filter: project.id > 0 AND (id in (1001))"));
        assertThat(out, hasItem("rows: src_question#1001(Q1)"));
    }

    @Test
    public void aUserWithoutMemberGrantsSeesNoQuestions() {
        // Loading user10.json before the filter gives a user without member grants, and the rows
        // line comes out empty.
        List<String> out = FilterHost.run("data user10.json", "ext src_question");
        assertThat(out, hasItem("rows: "));
    }

    @Test
    public void cardsShowEveryOrgToAUserWithoutPermissionRows() {
        List<String> out = FilterHost.run("ext SrcDemandCardFilter src_demand", "ext SrcProjectCardFilter src_project");
        assertThat(out, hasItem("rows: src_demand#601(D-A), src_demand#602(D-B)"));
        assertThat(out, hasItem("rows: src_project#1(Pumps), src_project#3(Pipes)"));
    }

    @Test
    public void archiveSchemesTakeDecidedOrEndedProjectsAndThoseWithTheirNotice() {
        List<String> out = FilterHost.run("ext SrcPlaceonfileFilterByStatus src_project", "ext SrcPlaceonfileFilterByStatus2 src_project");
        assertThat(out, hasItem("rows: src_project#1(Pumps), src_project#2(Valves), src_project#3(Pipes)"));
        // The second scheme's filter ORs two id branches, each ANDed with its own id list.
        assertThat(out, hasItem("filter: id in (1,2) AND (id in (1)) OR (id in (3) AND (id in ()))"));
    }

    @Test
    public void bidderSeesCreatedAndMemberProjectsOfTheEntityNamed() {
        // The filter runs twice on the same entity; its text keeps projects created by user 7 or
        // in a member-project id list that is empty here.
        List<String> out = FilterHost.run("param entityname src_project", "ext SrcProjectFilterByBidder src_project",
                "ext SrcProjectFilterByBidder src_project");
        assertThat(out, hasItem("rows: src_project#1(Pumps), src_project#3(Pipes)"));
        assertThat(out, hasItem("filter: creator = 7 OR (id in ())"));
    }

    @Test
    public void bizItemF7KeepsEnabledNonBizItems() {
        // The F7 of bizitem on purchase list 701 offers only Freight.
        List<String> out = FilterHost.run("open src_purlist kd.bos.form.plugin.AbstractFormPlugin 701", "f7 bizitem");
        assertThat(out, hasItem("f7rows: bd_bizitem#1(Freight)"));
    }
}
