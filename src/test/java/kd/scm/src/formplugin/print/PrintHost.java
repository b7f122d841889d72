package kd.scm.src.formplugin.print;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs a runner script on the print test rows and returns what the host printed. */
final class PrintHost {

    private PrintHost() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>();
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/print"));
    }
}
