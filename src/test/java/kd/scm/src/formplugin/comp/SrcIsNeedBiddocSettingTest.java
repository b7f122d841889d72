/*
 * Submitting the bid document settings under tender bill 9 is cancelled because row 1 needs a
 * document and none is uploaded. Both forms are then closed, and the settings with key 9 are
 * reopened under tender bill 10, where the submit succeeds.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcIsNeedBiddocSettingTest {

    @Test
    public void aRowNeedingADocumentMustNameIt() {
        List<String> out = Comp2Host.child("tnd_tenderbill 9", "src_biddocsetting comp.SrcIsNeedBiddocSetting 9", "op submit", "close", "close", "open tnd_tenderbill kd.bos.bill.AbstractBillPlugIn 10", "parent", "open src_biddocsetting comp.SrcIsNeedBiddocSetting 9", "op submit");

        assertThat(out, hasItem("cancel: submit 第1行需要上传标书，请上传后操作。"));

        assertThat(out, hasItem("success: submit"));

    }
}
