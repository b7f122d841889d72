/*
 * Under change bill 801, SrcProjectInfoChgEdit fills bidname from the project on open.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class SrcProjectInfoChgEditTest {

    @Test
    public void theBidNameComesFromTheProject() {
        assertThat(Edit3Host.child("src_bidchange 801", "src_projectinfochg edit.SrcProjectInfoChgEdit"), hasItem("changed: bidname = 办公楼建设招标"));
    }
}
