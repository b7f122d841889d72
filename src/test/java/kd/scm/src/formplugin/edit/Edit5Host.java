package kd.scm.src.formplugin.edit;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs a runner script on the test data of part 5 of the edit folder and returns what the host printed. */
final class Edit5Host {

    private Edit5Host() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>();
        script.add("data data.json");
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/edit5"));
    }

    /** Whether a line printed starts with the text. */
    static boolean printed(List<String> out, String start) {
        return out.stream().anyMatch(line -> line.startsWith(start));
    }

    /** Runs the lines in a child form of the bill given (ENTITY PK), opened with no plug-in of its own. */
    static List<String> runIn(String entity, String pk, String... lines) {
        List<String> script = new ArrayList<>();
        script.add("open " + entity + " kd.bos.bill.AbstractBillPlugIn" + (pk == null ? "" : " " + pk));
        script.add("parent");
        script.addAll(Arrays.asList(lines));
        return run(script.toArray(new String[0]));
    }
}
