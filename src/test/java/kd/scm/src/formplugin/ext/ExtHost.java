package kd.scm.src.formplugin.ext;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs runner lines on contract PK of the ext test data and returns what the host printed. */
final class ExtHost {

    private ExtHost() {
    }

    static List<String> run(long contract, String... lines) {
        List<String> script = new ArrayList<>();
        script.add("data data.json");
        script.add("open src_contract kd.bos.bill.AbstractBillPlugIn " + contract);
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/ext"));
    }
}
