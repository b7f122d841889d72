package kd.scm.src.formplugin.list;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs a runner script on the list test data and returns what the host printed. */
final class ListHost {

    private ListHost() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>();
        script.add("data data.json");
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/list"));
    }
}
