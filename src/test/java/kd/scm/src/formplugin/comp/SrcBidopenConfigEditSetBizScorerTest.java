/*
 * Checks the bid-open configuration component that fills scorers. Under assessment 40, choosing
 * business index type 1403 sets a scorer on each changed row and enables the four ratio fields.
 * Under 41 no scorer is set and the other ratio is hidden.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidopenConfigEditSetBizScorerTest {

    @Test
    public void aBusinessIndexGetsTheCreatorAsScorerAndRatiosOpen() {
        List<String> out = Comp1Host.child("src_bidassess 40",
                "src_bidopenconfig comp.SrcBidopenConfigEditSetBizScorer 40", "set indextype 1403 entryentity 0",
                "set indextype 1403 entryentity 1", "show entryentity");
        assertThat(out, hasItem("enable: ratio_biz,ratio_tec,ratio_oth,ratio_syn=true"));
        // Rows 0 and 1 get different users, Ann and Bob, although both take the same index type
        // 1403.
        assertThat(out, hasItem("row: entryentity[0] indextype=src_indexclass#1403(Business), "
                + "scorer=[bos_user#401(Ann)]"));
        assertThat(out, hasItem("row: entryentity[1] indextype=src_indexclass#1403(Business), "
                + "scorer=[bos_user#402(Bob)]"));
    }

    @Test
    public void withBusinessScorerCheckNoScorerIsSet() {
        List<String> out = Comp1Host.child("src_bidassess 41",
                "src_bidopenconfig comp.SrcBidopenConfigEditSetBizScorer 41", "set indextype 1403 entryentity 0",
                "show entryentity");
        assertThat(out, hasItem("visible: ratio_oth=false"));
        assertThat(out, hasItem("row: entryentity[0] indextype=src_indexclass#1403(Business), scorer=[]"));
    }
}
