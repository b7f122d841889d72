// Stand-in host: the one in-memory store of all entities, filled from a JSON data file.
package kd.bos.standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public final class Store {

    /** How deep referenced objects are filled in from the store when an object is read. */
    private static final int REFERENCE_DEPTH = 3;

    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Map<String, Map<Long, DynamicObject>> ROWS = new HashMap<>();
    private static final Map<String, String> BASEDATA = new HashMap<>();
    private static final Map<String, String> MULBASEDATA = new HashMap<>();
    private static final Map<String, String> CONTROLS = new HashMap<>();
    private static final Map<String, String> CONTROLLERS = new HashMap<>();
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();
    private static final Map<String, String> CONTAINERS = new HashMap<>();
    private static final Map<String, String> LIST_LAYOUT = new HashMap<>();
    private static final Map<String, String> CAPTIONS = new HashMap<>();
    private static final Map<String, Map<String, String>> COMBOS = new HashMap<>();
    private static final java.util.Set<String> INTEGERS = new java.util.HashSet<>();
    private static final java.util.Set<String> BOOLEANS = new java.util.HashSet<>();
    private static final java.util.Set<String> DECIMALS = new java.util.HashSet<>();
    private static long lastId = 100000L;

    private Store() {
    }

    public static void clear() {
        TYPES.clear();
        ROWS.clear();
        BASEDATA.clear();
        MULBASEDATA.clear();
        CONTROLS.clear();
        CONTROLLERS.clear();
        DEFAULTS.clear();
        CONTAINERS.clear();
        LIST_LAYOUT.clear();
        RequestContext.get().setCurrUserId(0L);
        RequestContext.get().setOrgId(0L);
        CAPTIONS.clear();
        INTEGERS.clear();
        BOOLEANS.clear();
        DECIMALS.clear();
        COMBOS.clear();
        lastId = 100000L;
    }

    public static DynamicObjectType type(String entity) {
        return TYPES.computeIfAbsent(entity, kd.bos.entity.MainEntityType::new);
    }

    public static long nextId() {
        return ++lastId;
    }

    /** The entity a reference field of an entity's form points to, or null for a plain field. */
    public static String refEntity(String entity, String field) {
        String declared = BASEDATA.getOrDefault(entity + "." + field, BASEDATA.get(field));
        return declared != null ? declared : mulEntity(entity, field);
    }

    /** The entity a multi-reference field points to, or null. */
    public static String mulEntity(String entity, String field) {
        return MULBASEDATA.getOrDefault(entity + "." + field, MULBASEDATA.get(field));
    }

    /**
     * The options of a combo field of an entity's form (value to caption, "$combos" of the data
     * file: "entity.field" or "field" to {value: caption}), none when undeclared.
     */
    public static Map<String, String> comboItems(String entity, String field) {
        return COMBOS.getOrDefault(entity + "." + field, COMBOS.getOrDefault(field, Collections.emptyMap()));
    }

    /** Whether the field is an integer field ("$integers" of the data file). */
    public static boolean isInteger(String field) {
        return INTEGERS.contains(field);
    }

    /** Whether the field is a check box: a data file gives it true or false. */
    public static boolean isBoolean(String field) {
        return BOOLEANS.contains(field);
    }

    /** Whether the field holds decimals: a data file gives it a number with a decimal point. */
    public static boolean isDecimal(String field) {
        return DECIMALS.contains(field);
    }

    /** The name shown for an entity, entry or field key ("$captions" of the data file), else the key. */
    public static String caption(String key) {
        return CAPTIONS.getOrDefault(key, key);
    }

    /** The base data controller (a plug-in class) of a base data entity ("$controllers"), or null. */
    public static String controller(String entity) {
        return CONTROLLERS.get(entity);
    }

    /** The kind of control (a class's simple name) the form layout gives a key, or null when undeclared. */
    public static String controlKind(String entity, String key) {
        return CONTROLS.getOrDefault(entity + "." + key, CONTROLS.get(key));
    }

    /**
     * What a list's layout holds beside its rows: "$filtercolumns" (the common filter fields, comma
     * separated) and "$opcolumns" (an operation column and its buttons, "COLUMN:OP,OP") by list
     * entity; "$convertmap" the fields a conversion's rule links by target entity
     * ("ENTRY.FIELD=FIELD" of the source row, "=bill.FIELD" of the source bill); null when undeclared.
     */
    public static String listLayout(String kind, String entity) {
        return LIST_LAYOUT.get(kind + ":" + entity);
    }

    /** The keys of the fields a container of the layout holds, comma-separated ("$containers"), or null. */
    public static String containerItems(String key) {
        return CONTAINERS.get(key);
    }

    /** The values a new object of the entity starts with ("$defaults" of the data file: "entity.field": value). */
    public static Map<String, Object> defaults(String entity) {
        Map<String, Object> values = new LinkedHashMap<>();
        DEFAULTS.forEach((key, value) -> {
            if (key.startsWith(entity + ".")) {
                values.put(key.substring(entity.length() + 1), value);
            }
        });
        return values;
    }

    public static void load(Path file) throws IOException {
        JSONObject json = JSONObject.fromObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        for (Object key : json.keySet()) {
            String name = (String) key;
            if (name.equals("$entries")) {
                // the fields of a form's entry ("entity.entry": "field,field"), known before any row holds them
                JSONObject declared = json.getJSONObject(name);
                for (Object entry : declared.keySet()) {
                    String[] parts = ((String) entry).split("\\.");
                    for (String field : declared.getString((String) entry).split(",")) {
                        type(parts[0]).getItemType(parts[1]).addProperty(field.trim());
                    }
                }
            }
            if (name.equals("$combos")) {
                JSONObject declared = json.getJSONObject(name);
                for (Object field : declared.keySet()) {
                    Map<String, String> items = new LinkedHashMap<>();
                    JSONObject options = declared.getJSONObject((String) field);
                    options.keySet().forEach(value -> items.put((String) value, options.getString((String) value)));
                    COMBOS.put((String) field, items);
                }
            }
            if (name.equals("$integers")) {
                // the integer fields of the forms ("field,field"): they hold an Integer, 0 while unset
                INTEGERS.addAll(java.util.Arrays.asList(json.getString(name).split(",")));
            }
            if (name.equals("$captions")) {
                JSONObject declared = json.getJSONObject(name);
                for (Object field : declared.keySet()) {
                    CAPTIONS.put((String) field, declared.getString((String) field));
                }
            }
            if (name.equals("$defaults")) {
                JSONObject declared = json.getJSONObject(name);
                for (Object field : declared.keySet()) {
                    DEFAULTS.put((String) field, toValue(declared.get(field), new DynamicObject(type("$defaults")), (String) field, ""));
                }
            }
            if (name.equals("$org")) {
                RequestContext.get().setOrgId(json.getLong(name));
            }
            if (name.equals("$user")) {
                RequestContext.get().setCurrUserId(json.getLong(name));
            }
            if (name.equals("$filtercolumns") || name.equals("$opcolumns") || name.equals("$convertmap")
                    || name.equals("$convertplugin")) {
                JSONObject declared = json.getJSONObject(name);
                for (Object entity : declared.keySet()) {
                    LIST_LAYOUT.put(name.substring(1) + ":" + entity, declared.getString((String) entity));
                }
            }
            if (name.equals("$controllers")) {
                JSONObject declared = json.getJSONObject(name);
                for (Object entity : declared.keySet()) {
                    CONTROLLERS.put((String) entity, declared.getString((String) entity));
                }
            }
            if (name.equals("$basedata") || name.equals("$mulbasedata") || name.equals("$controls") || name.equals("$containers")) {
                JSONObject declared = json.getJSONObject(name);
                for (Object field : declared.keySet()) {
                    (name.equals("$basedata") ? BASEDATA : name.equals("$controls") ? CONTROLS
                            : name.equals("$containers") ? CONTAINERS : MULBASEDATA)
                            .put((String) field, declared.getString((String) field));
                }
            }
        }
        for (Object key : json.keySet()) {
            String entity = (String) key;
            if (!entity.startsWith("$")) {
                for (Object row : json.getJSONArray(entity)) {
                    DynamicObject obj = toObject((JSONObject) row, type(entity), entity);
                    ROWS.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(Values.toLong(obj.getPkValue()), obj);
                }
            }
        }
    }

    private static DynamicObject toObject(JSONObject json, DynamicObjectType type, String entity) {
        DynamicObject obj = new DynamicObject(type);
        for (Object key : json.keySet()) {
            String field = (String) key;
            obj.set(field, toValue(json.get(field), obj, field, entity));
        }
        return obj;
    }

    private static Object toValue(Object value, DynamicObject owner, String field, String entity) {
        String refEntity = refEntity(entity, field);
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = owner.getDynamicObjectCollection(field);
            // an array of ids of a reference field holds several references too
            boolean isMul = mulEntity(entity, field) != null || refEntity != null && !((JSONArray) value).isEmpty()
                    && ((JSONArray) value).get(0) instanceof Number;
            if (isMul) {
                // a multi-reference row holds its object, even where the array is empty
                rows.getDynamicObjectType().addProperty("fbasedataid");
            }
            for (Object item : (JSONArray) value) {
                if (isMul) {
                    // an item is the referenced object or its id, or a row that holds it (fbasedataid)
                    Object ref = item instanceof JSONObject && ((JSONObject) item).has("fbasedataid")
                            ? ((JSONObject) item).get("fbasedataid") : item;
                    rows.addNew().set("fbasedataid", toValue(ref, owner, field, entity));
                } else {
                    rows.add(toObject((JSONObject) item, rows.getDynamicObjectType(), entity));
                }
            }
            return rows;
        }
        if (value instanceof JSONObject) {
            return toObject((JSONObject) value, type(refEntity != null ? refEntity : field), entity);
        }
        if (value == null || value instanceof JSONNull) {
            return null;
        }
        if (value instanceof Number) {
            Object number = value instanceof Integer || value instanceof Long ? (Object) ((Number) value).longValue()
                    : new BigDecimal(value.toString());
            if (refEntity != null) {
                return reference(refEntity, number);
            }
            if (number instanceof BigDecimal) {
                DECIMALS.add(field);
            }
            if (field.equals("id")) {
                lastId = Math.max(lastId, ((Number) value).longValue());
            }
            return number;
        }
        if (value instanceof Boolean) {
            BOOLEANS.add(field);
        }
        return value instanceof String ? Values.parseDate((String) value) : value;
    }

    /** Rows of an entry of the entity, read from JSON objects as a data file's entry rows. */
    public static DynamicObjectCollection toRows(String entity, JSONArray json) {
        DynamicObject owner = new DynamicObject(new DynamicObjectType(entity));
        return (DynamicObjectCollection) toValue(json, owner, "rows", entity);
    }

    /** A referenced object by its id: the stored one, or an object holding the id alone. */
    public static DynamicObject reference(String entity, Object id) {
        if (id == null || Values.toLong(id) == 0L) {
            return null;
        }
        DynamicObject stored = stored(entity, id);
        if (stored != null) {
            return copy(stored, 1);
        }
        DynamicObject ref = new DynamicObject(type(entity));
        ref.set("id", Values.toLong(id));
        return ref;
    }

    /** The stored object of the entity with that id, or null. */
    private static DynamicObject stored(String entity, Object id) {
        return ROWS.getOrDefault(entity, Collections.emptyMap()).get(Values.toLong(id));
    }

    /** A copy of a stored object, its references filled in from the store. */
    private static DynamicObject copy(DynamicObject source, int depth) {
        DynamicObject copy = new DynamicObject(source.getDataEntityType());
        copy.getDataEntityState().setFromDatabase(true);
        for (String name : new ArrayList<>(source.getDataEntityType().getProperties().keySet())) {
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, depth));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                DynamicObject stored = stored(ref.getDataEntityType().getName(), ref.getPkValue());
                value = copy(stored != null && depth < REFERENCE_DEPTH ? stored : ref, depth + 1);
            }
            copy.set(name, value);
        }
        return copy;
    }

    /** Copies of the stored objects of an entity that meet the filters. */
    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : ROWS.getOrDefault(entity, Collections.emptyMap()).values()) {
            DynamicObject copy = copy(stored, 0);
            if (QFilter.testAll(filters, copy)) {
                result.add(copy);
            }
        }
        return result;
    }

    public static Collection<DynamicObject> all(String entity) {
        return ROWS.getOrDefault(entity, Collections.emptyMap()).values();
    }

    public static void delete(String entity, Object id) {
        ROWS.getOrDefault(entity, new HashMap<>()).remove(Values.toLong(id));
    }

    /** The bill status an operation leaves: submit B, audit C, unaudit A; null for any other. */
    public static String statusAfter(String operateKey) {
        return operateKey.equals("submit") ? "B" : operateKey.equals("audit") ? "C" : operateKey.equals("unaudit") ? "A" : null;
    }

    /**
     * The host's own part of an operation on a bill: submit, audit and unaudit set its status and
     * store it, save stores it, delete removes it; prints what it did. Any other key does nothing.
     */
    public static void operate(String operateKey, String entity, DynamicObject bill) {
        String status = statusAfter(operateKey);
        if (status != null) {
            bill.set("billstatus", status);
        }
        if (status != null || operateKey.equals("save")) {
            save(bill);
            HostRunner.print("saved: " + entity + "#" + bill.getPkValue());
        } else if (operateKey.equals("delete")) {
            delete(entity, bill.getPkValue());
            HostRunner.print("deleted: " + entity + "#" + bill.getPkValue());
        }
    }

    /** Stores a copy of the object under its entity; a new object gets the next id. */
    public static void save(DynamicObject obj) {
        if (Values.toLong(obj.getPkValue()) == 0L) {
            obj.set("id", nextId());
        }
        for (String name : obj.getDataEntityType().getProperties().keySet()) {
            if (obj.get(name) instanceof DynamicObjectCollection && mulEntity(obj.getDataEntityType().getName(), name) == null) {
                for (DynamicObject row : obj.getDynamicObjectCollection(name)) {
                    if (Values.toLong(row.getPkValue()) == 0L) {
                        row.set("id", nextId());
                    }
                }
            }
        }
        ROWS.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(Values.toLong(obj.getPkValue()), copy(obj, REFERENCE_DEPTH));
    }
}
