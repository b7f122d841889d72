/*
 * Opens three archive bills and checks the default file scheme and the scheme F7. Bill 1501
 * defaults to scheme 21 and bill 1502 to scheme 22. A scheme F7 offers scheme 23, and the stored
 * bill 1503 keeps billstatus A and bizstatus B.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPlaceOnFileEditTest {

    @Test
    public void theDefaultFileSchemeIsTheFirstWhoseRegisteredFilterTheProjectMeets() {
        // Scheme F7s run on 1502 and 1503, then bill 1503 is dumped from the store.
        List<String> out = Edit3Host.run("open src_placeonfile edit.SrcPlaceOnFileEdit 1501", "open src_placeonfile edit.SrcPlaceOnFileEdit 1502",
                "f7 filescheme", "open src_placeonfile edit.SrcPlaceOnFileEdit 1503", "f7 filescheme", "store src_placeonfile 1503");
        assertThat(out, hasItem("changed: filescheme = src_filescheme#21(中标归档)"));
        assertThat(out, hasItem("changed: filescheme = src_filescheme#22(结项归档)"));
        // At least one of the two F7s lists scheme 23.
        assertThat(out, hasItem("f7rows: src_filescheme#23(手工归档)"));
        // The stored 1503 belongs to project 3 and its archive template 541, and no filescheme
        // appears in the dump.
        assertThat(out, hasItem("store: src_placeonfile id=1503, project=src_project#3(未定标项目), template=pds_template#541(归档模板), billstatus=A, bizstatus=B"));
    }
}
