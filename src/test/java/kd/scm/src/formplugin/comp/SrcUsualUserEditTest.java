/*
 * Checks the common user picker under two parents. Under project member 1, confirming writes the
 * users as member rows with role, phone and email. Under bid opening configuration 1, it returns
 * the user ids instead. A user repeated in two rows is refused with a tip naming both rows, and
 * the confirm is cancelled.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcUsualUserEditTest {

    @Test
    public void membersGoToTheMemberFormScorersBack() {
        List<String> out = Comp2Host.child("src_projectmember 1", "src_usualuser comp.SrcUsualUserEdit 1", "op confirm", "show entryentity", "open src_bidopen_config kd.bos.bill.AbstractBillPlugIn 1", "parent", "open src_usualuser comp.SrcUsualUserEdit 1", "op confirm");

        // Bob's row takes role Expert and his phone and email when it is written into the member
        // form.
        assertThat(out, hasItem("row: entryentity[1] bidder=bos_user#402(Bob), bizrole=src_role#2(Expert), phone=222, email=bob@x"));

        // Under the configuration parent, the ids 401 and 402 come back as return data instead of
        // rows.
        assertThat(out, hasItem("returnData: [401, 402]"));

    }

    @Test
    public void aRepeatedUserIsRefused() {
        List<String> out = Comp2Host.child("src_projectmember 2", "src_usualuser comp.SrcUsualUserEdit 2", "op confirm");

        assertThat(out, hasItem("tip: 第1行与第2行数据重复，请修改。"));

        assertThat(out, hasItem("cancel: confirm"));

    }

    @Test
    public void aRepeatedUserIsNotStored() {
        // Setting row 1 to user 401, who is already in the list, makes the confirm fail, so stored
        // record 1 still has Bob, 402, in row 1.
        List<String> out = Comp2Host.child("src_projectmember 1", "src_usualuser comp.SrcUsualUserEdit 1", "set bidder 401 entryentity 1", "op confirm", "store src_usualuser 1");

        assertThat(out, hasItem(containsString("entryentity[1] bidder=bos_user#402(Bob)")));

    }
}
