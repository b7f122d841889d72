/*
 * Checks what the mobile edit plug-ins put on screen, using MobHost scripts run against the mob
 * test data. Each script opens a form type with a plug-in class and a primary key, and "show"
 * lines print an entry as "row: entry[index] field=value" lines. Assertions match whole printed
 * lines, so they fix field order, value formatting and which rows are filtered out. They also fix
 * how the attachment panel is filled, given empty values or hidden.
 */
package kd.scm.src.formplugin.mob;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Each mobile edit plug-in hands its bill to the handlers registered under its mobile entity. */
public class MobDataTest {

    @Test
    public void projectShowsItsQuotingLinesMembersInvitationsAndSignedArchiveFiles() {
        // Opens project 1 with the project plug-in, then prints three of its entries in turn.
        List<String> out = MobHost.run("open src_project mob.SrcMobProjectEdit 1", "show entry_purlist", "show entry_member",
                "show entry_supplier");
        // The row with id 12 sits at index 1, so another line comes before it. A blank after
        // supplier_purlist= means the field prints empty.
        assertThat(out, hasItem("row: entry_purlist[1] id_purlist=12, project_purlist=1, billtype_purlist=1, entrystatus_purlist=B, material_purlist=Valve, qty_purlist=5, supplier_purlist="));
        // Index 2 must be absent, so the purchase list shows exactly two lines for this project.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("row: entry_purlist[2]")));
        // A multi-valued field prints as bracketed entity#id(name) items separated by commas.
        assertThat(out, hasItem("row: entry_member[0] id_member=21, parentid_member=1, user_member=Chen, role_member=Leader, biztype_member=[pds_biztype#4001(Tech),pds_biztype#4002(Biz)]"));
        assertThat(out, hasItem("row: entry_supplier[0] id_supplier=31, billid_supplier=1, supplier_supplier=S1, invitedate_supplier=2026-12-01 09:30"));
        // The second file expects previewurl=null, not an empty string, while the first file has
        // both links filled.
        assertThat(out, hasItem("attachments: attachmentpanel [{name=spec.pdf, url=http://files/download.do?path=spec.pdf&kdedcba=qeAKCIIftvMw-c_n, previewurl=http://files/preview.do?path=spec.pdf&kdedcba=qeAKCIIftvMw-c_n}, {name=memo.txt, url=http://files/download.do?path=memo.txt&kdedcba=x1, previewurl=null}]"));
    }

    @Test
    public void attachmentsFallBackToTheMobileEntityAndHideWhenNone() {
        // Three bills are opened in one script, and each open prints its own attachment or
        // visibility line.
        List<String> out = MobHost.run("open src_project mob.SrcMobProjectEdit 2", "open src_project mob.SrcMobProjectEdit 3",
                "open src_bidchange mob.SrcMobBidchangeEdit 4");
        // Here both links print as empty strings rather than null.
        assertThat(out, hasItem("attachments: attachmentpanel [{name=draft.doc, url=, previewurl=}]"));
        // A bill with no files hides the panel instead of showing it empty.
        assertThat(out, hasItem("visible: attachmentpanel=false"));
        // The bid change map has no previewurl key at all, unlike the project maps.
        assertThat(out, hasItem("attachments: attachmentpanel [{name=change.pdf, url=http://files/download.do?path=change.pdf&kdedcba=HehNDj1U9Fwgt-F6}]"));
    }

    @Test
    public void decisionShowsWinnersResultsByRankAndOpenedLines() {
        List<String> out = MobHost.run("open src_decision mob.SrcMobDecisionEdit 1", "show entry_decisionsum", "show entry_result",
                "show entry_purlist");
        assertThat(out, hasItem("row: entry_decisionsum[1] id_win=82, parentid_win=1, supplier_win=S2, amount_win=800.5"));
        assertThat(out, hasItem("row: entry_result[0] id_result=92, billid_result=1, supplier_result=S2, rank_result=1, purlist_result=14"));
        // Unlike the project line, qty_purlist is empty here and supplier_purlist holds the
        // supplier.
        assertThat(out, hasItem("row: entry_purlist[1] id_purlist=14, project_purlist=1, billtype_purlist=4, entrystatus_purlist=C, material_purlist=Valve, qty_purlist=, supplier_purlist=S2"));
    }

    @Test
    public void commonLayoutTakesTheHandlersOfTheFormsOwnMobileEntity() {
        // The same plug-in class opens two form types, and the entries it fills differ per form.
        List<String> out = MobHost.run("open src_bidopen mob.SrcMobLayoutCommonEdit 1", "show entry_bidconfig", "show entry_biddetail",
                "show entry_bidsummary", "open src_bidpublish mob.SrcMobLayoutCommonEdit 1", "show entry_biddoc");
        assertThat(out, hasItem("row: entry_bidconfig[1] id_bidconfig=112, step_bidconfig=Open price, opener_bidconfig=8"));
        assertThat(out, hasItem("row: entry_biddetail[1] id_biddetail=52, billid_biddetail=1, supplier_biddetail=S2, package_biddetail=Lot 1, isvalid_biddetail=, istender_biddetail=true, isdiscard_biddetail=true"));
        // Summary rows hold counts per package, for example istender 2 and isdiscard 1 for package
        // 61.
        assertThat(out, hasItem("row: entry_bidsummary[0] package_bidsummary=61, isvalid_bidsummary=1, isenroll_bidsummary=2, isinvite_bidsummary=0, ispayfee_bidsummary=0, isconfirm_bidsummary=0, istender_bidsummary=2, isdiscard_bidsummary=1"));
        assertThat(out, hasItem("row: entry_biddoc[0] id_biddoc=71, parentid_biddoc=1, billtype_biddoc=1, entrystatus_biddoc=B, name_biddoc=Tech spec"));
        // Bid documents show a single line; index 1 must not appear.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("row: entry_biddoc[1]")));
    }

    @Test
    public void supplierSelectionShowsEnrolledSuppliers() {
        List<String> out = MobHost.run("open src_selectsupplier mob.SrcMobSupplierSelectEdit 1", "show entry_enroll");
        assertThat(out, hasItem("row: entry_enroll[1] id_enroll=42, billid_enroll=1, supplier_enroll=S2, package_enroll=Lot 1"));
    }
}
