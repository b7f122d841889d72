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
import kd.bos.servicehelper.QueryServiceHelper;

public class TemplateUtil {

    /**
     * Fills the entry with the rows of the entity that meet the filter, in the given order: each
     * field of the entry but the excluded ones takes the value of the same name. Without append the
     * entry is emptied first.
     */
    public static void loadCompEntryData(IFormView view, String entityName, QFilter filter, Set<String> excFields,
            String entryKey, String orderBy, boolean isAppend) {
        IDataModel model = view.getModel();
        DynamicObjectCollection entryRows = model.getEntryEntity(entryKey);
        List<String> fields = new ArrayList<>();
        for (String field : entryRows.getDynamicObjectType().getProperties().keySet()) {
            if (!excFields.contains(field)) {
                fields.add(field);
            }
        }
        if (!isAppend) {
            entryRows.clear();
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, String.join(",", fields),
                new QFilter[] {filter}, orderBy);
        model.beginInit();
        for (DynamicObject row : rows) {
            entryRows.addNew();
            for (String field : fields) {
                model.setValue(field, row.get(field), entryRows.size() - 1);
            }
        }
        model.endInit();
        view.updateView();
    }
}
