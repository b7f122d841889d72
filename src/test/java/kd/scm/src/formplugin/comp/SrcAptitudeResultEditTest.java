/*
 * Checks the aptitude result component under audit 3. Input score becomes required and the
 * unfinished scorer is filled with Bob. A score of 12.00 is refused because it exceeds the index
 * value of 10.00.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcAptitudeResultEditTest {

    @Test
    public void anOfflineAuditsScoresAreRequiredAndCapped() {
        List<String> out = Comp1Host.child("src_aptitudeaudit 3", "src_aptituderesult comp.SrcAptitudeResultEdit 3",
                "set inputscore 12.00 entryentity 0");
        assertThat(out, hasItem("mustInput: inputscore=true"));
        assertThat(out, hasItem("changed: unfinishscorer = Bob"));
        assertThat(out, hasItem("message: 得分(12.00)不能超过指标分值/占比(10.00)，请重新录入。"));
    }
}
