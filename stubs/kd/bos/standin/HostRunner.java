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
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.task.IPdsAutoTaskExecutor;
import kd.scm.pds.common.task.PdsAutoTaskContext;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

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
        kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache().clear();
        Clock.set(null);
        HostRunner runner = new HostRunner(baseDir);
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            print("> " + line.trim());
            try {
                runner.execute(words(line.trim()));
                if (runner.current != null && runner.current.isClosed()) {
                    runner.current = (FormView) runner.current.getParentView();
                }
            } catch (Exception e) {
                Throwable cause = e.getCause() != null && e instanceof ReflectiveOperationException ? e.getCause() : e;
                print("exception: " + cause.getClass().getSimpleName() + ": " + cause.getMessage());
            }
        }
        return output;
    }

    /** The words of a script line; a double-quoted part of a word keeps its spaces (and its quotes). */
    private static String[] words(String line) {
        java.util.regex.Matcher word = java.util.regex.Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+").matcher(line);
        List<String> words = new ArrayList<>();
        while (word.find()) {
            words.add(word.group());
        }
        return words.toArray(new String[0]);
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
                params.put(words[1], words[2].startsWith("{") ? new LinkedHashMap<String, Object>(JSONObject.fromObject(words[2]))
                        : words[2].startsWith("\"") ? words[2].substring(1, words[2].length() - 1)
                        : words[2].startsWith("[") ? jsonList(words[2]) : Values.parse(words[2]));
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
                if (current instanceof ListView) {
                    ((ListView) current).filterF7(words[1]);
                } else {
                    f7(words[1], words.length > 2 ? Integer.parseInt(words[2]) : -1);
                }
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
            case "back":
                // the form of that entity the current one was opened from is current again; the forms opened from it stay open
                FormView form = current;
                while (!form.getEntityId().equals(words[1])) {
                    form = (FormView) java.util.Objects.requireNonNull(form.getParentView(), words[1] + " is not open");
                }
                current = form;
                print("current: " + words[1]);
                break;
            case "close":
                BeforeClosedEvent beforeClosed = new BeforeClosedEvent(current);
                current.fire(p -> p.beforeClosed(beforeClosed));
                if (beforeClosed.isCancel()) {
                    print("cancel: close " + current.getEntityId());
                    break;
                }
                print("closed: " + current.getEntityId());
                current.fireClosed();
                current = (FormView) current.getParentView();
                break;
            case "item":
                current.fireItemClick(words[1]);
                break;
            case "upload":
                current.fireUpload(baseDir.resolve(words[1]).toString());
                break;
            case "click":
                click(words[1]);
                break;
            case "link":
                if (current instanceof ListView) {
                    ((ListView) current).hyperLinkClick(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                } else {
                    link(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                }
                break;
            case "closed":
                closed(words[1], words.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length)) : null);
                break;
            case "answer":
                MessageBoxClosedEvent answer = new MessageBoxClosedEvent(current, words[1], MessageBoxResult.valueOf(words[2]));
                current.fire(p -> p.confirmCallBack(answer));
                break;
            case "row":
                row(words[1], words[2]);
                break;
            case "cell":
                current.getModel().setEntryCurrentRowIndex(words[1], Integer.parseInt(words[3]));
                ((EntryGrid) current.getControl(words[1])).fireCellClick(words[2], Integer.parseInt(words[3]));
                break;
            case "delrow":
                current.getModel().deleteEntryRows(words[1], toRows(words[2]));
                break;
            case "list":
                list(words[1], words[2].split(","));
                break;
            case "select":
                ((ListView) current).select(words.length > 1 ? words[1].split(",") : new String[0]);
                break;
            case "print":
                printRun(words[1], words[2], words[3]);
                break;
            case "convert":
                convert(words[1], words[2], words[3], words[4]);
                break;
            case "ext":
                ext(words);
                break;
            case "now":
                Clock.set(Values.toDate(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length))));
                break;
            case "serviceop":
                serviceOp(words[1], words[2], words[3], words[4]);
                break;
            case "task":
                task(words[1]);
                break;
            case "countdown":
                print("countdown end: " + words[1]);
                ((CountDown) current.getControl(words[1])).fireCountDownEnd();
                break;
            case "step":
                ((kd.bos.form.container.Wizard) current.getControl(words[1])).fireStep(Integer.parseInt(words[2]));
                break;
            case "attach":
                attach(words[1], words[2], words.length > 3 ? words[3] : null);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    /** attach PANEL NAME [URL]: the user adds a file at that address to an attachment panel, or without one removes it. */
    private void attach(String panel, String name, String url) {
        ((kd.bos.form.control.AttachmentPanel) current.getControl(panel)).fireFile(name, url);
    }

    /** list FORMID PLUGIN[,PLUGIN]: opens the list of that entity with those plug-ins. */
    private void list(String formId, String[] pluginNames) throws Exception {
        FormShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(formId);
        FormView parent = takeParent(showParameter);
        ListView view = new ListView(showParameter, parent);
        view.setModel(new FormModel(formId, new DynamicObject(new DynamicObjectType(formId)), view));
        for (String name : pluginNames) {
            view.addPlugin(newPlugin(name));
        }
        print("opened: list " + formId + (parent == null ? "" : " in " + parent.getEntityId()));
        if (view.openList()) {
            current = view;
        }
    }

    private void open(String formId, String[] pluginNames, Object pk) throws Exception {
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (String name : pluginNames) {
            plugins.add(newPlugin(name));
        }
        // a bill is shown with bill parameters: a new one to add, a stored one to edit
        boolean isBill = plugins.stream().anyMatch(p -> p instanceof AbstractBillPlugIn);
        FormShowParameter showParameter = isBill ? new BillShowParameter() : new FormShowParameter();
        if (isBill) {
            ((BillShowParameter) showParameter).setPkId(pk);
            ((BillShowParameter) showParameter).setStatus(pk == null ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT);
        }
        showParameter.setFormId(formId);
        FormView parent = takeParent(showParameter);
        FormView view = isBill ? new BillView(showParameter, parent) : new FormView(showParameter, parent);
        DynamicObject data;
        if (pk != null) {
            data = storedBill(formId, pk);
        } else {
            data = new DynamicObject(Store.type(formId));
            if (data.containsProperty("billstatus")) {
                data.set("billstatus", "A");
            }
            Store.defaults(formId).forEach(data::set);
        }
        view.setModel(new FormModel(formId, data, view));
        plugins.forEach(view::addPlugin);
        current = view;
        print("opened: " + formId + (pk == null ? " (new)" : "#" + pk) + (parent == null ? "" : " in " + parent.getEntityId()));
        view.open(pk == null);
    }

    /** A plug-in (or other class the host loads) by its class name, relative to the plug-ins' package unless it starts with "kd.". */
    @SuppressWarnings("unchecked")
    public static <T> T newPlugin(String name) throws ReflectiveOperationException {
        return (T) Class.forName(name.startsWith("kd.") ? name : PLUGIN_PACKAGE + name).getDeclaredConstructor().newInstance();
    }

    /** A form about to open takes the pending "param"s; returns its parent, the current form after "parent", else null. */
    private FormView takeParent(FormShowParameter showParameter) {
        params.forEach(showParameter::setCustomParam);
        params.clear();
        FormView parent = nextIsChild ? current : null;
        nextIsChild = false;
        return parent;
    }

    /** A copy of the stored bill of that id; a bill not in the store stops the command. */
    private static DynamicObject storedBill(String entity, Object pk) {
        List<DynamicObject> found = Store.select(entity, new QFilter("id", "=", pk).toArray());
        if (found.isEmpty()) {
            throw new IllegalArgumentException(entity + "#" + pk + " is not in the store");
        }
        return found.get(0);
    }

    /** set FIELD VALUE [ENTRY] [ROW]: a user's edit of a header field or of an entry row; a "quoted" VALUE is a text or date. */
    private void set(String[] words) {
        FormModel model = current.getModel();
        DynamicObjectType type = model.getDataEntity().getDataEntityType();
        Object value = words[2].startsWith("\"") ? Values.parseDate(words[2].substring(1, words[2].length() - 1)) : Values.parse(words[2]);
        if (words.length > 3) {
            int row = Integer.parseInt(words[words.length - 1]);
            // a sub-entry is named by its entry's rows (the current row of the entry holds it)
            String holder = words.length > 4 ? type.findEntryOf(words[3]) : null;
            // the entry named, when the bill has it or no entry holds the field (it then belongs to the entry named)
            boolean named = words.length > 4 && (holder != null || type.getProperty(words[3]) != null || model.entryOf(words[1]) == null);
            String entry = named ? words[3] : model.entryOf(words[1]);
            model.setEntryCurrentRowIndex(entry, row);
            model.setEntryCurrentFieldKey(entry, words[1]);
            if (named) {
                (holder == null ? type : type.getItemType(holder)).getItemType(entry).addProperty(words[1]);
                model.setValue(model.getEntryEntity(entry), words[1], value, row);
            } else {
                model.setValue(words[1], value, row);
            }
        } else {
            model.setValue(words[1], value);
        }
        // a reference is picked in its F7 list: the field's after-F7 listeners hear of it
        if (current.getControl(words[1]) instanceof BasedataEdit) {
            ((BasedataEdit) current.getControl(words[1])).fireAfterF7Select();
        }
    }

    /** f7 FIELD [ROW]: the F7 list of a reference field opens; prints the filters and the rows left. */
    private void f7(String field, int row) throws Exception {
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
        showParameter.setBillFormId(refEntity);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, property, entry == null ? 0 : model.getEntryCurrentRowIndex(entry), showParameter);
        edit.fireBeforeF7Select(evt);
        if (Store.controller(refEntity) != null) {
            String name = Store.controller(refEntity);
            kd.bos.form.field.events.BaseDataCustomControllerEvent controllerEvt = new kd.bos.form.field.events.BaseDataCustomControllerEvent();
            HostRunner.<kd.bos.base.AbstractBasedataController>newPlugin(name).buildBaseDataCoreFilter(controllerEvt);
            evt.getCustomQFilters().addAll(controllerEvt.getQFilters());
        }
        if (!showParameter.getCustomParams().isEmpty()) {
            print("f7param: " + showParameter.getCustomParams());
        }
        List<QFilter> filters = new ArrayList<>(evt.getCustomQFilters());
        filters.addAll(showParameter.getListFilterParameter().all());
        for (QFilter filter : filters) {
            print("filter: " + filter);
        }
        if (evt.isCancel()) {
            print("cancel: f7 " + field);
            return;
        }
        StringJoiner rows = new StringJoiner(", ");
        Store.select(refEntity, filters.toArray(new QFilter[0])).forEach(obj -> rows.add(Values.format(obj)));
        print("f7rows: " + rows);
    }

    /** A JSON array as a list: whole numbers as Long, other values as they are. */
    private static List<Object> jsonList(String json) {
        List<Object> list = new ArrayList<>();
        for (Object item : JSONArray.fromObject(json)) {
            list.add(item instanceof Integer ? Long.valueOf((Integer) item) : item);
        }
        return list;
    }

    /** click KEY: the user clicks a control of the form. */
    private void click(String key) {
        Control control = current.getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key);
        }
        control.fireClick();
    }

    /** row ENTRY ROW[,ROW]: the user clicks rows of an entry grid; they become its selected rows. */
    private void row(String entry, String rows) {
        int[] indexes = toRows(rows);
        current.getModel().setEntryCurrentRowIndex(entry, indexes[indexes.length - 1]);
        ((EntryGrid) current.getControl(entry)).fireRowClick(indexes);
    }

    private static int[] toRows(String rows) {
        return java.util.Arrays.stream(rows.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    /** link FIELD [ROW]: the user clicks the hyperlink of an entry field in a row. */
    private void link(String field, int row) {
        String entry = current.getModel().entryOf(field);
        if (entry == null) {
            throw new IllegalArgumentException(field + " is no entry field");
        }
        current.getModel().setEntryCurrentRowIndex(entry, row);
        ((EntryGrid) current.getControl(entry)).fireHyperLinkClick(field, row);
    }

    /**
     * closed ACTIONID [JSON]: a child form closes and returns that data: an array of numbers is the
     * rows selected in a list, an object a map, a number a Long; no JSON returns null.
     */
    private void closed(String actionId, String json) {
        ClosedCallBackEvent evt = closedEvent(actionId, json);
        current.fire(p -> p.closedCallBack(evt));
    }

    private static Object idValue(String key, Object value) {
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty()) {
            List<Object> ids = new ArrayList<>();
            for (Object item : (JSONArray) value) {
                if (!(item instanceof Integer || item instanceof Long)) {
                    return value;
                }
                ids.add(Values.toLong(item));
            }
            return ids;
        }
        return value instanceof Integer && key.endsWith("id") ? Long.valueOf((Integer) value) : value;
    }

    private ClosedCallBackEvent closedEvent(String actionId, String json) {
        Object data = null;
        if (json != null && json.replace(" ", "").startsWith("[{")) {
            // rows of the child form's entry, their fields read as a data file's entry rows
            data = Store.toRows(current.getEntityId(), JSONArray.fromObject(json));
        } else if (json != null && json.startsWith("[")) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            for (Object pk : JSONArray.fromObject(json)) {
                rows.add(new ListSelectedRow(Values.toLong(pk)));
            }
            data = rows;
        } else if (json != null && json.startsWith("{")) {
            // ids in the returned map are Long: a list of whole numbers, and a whole number under a key ending in "id"
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>(JSONObject.fromObject(json));
            map.replaceAll(HostRunner::idValue);
            data = map;
        } else if (json != null) {
            data = Values.parse(json);
        }
        return new ClosedCallBackEvent(current, actionId, data);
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

    /** print PLUGIN DSNAME FILE.json: a print plug-in over those data-source rows; prints the rows and widget bindings. */
    private void printRun(String pluginName, String dsName, String file) throws Exception {
        kd.bos.print.core.plugin.AbstractPrintPlugin plugin = newPlugin(pluginName);
        JSONArray json = JSONArray.fromObject(new String(Files.readAllBytes(baseDir.resolve(file)), StandardCharsets.UTF_8));
        kd.bos.print.core.plugin.event.AfterLoadDataEvent evt = new kd.bos.print.core.plugin.event.AfterLoadDataEvent(
                new kd.bos.print.core.data.datasource.PrtDataSource(dsName), toPrintRows(json));
        plugin.afterLoadData(evt);
        java.util.Set<String> widgets = new java.util.LinkedHashSet<>();
        for (int i = 0; i < evt.getDataRowSets().size(); i++) {
            StringJoiner fields = new StringJoiner(", ");
            evt.getDataRowSets().get(i).getFields().forEach((name, field) -> {
                widgets.add(name);
                fields.add(name + "=" + (field instanceof kd.bos.print.core.data.field.CollectionField
                        ? ((kd.bos.print.core.data.field.CollectionField) field).getValue().size() + " rows" : Values.format(field == null ? null : field.getValue())));
            });
            print("print: " + dsName + "[" + i + "] " + fields);
        }
        for (String widget : widgets) {
            kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent out = new kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent(widget);
            plugin.beforeOutputWidget(out);
            if (out.getBoundField() != null) {
                print("bind: " + widget + " -> " + out.getBoundField());
            }
        }
    }

    /** Print rows from JSON objects: an array is a collection field of rows, any other value a plain field. */
    private static List<kd.bos.print.core.data.DataRowSet> toPrintRows(JSONArray json) {
        List<kd.bos.print.core.data.DataRowSet> rows = new ArrayList<>();
        for (Object item : json) {
            kd.bos.print.core.data.DataRowSet row = new kd.bos.print.core.data.DataRowSet();
            JSONObject obj = (JSONObject) item;
            for (Object key : obj.keySet()) {
                Object value = obj.get(key);
                row.put((String) key, value instanceof JSONArray ? new kd.bos.print.core.data.field.CollectionField(toPrintRows((JSONArray) value))
                        : new kd.bos.print.core.data.field.Field(value instanceof String ? Values.parseDate((String) value) : value));
            }
            rows.add(row);
        }
        return rows;
    }

    /** convert SRCENTITY TGTENTITY PLUGIN PK[,PK]: a conversion plug-in; prints the target bills saved. */
    private void convert(String srcEntity, String tgtEntity, String pluginName, String pks) throws Exception {
        kd.bos.entity.botp.plugin.AbstractConvertPlugIn plugin = newPlugin(pluginName);
        for (DynamicObject target : Converter.convert(srcEntity, tgtEntity, plugin, java.util.Arrays.stream(pks.split(",")).map(Values::parse).toArray())) {
            printObject("converted: " + tgtEntity, target);
        }
    }

    /**
     * ext NUMBER [OPKEY]: the handlers registered under NUMBER run on a context of the current form,
     * made as ExtPluginFactory.createContext makes it (the bill is the parent form's, if any); they
     * stop at the first failure; prints the context's result.
     * ext NUMBER METHOD [WORD ...]: the public METHOD of the plug-in registered under NUMBER that is
     * no handler. Its arguments: the current form, its plug-in, the selected rows of entryentity (all
     * rows when none is selected), and from the words in order: a before-operation event (OPKEY), a
     * boolean, a closed call-back event (ACTIONID [JSON], as the command closed).
     * For handlers, words NAME=VALUE set the context's properties as the caller does (see
     * setContextValue); a filter the handlers leave in the context is printed.
     */
    private void ext(String[] words) throws Exception {
        List<Object> plugins = kd.scm.pds.common.extplugin.ExtPluginFactory.getInstance().getExtPluginInstancesSingle(words[1], null);
        if (plugins.isEmpty()) {
            print("result: nothing registered under " + words[1]);
        } else if (plugins.get(0) instanceof kd.scm.pds.common.extplugin.IExtPluginHandler) {
            String opKey = words.length > 2 && !words[2].contains("=") ? words[2] : null;
            kd.scm.pds.common.extplugin.ExtPluginContext context = kd.scm.pds.common.extplugin.ExtPluginFactory
                    .createContext(current, opKey, current.getParentView() != null);
            for (int i = opKey == null ? 2 : 3; i < words.length; i++) {
                setContextValue(context, words[i]);
            }
            kd.scm.pds.common.extplugin.ExtPluginFactory.executeExtplugin(words[1], context, false);
            print("result: " + words[1] + " succed=" + context.isSucced() + " verifyOk=" + context.isVerifyOk()
                    + (context.getSelectIndexs() == null ? "" : " rows=" + java.util.Arrays.toString(context.getSelectIndexs()))
                    + (context.getMessage() == null ? "" : " message=" + context.getMessage()));
            if (context.getQfilters() != null) {
                print("filter: " + context.getQfilters());
            }
        } else if (plugins.get(0) instanceof kd.scm.pds.common.extfilter.IExtFilterPlugin) {
            extFilter(words[1], words.length > 2 ? words[2] : words[1]);
        } else {
            Object plugin = plugins.get(0);
            java.lang.reflect.Method method = java.util.Arrays.stream(plugin.getClass().getMethods())
                    .filter(m -> m.getName().equals(words[2])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no method " + words[2]));
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            int word = 3;
            BeforeDoOperationEventArgs before = null;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == kd.bos.form.IFormView.class) {
                    args[i] = current;
                } else if (AbstractFormPlugin.class.isAssignableFrom(types[i])) {
                    Class<?> type = types[i];
                    Object[] found = new Object[1];
                    current.fire(p -> found[0] = found[0] == null && type.isInstance(p) ? p : found[0]);
                    args[i] = found[0];
                } else if (types[i] == DynamicObjectCollection.class) {
                    args[i] = selectedRows("entryentity");
                } else if (types[i] == BeforeDoOperationEventArgs.class) {
                    args[i] = before = new BeforeDoOperationEventArgs(new kd.bos.form.operate.FormOperate(words[word++]));
                } else if (types[i] == boolean.class || types[i] == Boolean.class) {
                    args[i] = Boolean.valueOf(words[word++]);
                } else if (types[i] == ClosedCallBackEvent.class) {
                    args[i] = closedEvent(words[word], words.length > word + 1
                            ? String.join(" ", java.util.Arrays.copyOfRange(words, word + 1, words.length)) : null);
                } else {
                    throw new IllegalArgumentException("ext: no argument of type " + types[i].getSimpleName());
                }
            }
            Object value = method.invoke(plugin, args);
            if (method.getReturnType() != void.class) {
                print("result: " + words[1] + "." + words[2] + " = " + Values.format(value));
            }
            if (before != null && before.isCancel()) {
                print("cancel: " + ((kd.bos.form.operate.FormOperate) before.getSource()).getOperateKey() + (before.getCancelMessage() == null ? "" : " " + before.getCancelMessage()));
            }
        }
    }

    /** NAME=VALUE of ext: what the caller hands the handlers in the context's property NAME, a list of keys (a set) or a text. */
    private void setContextValue(kd.scm.pds.common.extplugin.ExtPluginContext context, String word) throws Exception {
        String name = word.substring(0, word.indexOf('='));
        String value = word.substring(name.length() + 1);
        java.lang.reflect.Method setter = java.util.Arrays.stream(context.getClass().getMethods())
                .filter(m -> m.getName().equalsIgnoreCase("set" + name) && m.getParameterCount() == 1).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("ext: no context property " + name));
        Class<?> type = setter.getParameterTypes()[0];
        setter.invoke(context, type == java.util.Set.class ? new java.util.LinkedHashSet<>(java.util.Arrays.asList(value.split(","))) : value);
    }

    /** The rows of the entry selected in its grid, or all its rows when none is selected. */
    private DynamicObjectCollection selectedRows(String entry) {
        int[] selected = ((EntryGrid) current.getControl(entry)).getSelectRows();
        DynamicObjectCollection rows = current.getModel().getEntryEntity(entry);
        if (selected == null || selected.length == 0) {
            return rows;
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (int row : selected) {
            result.add(rows.get(row));
        }
        return result;
    }

    /**
     * serviceop KEY ENTITY PLUGIN PK[,PK]: the host's operation KEY on those stored bills, the
     * operation plug-in's events around it in the host's order.
     */
    private void serviceOp(String key, String entity, String pluginName, String pks) throws Exception {
        AbstractOperationServicePlugIn plugin = newPlugin(pluginName);
        List<DynamicObject> bills = new ArrayList<>();
        for (String pk : pks.split(",")) {
            bills.add(storedBill(entity, Values.parse(pk)));
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugin.onPreparePropertys(prepare);
        print("fields: " + prepare.getFieldKeys());
        List<ExtendedDataEntity> valid = new ArrayList<>();
        bills.forEach(bill -> valid.add(new ExtendedDataEntity(bill)));
        plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(valid));
        plugin.beginOperationTransaction(new BeginOperationTransactionArgs(bills.toArray(new DynamicObject[0])));
        bills.forEach(bill -> Store.operate(key, entity, bill));
        print("result: " + key + " success");
    }

    /** task CLASS: the scheduler runs that scheduled task once. */
    private void task(String className) throws Exception {
        HostRunner.<IPdsAutoTaskExecutor>newPlugin(className).execute(new PdsAutoTaskContext());
    }

    /**
     * ext NUMBER [ENTITY] for extension filters: the filter of the number (the pending "param"s are
     * its parameters) and the objects of the entity (else the number) it lets through.
     */
    private void extFilter(String number, String entity) {
        QFilter filter = kd.scm.pds.common.extfilter.ExtFilterUtils.getExtQFilters("pds_extfilter", number, current,
                new java.util.HashMap<>(params));
        params.clear();
        print("filter: " + filter);
        StringJoiner rows = new StringJoiner(", ");
        Store.select(entity, filter == null ? null : filter.toArray()).forEach(obj -> rows.add(Values.format(obj)));
        print("rows: " + rows);
    }
}
