/*
 * Passes two winners on list 501 with shares of 60 and 30 into the share form, then runs the batch
 * process. The default handler only shows a message that batch filling is left to custom code.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistFillRatioBatchTest {

    @Test
    public void theDefaultHandlerOnlyTells() {
        List<String> out = Comp2Host.run("param projectid 1", "param purlistid {\"1\":{\"entryid\":81,\"purlist\":501,\"supplier\":201,\"result\":\"1\",\"orderratio\":60,\"qty\":10},\"2\":{\"entryid\":82,\"purlist\":501,\"supplier\":202,\"result\":\"1\",\"orderratio\":30,\"qty\":10}}", "open src_orderratio comp.SrcPurlistFillRatio", "op process");

        assertThat(out, hasItem("message: 批量填写份额的代码由二开实现。"));

    }
}
