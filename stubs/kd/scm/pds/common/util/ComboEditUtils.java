// Replacement of the sourcing platform module's combo field helpers.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

public class ComboEditUtils {

    /** One option per entry (value to caption), in the order of the values. */
    public static List<ComboItem> getComboList(Map<String, String> comboMap) {
        List<ComboItem> items = new ArrayList<>();
        new TreeMap<>(comboMap).forEach((value, caption) -> items.add(new ComboItem(new LocaleString(caption), value)));
        return items;
    }

    /** The options of a combo field of an entry of the entity's form: value to caption. */
    public static Map<String, Object> getComboKeyValueMapFromEntry(String entityId, String entryKey, String field) {
        Map<String, Object> items = new java.util.LinkedHashMap<>();
        kd.bos.standin.Store.comboItems(entityId, field).forEach((value, caption) -> items.put(value, new LocaleString(caption)));
        return items;
    }

    /** The caption of the value of the object's combo field (its form's "$combos"), else the value itself. */
    public static String getComboKeyByValue(kd.bos.dataentity.entity.DynamicObject obj, String field, String value) {
        return kd.bos.standin.Store.comboItems(obj.getDataEntityType().getName(), field).getOrDefault(value, value);
    }
}
