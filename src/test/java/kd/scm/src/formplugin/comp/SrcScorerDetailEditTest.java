/*
 * Opens the scorer detail form under bid assessment 3 and expects scorestatus C with one row per
 * scorer and index. Returning with no row selected gives the re-evaluation tip. Under assessment
 * 4, where a task is unscored, scorestatus is set to A.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcScorerDetailEditTest {

    @Test
    public void allScoredGivesStatusCAndEveryScorer() {
        // The return runs with no row selected, which is why only the tip is expected.
        List<String> out = Comp2Host.child("src_bidassess 3", "src_scorerdetail comp.SrcScorerDetailEdit", "show entryentity", "op return");

        assertThat(out, hasItem("changed: scorestatus = C"));

        assertThat(out, hasItem("row: entryentity[1] scorer=[bos_user#402(Bob)], indexname=Quality, value=6"));

        assertThat(out, hasItem("tip: 请选择待退回重评的记录。"));

    }

    @Test
    public void anUnscoredTaskKeepsStatusA() {
        List<String> out = Comp2Host.child("src_bidassess 4", "src_scorerdetail comp.SrcScorerDetailEdit");

        assertThat(out, hasItem("changed: scorestatus = A"));

    }
}
