// Replacement of the sourcing platform module's mobile helpers: the rows of a handler become the rows
// of its entry on the mobile form, each field named with the handler's suffix.
package kd.scm.pds.common.mob;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;

public class PdsMobUtils {

    /** The entry gets the rows as text to show: an object by its name, a date, a number without trailing zeros. */
    public static void createEntry(PdsMobDataContext context) {
        fill(context, true);
    }

    /** The entry gets the rows with their values as they are. */
    public static void createEntryForModel(PdsMobDataContext context) {
        fill(context, false);
    }

    private static void fill(PdsMobDataContext context, boolean format) {
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        model.deleteEntryData(context.getEntryEntity());
        if (context.getRows() == null) {
            return;
        }
        TableValueSetter values = new TableValueSetter();
        for (int i = 0; i < context.getRows().length; i++) {
            DynamicObject row = context.getRows()[i];
            for (String name : row.getDataEntityType().getProperties().keySet()) {
                String field = name + context.getSuffix();
                Object value = row.get(name);
                values.set(field, format && !context.getExcludedFields().contains(field) ? format(value) : value, i);
            }
        }
        model.batchCreateNewEntryRow(context.getEntryEntity(), values);
    }

    private static Object format(Object value) {
        if (value instanceof DynamicObjectCollection) {
            StringJoiner names = new StringJoiner(",");
            ((DynamicObjectCollection) value).forEach(row -> names.add(String.valueOf(format(row.get("fbasedataid")))));
            return names.toString();
        }
        if (value instanceof DynamicObject) {
            Object name = ((DynamicObject) value).get("name");
            return name == null ? String.valueOf(((DynamicObject) value).getPkValue()) : name.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? "" : value.toString();
    }
}
