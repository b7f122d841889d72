// Stand-in host: the runner. It fills the store, opens forms with the named plug-ins, fires the
// events a script asks for and prints what the host records, one line each.
package kd.bos.standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class HostRunner {

    private static final String PLUGIN_PACKAGE = "kd.scm.src.formplugin.";

    private static List<String> output = new ArrayList<>();

    private final Path baseDir;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean nextIsChild;
    private FormView current;

    private HostRunner(Path baseDir) {
        this.baseDir = baseDir;
    }

    public static void main(String[] args) throws Exception {
        Path script = Paths.get(args[0]);
        run(Files.readAllLines(script, StandardCharsets.UTF_8), script.toAbsolutePath().getParent());
    }

    /** Runs the script lines on a new host and returns what it printed. */
    public static List<String> run(List<String> lines, Path baseDir) {
        output = new ArrayList<>();
        Store.clear();
        HostRunner runner = new HostRunner(baseDir);
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            print("> " + line.trim());
            try {
                runner.execute(line.trim().split("\\s+"));
            } catch (Exception e) {
                Throwable cause = e.getCause() != null && e instanceof ReflectiveOperationException ? e.getCause() : e;
                print("exception: " + cause.getClass().getSimpleName() + ": " + cause.getMessage());
            }
        }
        return output;
    }

    public static void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    private void execute(String[] words) throws Exception {
        switch (words[0]) {
            case "data":
                Store.load(baseDir.resolve(words[1]));
                break;
            case "param":
                params.put(words[1], Values.parse(words[2]));
                break;
            case "parent":
                nextIsChild = true;
                break;
            case "open":
                open(words[1], words[2].split(","), words.length > 3 ? Values.parse(words[3]) : null);
                break;
            case "set":
                set(words);
                break;
            case "addrow":
                current.getModel().createNewEntryRow(words[1]);
                break;
            case "op":
                current.invokeOperation(words[1]);
                break;
            case "f7":
                f7(words[1], words.length > 2 ? Integer.parseInt(words[2]) : -1);
                break;
            case "detail":
                detail(words[1]);
                break;
            case "show":
                show(words.length > 1 ? words[1] : null);
                break;
            case "store":
                for (DynamicObject obj : Store.all(words[1])) {
                    if (words.length < 3 || String.valueOf(obj.getPkValue()).equals(words[2])) {
                        printObject("store: " + words[1], obj);
                    }
                }
                break;
            case "close":
                print("closed: " + current.getEntityId());
                current = (FormView) current.getParentView();
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    private void open(String formId, String[] pluginNames, Object pk) throws Exception {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        params.forEach(showParameter::setCustomParam);
        params.clear();
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (String name : pluginNames) {
            String className = name.startsWith("kd.") ? name : PLUGIN_PACKAGE + name;
            plugins.add((AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
        }
        FormView parent = nextIsChild ? current : null;
        nextIsChild = false;
        FormView view = plugins.stream().anyMatch(p -> p instanceof AbstractBillPlugIn)
                ? new BillView(showParameter, parent) : new FormView(showParameter, parent);
        DynamicObject data;
        if (pk != null) {
            List<DynamicObject> found = Store.select(formId, new QFilter("id", "=", pk).toArray());
            if (found.isEmpty()) {
                throw new IllegalArgumentException(formId + "#" + pk + " is not in the store");
            }
            data = found.get(0);
        } else {
            data = new DynamicObject(Store.type(formId));
            if (data.containsProperty("billstatus")) {
                data.set("billstatus", "A");
            }
        }
        view.setModel(new FormModel(formId, data, view));
        plugins.forEach(view::addPlugin);
        current = view;
        print("opened: " + formId + (pk == null ? " (new)" : "#" + pk) + (parent == null ? "" : " in " + parent.getEntityId()));
        view.open(pk == null);
    }

    /** set FIELD VALUE [ENTRY] [ROW]: a user's edit of a header field or of an entry row. */
    private void set(String[] words) {
        FormModel model = current.getModel();
        if (words.length > 3) {
            int row = Integer.parseInt(words[words.length - 1]);
            model.setEntryCurrentRowIndex(model.entryOf(words[1]), row);
            model.setValue(words[1], Values.parse(words[2]), row);
        } else {
            model.setValue(words[1], Values.parse(words[2]));
        }
    }

    /** f7 FIELD [ROW]: the F7 list of a reference field opens; prints the filters and the rows left. */
    private void f7(String field, int row) {
        FormModel model = current.getModel();
        String entry = model.entryOf(field);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        BasedataEdit edit = current.getControl(field);
        DynamicProperty property = entry == null ? model.getDataEntity().getDataEntityType().addProperty(field)
                : model.getDataEntity().getDataEntityType().getItemType(entry).addProperty(field);
        String refEntity = Store.refEntity(current.getEntityId(), field);
        ListShowParameter showParameter = new ListShowParameter();
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, property, entry == null ? 0 : model.getEntryCurrentRowIndex(entry), showParameter);
        edit.fireBeforeF7Select(evt);
        if (!showParameter.getCustomParams().isEmpty()) {
            print("f7param: " + showParameter.getCustomParams());
        }
        for (QFilter filter : evt.getCustomQFilters()) {
            print("filter: " + filter);
        }
        if (evt.isCancel()) {
            print("cancel: f7 " + field);
            return;
        }
        StringJoiner rows = new StringJoiner(", ");
        Store.select(refEntity, evt.getCustomQFilters().toArray(new QFilter[0])).forEach(obj -> rows.add(Values.format(obj)));
        print("f7rows: " + rows);
    }

    /** detail FIELD: the user asks to see the object a reference field holds. */
    private void detail(String field) {
        BasedataEdit edit = current.getControl(field);
        Object value = current.getModel().getValue(field);
        BeforeF7ViewDetailEvent evt = new BeforeF7ViewDetailEvent(edit, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : null);
        edit.fireBeforeF7ViewDetail(evt);
        if (!evt.isCancel()) {
            print("showForm: " + Store.refEntity(current.getEntityId(), field) + " pk=" + evt.getPkId());
        }
    }

    private void show(String name) {
        DynamicObject data = current.getModel().getDataEntity();
        if (name == null) {
            printObject("value: " + current.getEntityId(), data);
        } else if (data.get(name) instanceof DynamicObjectCollection && Store.mulEntity(current.getEntityId(), name) == null) {
            DynamicObjectCollection rows = data.getDynamicObjectCollection(name);
            for (int i = 0; i < rows.size(); i++) {
                printObject("row: " + name + "[" + i + "]", rows.get(i));
            }
        } else {
            print("value: " + name + " = " + Values.format(data.get(name)));
        }
    }

    private static void printObject(String prefix, DynamicObject obj) {
        StringJoiner fields = new StringJoiner(", ");
        List<String> entries = new ArrayList<>();
        for (String name : obj.getDataEntityType().getProperties().keySet()) {
            Object value = obj.get(name);
            DynamicProperty property = obj.getDataEntityType().getProperty(name);
            boolean isEntry = value instanceof DynamicObjectCollection && property.getItemType() != null
                    && !property.getItemType().getProperties().containsKey("fbasedataid");
            if (isEntry) {
                entries.add(name);
            } else if (value != null) {
                fields.add(name + "=" + Values.format(value));
            }
        }
        print(prefix + " " + fields);
        for (String entry : entries) {
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(entry);
            for (int i = 0; i < rows.size(); i++) {
                printObject("  " + entry + "[" + i + "]", rows.get(i));
            }
        }
    }
}
