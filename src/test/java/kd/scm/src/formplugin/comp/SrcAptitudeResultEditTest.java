package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcAptitudeResultEditTest {

    @Test
    public void offlineScoresAreCappedAndSubmitScoresTheTasks() {
        List<String> out = Comp1Host.child("src_aptitudeaudit 3", "src_aptituderesult comp.SrcAptitudeResultEdit 3",
                "set inputscore 12.00 entryentity 0", "set inputscore 8.00 entryentity 0", "op submit",
                "store src_scoretask_scorerf7 1231", "store src_bidopenpackage");
        assertThat(out, hasItem("mustInput: inputscore=true"));
        assertThat(out, hasItem("changed: unfinishscorer = Bob"));
        assertThat(out, hasItem("message: 得分(12.00)不能超过指标分值/占比(10.00)，请重新录入。"));
        assertThat(out, hasItem("store: src_scoretask_scorerf7 id=1231, project=src_project#3, "
                + "billid=src_scoretask#1221, entryid=src_indexentry#1301(License), supplier=bd_supplier#201(S1), "
                + "scorer=bos_user#401(Ann), value=8, score=8, scorerscore=8, scorerscored=true"));
    }

    @Test
    public void offlineSubmitNeedsAnAttachment() {
        List<String> out = Comp1Host.child("src_aptitudeaudit 3", "src_aptituderesult comp.SrcAptitudeResultEdit 4",
                "set inputscore 9.00 entryentity 0", "op submit");
        assertThat(out, hasItem("cancel: submit 线下评分时，请上传评分的相关附件，如评分表等。"));
    }
}
