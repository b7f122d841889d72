// Replacement of the sourcing platform module's metadata helpers, reading the host's entity types.
package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.standin.Store;

public class PdsMetadataUtil {

    /** The name the layout shows for the control's field ("$captions"), else its key. */
    public static String getFieldDisplayName(kd.bos.form.control.Control control) {
        return Store.caption(control.getKey());
    }

    /**
     * The names of the entity's fields: "entry.field" keys an entry field, and with the header
     * "field" a header field; each names "Entry.Field" (the entity's name for a header field).
     */
    public static Map<String, String> getProMap(String entityKey, boolean withHeader) {
        Map<String, String> proMap = new HashMap<>(16);
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityKey);
        String entityName = type.getDisplayName().toString();
        for (DynamicProperty property : type.getProperties().values()) {
            DynamicObjectType rowType = property.getItemType();
            if (rowType == null) {
                if (withHeader) {
                    proMap.put(property.getName(), entityName + "." + Store.caption(property.getName()));
                }
                continue;
            }
            for (String field : rowType.getProperties().keySet()) {
                proMap.put(property.getName() + "." + field, Store.caption(property.getName()) + "." + Store.caption(field));
            }
        }
        return proMap;
    }

    /** One combo option per entry (value to caption), in the order of the values. */
    public static List<ComboItem> buildPropComboItems(Map<String, String> comboMap) {
        return ComboEditUtils.getComboList(comboMap);
    }

    /** The design of the form: an entry grid for each entry its entity holds, a column for each of the entry's fields. */
    public static kd.bos.metadata.form.FormMetadata getFormMetaData(String formId) {
        kd.bos.metadata.form.FormMetadata meta = new kd.bos.metadata.form.FormMetadata();
        for (DynamicProperty property : MetadataServiceHelper.getDataEntityType(formId).getProperties().values()) {
            if (property.getItemType() == null) {
                continue;
            }
            kd.bos.metadata.form.control.EntryAp entryAp = new kd.bos.metadata.form.control.EntryAp();
            entryAp.setId(property.getName());
            entryAp.setKey(property.getName());
            for (String field : property.getItemType().getProperties().keySet()) {
                kd.bos.metadata.form.control.EntryFieldAp fieldAp = new kd.bos.metadata.form.control.EntryFieldAp();
                fieldAp.setId(field);
                fieldAp.setKey(field);
                fieldAp.setName(new LocaleString(Store.caption(field)));
                entryAp.getItems().add(fieldAp);
            }
            meta.getItems().add(entryAp);
        }
        return meta;
    }
}
