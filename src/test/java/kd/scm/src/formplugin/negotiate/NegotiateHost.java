package kd.scm.src.formplugin.negotiate;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs runner lines on the negotiation test data and returns what the host printed. */
final class NegotiateHost {

    static final String LINES = "open src_purlist_neg kd.bos.bill.AbstractBillPlugIn 1";

    private NegotiateHost() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>();
        script.add("data data.json");
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/negotiate"));
    }

    /** The lines of project 1 open in it: the bill opened (BILL PK) is saved after the setup lines. */
    static List<String> onLines(String bill, String setup, String... lines) {
        List<String> script = new ArrayList<>(Arrays.asList("open " + bill.replace(" ", " kd.bos.bill.AbstractBillPlugIn "),
                setup, "op save", "open src_project kd.bos.bill.AbstractBillPlugIn 1", "parent", LINES));
        script.addAll(Arrays.asList(lines));
        return run(script.toArray(new String[0]));
    }

    /** The result of the checks before lines of project 1 are added to a negotiation. */
    static String verify(String bill, String setup, String... lines) {
        List<String> script = new ArrayList<>(Arrays.asList(lines));
        script.add("ext ISrcNegotiateVerify addnegbill");
        List<String> out = onLines(bill, setup, script.toArray(new String[0]));
        return out.get(out.size() - 1);
    }
}
