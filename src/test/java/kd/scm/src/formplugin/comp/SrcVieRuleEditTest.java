/*
 * Under project 1, the bid rule form defaults vietype to B and ratio_biz to 100, and offers only
 * the tendencies "increase only" and "increase or decrease". With the clock fixed, a planned start
 * before the current time is refused with a message quoting both times and is cleared, while a
 * later start is kept.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcVieRuleEditTest {

    @Test
    public void defaultsFromTheProjectAndAPastStartIsRefused() {
        List<String> out = Comp2Host.run("now 2026-12-01 10:00:00", "open src_project kd.bos.bill.AbstractBillPlugIn 1", "parent", "open src_vierule comp.SrcVieRuleEdit 1", "set planopendate 2026-11-30", "set planopendate 2026-12-05", "show planopendate");

        assertThat(out, hasItem("changed: vietype = B"));

        assertThat(out, hasItem("changed: ratio_biz = 100"));

        assertThat(out, hasItem("comboItems: tendency [2=只允许加价, 3=允许加价或降价。]"));

        assertThat(out, hasItem("message: 预计竞价开始时间(2026-11-30 00:00:00)应大于当前时间(2026-12-01 10:00:00)。"));

        // The refused start is cleared to null, not left in the field.
        assertThat(out, hasItem("changed: planopendate = null"));

        // The last printed line is checked, so the later start is the value left in the field.
        assertThat(out.get(out.size() - 1), is("value: planopendate = 2026-12-05 00:00:00"));

    }
}
