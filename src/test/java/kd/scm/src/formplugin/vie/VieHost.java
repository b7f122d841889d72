package kd.scm.src.formplugin.vie;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormModel;
import kd.bos.standin.FormView;
import kd.bos.standin.HostRunner;
import kd.bos.standin.Store;

/** Runs a runner script on the bidding test data and returns what the host printed. */
final class VieHost {

    private VieHost() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>();
        script.add("data data.json");
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/vie"));
    }

    /** The view of a stored bill, as the host opens it for the bill plug-ins that call the bidding helpers. */
    static FormView view(String entity, long pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        FormView view = new FormView(parameter, null);
        view.setModel(new FormModel(entity, Store.select(entity, new QFilter("id", "=", pk).toArray()).get(0), view));
        return view;
    }
}
