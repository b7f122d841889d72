package kd.scm.src.formplugin.edit;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs a runner script on the test data of the edit folder (part 3) and returns what the host printed. */
final class Edit3Host {

    private Edit3Host() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>(Arrays.asList("data data.json", "now 2026-12-17 09:00:00"));
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/edit3"));
    }

    /** Opens the bill ("ENTITY PK") with a plain bill plug-in, then the component ("ENTITY PLUGIN [PK]") as its child. */
    static List<String> child(String bill, String component, String... lines) {
        List<String> script = new ArrayList<>(Arrays.asList("open " + bill.replace(" ", " kd.bos.bill.AbstractBillPlugIn "), "parent",
                "open " + component));
        script.addAll(Arrays.asList(lines));
        return run(script.toArray(new String[0]));
    }
}
