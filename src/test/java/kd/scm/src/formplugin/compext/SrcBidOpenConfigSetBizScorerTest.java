package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidOpenConfigSetBizScorerTest {

    private static final String CONFIG = "src_bidopen_config comp.SrcBidopenConfigEditSetBizScorer 1";

    @Test
    public void aBusinessIndexRowWithoutScorerGetsTheCreatorAndATechnicalOneNot() {
        List<String> out = CompextHost.run(null, CONFIG, "set indextype 42 entryentity 1", "set indextype 41 entryentity 0",
                "show entryentity");
        assertTrue(printed(out, "row: entryentity[1] indextype=src_indexclass#42, scorer=[bos_user#1001(U1)]"));
        assertTrue(printed(out, "row: entryentity[0] indextype=src_indexclass#41, weight=60, scorer=[bos_user#1001(U1),bos_user#1002(U2)]"));
    }

    @Test
    public void aRowThatHasScorersKeepsThem() {
        List<String> out = CompextHost.run(null, CONFIG, "set indextype 41 entryentity 0", "set indextype 42 entryentity 0");
        assertFalse(printed(out, "changed: scorer"));
    }
}
