package kd.scm.src.formplugin.edit;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.standin.HostRunner;

/** Runs a runner script on the test data of the edit folder (part 4) and returns what the host printed. */
final class Edit4Host {

    private Edit4Host() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>(Arrays.asList("data data.json"));
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/edit4"));
    }

    /** Opens the project (by its id) with its purchase org plug-in, then the component ("ENTITY PLUGIN [PK]") as its child. */
    static List<String> inProject(long projectId, String component, String... lines) {
        List<String> script = new ArrayList<>(Arrays.asList("open src_project edit.SrcPurchaseOrgEdit " + projectId, "parent",
                "open " + component));
        script.addAll(Arrays.asList(lines));
        return run(script.toArray(new String[0]));
    }
}
