/*
 * Tests change-entry forms opened under bid change bill 801 or 802. Edit5Host.runIn opens each
 * bill with the plain bill plug-in before the form under test, so only the child's own plug-ins
 * act. The assertions check dates copied from the project, lookup rows, fields shown or required,
 * and which ratio columns unlock per row.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class Edit5ChangeEntriesTest {

    @Test
    public void retenderTakesTheStopDateOfAStagingChangeAndOffersAuditedTenders() {
        // Under bill 801 the stop date is copied on open, and the tender lookup follows setting
        // projectf7 to 1.
        List<String> out = Edit5Host.runIn("src_bidchange", "801", "open src_retender edit.SrcRetenderEdit",
                "set projectf7 1", "f7 tenderid");
        assertThat(out, hasItem("changed: stopbiddate = 2026-12-25 10:00:00"));
        assertThat(out, hasItem("f7rows: tnd_tenderbill#701"));
        // Under bill 802 the same form must not copy that bill's stop date.
        List<String> audited = Edit5Host.runIn("src_bidchange", "802", "open src_retender edit.SrcRetenderEdit");
        assertThat(audited, not(hasItem("changed: stopbiddate = 2026-12-28 10:00:00")));
    }

    @Test
    public void stopBidDateChangeCopiesTheProjectDates() {
        List<String> out = Edit5Host.runIn("src_bidchange", "801", "open src_stopbiddatechg edit.SrcStopBidDateChangeEdit");
        assertThat(out, hasItem("changed: aptitudedate = 2026-12-22 00:00:00"));
        assertThat(out, hasItem("changed: opendate = 2026-12-26 09:00:00"));
    }

    @Test
    public void schemeChangeStartsFromTheProjectAndANewWinRuleClearsTheScheme() {
        // winrule is set to 92 after the scheme lookup, and the assertions expect that change to
        // empty the scheme.
        List<String> out = Edit5Host.runIn("src_bidchange", "801", "open src_schemechg edit.SrcSchemeChgEdit",
                "f7 scheme", "set winrule 92");
        assertThat(out, hasItem("changed: prewinrule = src_winrule#91(综合评分最高)"));
        assertThat(out, hasItem("mustInput: winrule=true"));
        assertThat(out, hasItem("f7rows: src_pattern#81(通用方案), src_pattern#82(项目方案)"));
        assertThat(out, hasItem("changed: scheme = null"));
        // Under bill 802 the win rule and rule assessment fields are hidden.
        List<String> vie = Edit5Host.runIn("src_bidchange", "802", "open src_schemechg edit.SrcSchemeChgEdit");
        assertThat(vie, hasItem("visible: winrule=false"));
        assertThat(vie, hasItem("visible: ruleassess=false"));
    }

    @Test
    public void ratioTypeChangeUnlocksAsManyRatiosAsQuantitiesAndSubmitDropsRowsOfOtherTypes() {
        // Row 1 gets quantity 6 before the new ratio type 4 is chosen, and only row 0 gets purlist
        // 601 before submit.
        List<String> out = Edit5Host.runIn("src_bidchange", "801",
                "open src_ratiotypechg edit.SrcRatioTypeChgEdit,edit.SrcWinRuleRatioTypeClearRowEdit",
                "set entryalterqty 6 entryentity 1", "set newratiotype 4", "set purlist 601 entryentity 0", "op submit",
                "show entryentity");
        // Row 0 unlocks orderratio04 but not 05, while row 1, with quantity 6, unlocks
        // orderratio06.
        assertThat(out, hasItem("enable: orderratio04 row 0=true"));
        assertThat(out, hasItem("enable: orderratio05 row 0=false"));
        assertThat(out, hasItem("enable: orderratio06 row 1=true"));
        assertThat(out, hasItem("mustInput: purlist=true"));
        // After submit only row 0 is printed, with project 1 and purchase list 601.
        assertTrue(Edit5Host.printed(out, "row: entryentity[0] project=src_project#1(办公楼建设), purlist=src_purlist#601(钢筋)"));
        assertFalse(Edit5Host.printed(out, "row: entryentity[1]"));
    }
}
