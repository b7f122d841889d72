package kd.scm.src.formplugin.compext;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs a runner script on the compext test data: the form opened (a child of the parent, if any), then the lines. */
final class CompextHost {

    /** The assessors' documents of the parent's project and the tender suppliers' download page, as the forms open them. */
    static final String DOCS = "src_bidassessdoc comp.SrcBidAssessDocEdit 502";
    static final String DOWNLOAD = "src_bidassessdoc edit.SrcBatchDownloadDocEdit 501";
    /** The technical summary under the comparison and the aptitude result under the aptitude audit. */
    static final String TECSUM = "src_bidassess_tecsum edit.SrcBidassessTecsumEdit 1";
    static final String APTRESULT = "src_aptituderesult comp.SrcAptitudeResultEdit 1";
    /** The tender suppliers under the comparison, their rows loaded from the tender suppliers stored. */
    static final String TENDER = "src_bidopen_tender edit.SrcBidOpenTenderEdit 1";

    private CompextHost() {
    }

    /** parent is "ENTITY PK", form "ENTITY [PLUGIN] PK" (a bill's plain plug-in by default); a null parent opens the form alone. */
    static List<String> run(String parent, String form, String... lines) {
        List<String> script = new ArrayList<>();
        script.add("data data.json");
        if (parent != null) {
            script.add("open " + parent.replace(" ", " kd.bos.bill.AbstractBillPlugIn "));
            script.add("parent");
        }
        script.add("open " + (form.split(" ").length == 3 ? form : form.replace(" ", " kd.bos.bill.AbstractBillPlugIn ")));
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/compext"));
    }

    /** Whether a printed line holds the text. */
    static boolean printed(List<String> out, String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }
}
