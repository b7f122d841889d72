// Replacement of the sourcing platform module's component helpers: filling a component's entry.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TemplateUtil {

    /** Fills the form's "entryentity" anew with the rows of the entity that meet the filter, in the given order. */
    public static void loadCompEntryData(IFormView view, String entityName, QFilter filter, Set<String> excFields, String orderBy) {
        loadCompEntryData(view, entityName, filter, excFields, "entryentity", orderBy, false);
    }

    /** The component bill (entity compKey) of the bill whose id is given, or null. */
    public static DynamicObject getComponentData(Object billId, String compKey) {
        return BusinessDataServiceHelper.loadSingle(compKey, "id",
                new QFilter("parentid", "=", PdsCommonUtils.object2Long(billId)).toArray());
    }

    /** The component bill (entity compKey) of the bill of that entity whose id is given, or null. */
    public static DynamicObject getComponentData(Object billId, String entityId, String compKey) {
        return BusinessDataServiceHelper.loadSingle(compKey, "id", getComponentQfilter(billId, entityId, compKey).toArray());
    }

    /** The component bill (entity compKey) of that bill, or null. */
    public static DynamicObject getCompData(DynamicObject billObj, String compKey) {
        return getComponentData(billObj.getPkValue(), compKey);
    }

    /**
     * The keys of the components in the bill's template entry (tplentry), in its order; with
     * distinct, each key once.
     */
    public static List<String> getCompKeyListByTplEntry(DynamicObject billObj, boolean distinct) {
        List<String> keys = new ArrayList<>();
        for (DynamicObject row : billObj.getDynamicObjectCollection("tplentry")) {
            String key = row.getString("tmp_bizobject");
            if (key != null && !(distinct && keys.contains(key))) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Fills the entry with the rows of the entity that meet the filter, in the given order: each
     * field of the entry but the excluded ones takes the value of the same name, and each row the id
     * of its source row unless the id is excluded. Without append the entry is emptied first.
     */
    public static void loadCompEntryData(IFormView view, String entityName, QFilter filter, Set<String> excFields,
            String entryKey, String orderBy, boolean isAppend) {
        loadCompEntryData(view, entityName, filter, excFields, entryKey, orderBy, isAppend, true);
    }

    /** As above; with updateView false the view is not refreshed afterwards. */
    public static void loadCompEntryData(IFormView view, String entityName, QFilter filter, Set<String> excFields,
            String entryKey, String orderBy, boolean isAppend, boolean updateView) {
        IDataModel model = view.getModel();
        DynamicObjectCollection entryRows = model.getEntryEntity(entryKey);
        List<String> fields = new ArrayList<>();
        for (String field : entryRows.getDynamicObjectType().getProperties().keySet()) {
            if (!excFields.contains(field) && !field.equals("id")) {
                fields.add(field);
            }
        }
        if (!isAppend) {
            entryRows.clear();
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "id," + String.join(",", fields),
                new QFilter[] {filter}, orderBy);
        model.beginInit();
        for (DynamicObject row : rows) {
            DynamicObject entryRow = entryRows.addNew();
            if (!excFields.contains("id")) {
                entryRow.set("id", row.get("id"));
            }
            for (String field : fields) {
                model.setValue(field, row.get(field), entryRows.size() - 1);
            }
        }
        model.endInit();
        if (updateView) {
            view.updateView();
        }
    }

    /** The keys of the components in the bill's template entry, in its order, each once. */
    public static List<String> getCompKeyListByTplEntry(DynamicObject billObj) {
        return getCompKeyListByTplEntry(billObj, true);
    }

    /** The filter of the component bill (entity compKey) of the bill whose id is given, on the bill's entity. */
    public static QFilter getComponentQfilter(Object billId, String entityId, String compKey) {
        return new QFilter("parentid", "=", PdsCommonUtils.object2Long(billId)).and("entitykey", "=", entityId);
    }

    /** The keys of all the components in the bill's template entry, each once. */
    public static List<String> getAllCompKeyListByTplEntry(DynamicObject billObj) {
        return getCompKeyListByTplEntry(billObj, true);
    }

    /**
     * The bill's template becomes the default one of the business node of that number: the template
     * (pds_template) of the node marked default, else its first.
     */
    public static void setDefaultTemplate(IDataModel model, String bizNodeNumber) {
        DynamicObject template = QueryServiceHelper.queryOne("pds_template", "id",
                new QFilter("biznode.number", "=", bizNodeNumber).and("isdefault", "=", true).toArray());
        if (template == null) {
            template = QueryServiceHelper.queryOne("pds_template", "id",
                    new QFilter("biznode.number", "=", bizNodeNumber).toArray());
        }
        if (template != null) {
            model.setValue("template", template.getLong("id"));
        }
    }

    /** The keys of the components in the bill's template entry, each once. */
    public static List<String> getCompKeyList(DynamicObject billObj) {
        return getCompKeyListByTplEntry(billObj, true);
    }

    /** The purchase list components: the keys of the component registrations (pds_compreg) marked ispurlist, each once. */
    public static Set<String> getPurListCompKeySet() {
        Set<String> keys = new java.util.LinkedHashSet<>();
        QueryServiceHelper.query("pds_compreg", "compkey", new QFilter("ispurlist", "=", Boolean.TRUE).toArray())
                .forEach(row -> keys.add(row.getString("compkey")));
        return keys;
    }
}
