package kd.scm.src.formplugin.comp;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs a runner script on the test data of the comp components (part 2) and returns what the host printed. */
final class Comp2Host {

    private Comp2Host() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>();
        script.add("data data.json");
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/comp2"));
    }

    /** Opens the bill ("ENTITY PK") with a plain bill plug-in, then the component ("ENTITY PLUGIN [PK]") as its child. */
    static List<String> child(String bill, String component, String... lines) {
        String[] billWords = bill.split(" ");
        List<String> script = new ArrayList<>(Arrays.asList("open " + billWords[0] + " kd.bos.bill.AbstractBillPlugIn " + billWords[1],
                "parent", "open " + component));
        script.addAll(Arrays.asList(lines));
        return run(script.toArray(new String[0]));
    }
}
