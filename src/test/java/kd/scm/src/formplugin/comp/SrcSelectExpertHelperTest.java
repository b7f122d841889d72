/*
 * Selecting experts on project 1's expert form opens a picker. Its closed JSON, naming currentrow
 * 0 and users 401 and 402, becomes row 0's scorer list.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcSelectExpertHelperTest {

    @Test
    public void theExpertsPickedBecomeTheRowsScorers() {
        List<String> out = Comp2Host.child("src_project 1", "src_selectexpert comp.SrcSelectExpertHelper 1", "op selectexpert", "closed pds_selectexpert {\"currentrow\":0,\"expertuser\":[401,402],\"condition\":\"senior\"}", "show entryentity");

        assertThat(out, hasItem("row: entryentity[0] scorer=[bos_user#401(Ann),bos_user#402(Bob)]"));

    }
}
