// Replacement of the sourcing platform module's extension registry. The registrations are read
// from each resource extplugin.txt on the class path (every application ships its own): one line
// "NUMBER CLASS" a handler, the classes of a number in the order of their lines; '#' a comment.
package kd.scm.pds.common.extplugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class ExtPluginFactory {

    private static final String REGISTRATIONS = "extplugin.txt";

    private static ExtPluginFactory instance;

    private final Map<String, List<String>> classNames = new HashMap<>();

    private ExtPluginFactory() {
        try {
            for (URL file : Collections.list(ExtPluginFactory.class.getClassLoader().getResources(REGISTRATIONS))) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        int hash = line.indexOf('#');
                        String[] parts = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
                        if (parts.length == 2) {
                            classNames.computeIfAbsent(parts[0], k -> new ArrayList<>()).add(parts[1]);
                        } else if (parts[0].length() > 0) {
                            throw new IllegalStateException(REGISTRATIONS + ": not NUMBER CLASS: " + line);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized ExtPluginFactory getInstance() {
        if (instance == null) {
            instance = new ExtPluginFactory();
        }
        return instance;
    }

    /**
     * A context for the form's handlers: the bill is the data of the parent view (fromParent) or of
     * the view itself; its id is the project's id, as a project's node bills share it.
     */
    public static ExtPluginContext createContext(IFormView view, String operationKey, boolean fromParent) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        context.setOperationKey(operationKey);
        DynamicObject bill = (fromParent ? view.getParentView() : view).getModel().getDataEntity();
        context.setBillObj(bill);
        context.setProjectObj(bill);
        context.setProjectId(bill.getLong("id"));
        return context;
    }

    /**
     * Runs the handlers registered under the number on the context, in their order. With runAll
     * false it stops after the first handler that leaves the context unsuccessful.
     */
    public static void executeExtplugin(String number, ExtPluginContext context, boolean runAll) {
        executeExtplugin(number, context, runAll, null);
    }

    /** As above; where nothing is registered under the number, the default class runs. */
    public static void executeExtplugin(String number, ExtPluginContext context, boolean runAll,
            String defaultClassName) {
        List<IExtPluginHandler> handlers = getInstance().getExtPluginInstancesSingle(number, defaultClassName);
        for (IExtPluginHandler handler : handlers) {
            context.pluginNumber = number;
            handler.process(context);
            if (!runAll && !context.isSucced()) {
                break;
            }
        }
    }

    /**
     * New instances of the classes registered under the number, in their order; where none is
     * registered, of the default class if one is named; else an empty list.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getExtPluginInstancesSingle(String number, String defaultClassName) {
        List<String> names = classNames.get(number);
        if (names == null) {
            names = defaultClassName == null ? Collections.emptyList() : Collections.singletonList(defaultClassName);
        }
        List<T> instances = new ArrayList<>(names.size());
        for (String name : names) {
            try {
                instances.add((T) Class.forName(name).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("extension plug-in " + number + ": " + name, e);
            }
        }
        return instances;
    }

    /** The first plug-in registered under the number; where there is none, a new one of the default class (or null). */
    public Object getExtPluginInstanceSingle(String number, String defaultClassName) {
        return getExtPluginInstance(number, defaultClassName);
    }

    /** The first plug-in registered under the number, or null where there is none. */
    public Object getExtPluginInstance(String number) {
        List<Object> instances = getExtPluginInstancesSingle(number, null);
        return instances.isEmpty() ? null : instances.get(0);
    }

    /** The first plug-in registered under the number; where there is none, a new one of the default class. */
    public Object getExtPluginInstance(String number, String defaultClassName) {
        List<Object> instances = getExtPluginInstancesSingle(number, defaultClassName);
        return instances.isEmpty() ? null : instances.get(0);
    }
}
