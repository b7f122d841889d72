/*
 * Submits the technical score summary and checks that offline scoring needs an uploaded attachment
 * while online scoring does not.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidassessTecsumAttachValidatorTest {

    @Test
    public void offlineScoringWithoutAnUploadedSheetCannotBeSubmitted() {
        // No score type is set and no file is uploaded, so the submit is cancelled with the
        // message asking for the score sheet.
        List<String> out = CompextHost.run("src_compare 1", CompextHost.TECSUM, "set inputscore 5.0 entryentity 0", "op submit");
        assertTrue(printed(out, "cancel: submit 线下评分时，请上传评分的相关附件，如评分表等。"));
    }

    @Test
    public void onlineScoringNeedsNoSheet() {
        // With scoretype set to 1 and still no upload, the submit must not be cancelled.
        List<String> out = CompextHost.run("src_compare 1", CompextHost.TECSUM, "set scoretype 1", "op submit");
        assertFalse(printed(out, "cancel:"));
    }
}
