/*
 * Checks the start form plug-in and the start operation. The plug-in fills the form from a bill's
 * last round or its negotiation round; the operation starts the bidding bill, its current round
 * and the quote and cost-detail bills. Results are read from the printed form values and from
 * store.
 */
package kd.scm.src.formplugin.vie;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcVieStartTest {

    @Test
    public void startPluginTakesTheLastRoundOrTheNegotiationRound() {
        // Bill 2's form is filled and confirmed; bill 1's form is then opened twice in a row.
        List<String> out = VieHost.run("param billid 2", "open src_vie_start vie.SrcVieStartPlugin", "show", "op confirm",
                "param billid 1", "open src_vie_start vie.SrcVieStartPlugin", "show", "open src_vie_start vie.SrcVieStartPlugin", "show");
        // Bill 2 shows round 2 with vieturns 1, opening at 2099-01-01 10:00:00, 20 minutes long,
        // in status B.
        assertThat(out, hasItem("value: src_vie_start project=src_project#2(P2), turns=2, vieturns=1, "
                + "turnsopendate=2099-01-01 10:00:00, turnsbidtime=20, turnsbidstatus=B"));
        assertThat(out, hasItem("close: src_vie_start"));
        assertThat(out, hasItem(containsString("value: src_vie_start project=src_project#1(P1), turns=2, vieturns=1, ")));
        // The second open of bill 1's form prints a value line with no fields.
        assertThat(out, hasItem("value: src_vie_start "));
    }

    @Test
    public void startOpStartsTheBillTheRoundAndItsQuotes() {
        // Operations 951 and 952 run at 11:00; store then prints the bidding bills and cost detail
        // 753.
        List<String> out = VieHost.run("now 2026-12-01 11:00:00", "serviceop start src_vie_start vie.SrcVieStartOp 951,952",
                "store src_competebill", "store tnd_costdetail 753");
        // The operation loads only id, opendate and project.
        assertThat(out, hasItem("fields: [id, opendate, project]"));
        assertThat(out, hasItem(containsString("bidstatus=C, isviepublish=true, sourcetype=pds_sourcetype#11(vie), srctype=pds_flowconfig#31, "
                + "planopendate=2026-12-01 10:00:00, opendate=2026-12-01 10:00:00")));
        // The round's open date is the run time of 11:00, while the bill keeps 10:00 for its
        // planned and actual open dates.
        assertThat(out, hasItem(containsString("turnsbidstatus=C, turnsvieratio=5, turnsbidtime=30, turnsopendate=2026-12-01 11:00:00")));
        assertThat(out, hasItem("saved: tnd_quotebill#703"));
        // Cost detail 753 is linked to the saved quote bill 703 and set to status C.
        assertThat(out, hasItem("store: tnd_costdetail id=753, quotebill=tnd_quotebill#703, bidstatus=C"));
    }
}
