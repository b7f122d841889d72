// Replacement of the sourcing platform module's component configuration helpers: a component is a
// form opened inside its bill's page (a project), with the bill as its parent.
package kd.scm.pds.common.util;

import kd.bos.form.IFormView;

public class PdsCompConfigUtil {

    /** Whether the component's bill is a sourcing project. */
    public static boolean parentIsProject(IFormView view) {
        return view.getParentView() != null && "src_project".equals(view.getParentView().getEntityId());
    }

    /**
     * Whether the component came to its bill with a new template: no component of its entity is
     * stored for the bill yet.
     */
    public static boolean isTemplateChanged(IFormView view) {
        Object billId = view.getParentView().getModel().getDataEntity().getPkValue();
        return TemplateUtil.getComponentData(billId, view.getEntityId()) == null;
    }

    /**
     * The fields of the entry that the component configuration (pds_compconfig of the component's
     * entity: rows of entryentity with entrykey, fieldkey, isvisible) shows, in its order; empty
     * where the component is not configured.
     */
    public static java.util.List<String> getVisiblePros(kd.bos.dataentity.entity.DynamicObject billObj, String entityKey, String entryKey) {
        return getPros(billObj, entityKey, entryKey, "isvisible", true);
    }

    /**
     * The fields of the entry whose flag (a yes/no column of the configuration's rows, such as
     * isexport or isimport) holds that value, in the configuration's order; empty where the
     * component is not configured.
     */
    public static java.util.List<String> getPros(kd.bos.dataentity.entity.DynamicObject billObj, String entityKey, String entryKey,
            String flag, boolean value) {
        java.util.List<String> fields = new java.util.ArrayList<>();
        kd.bos.dataentity.entity.DynamicObject config = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle("pds_compconfig", "entryentity",
                new kd.bos.orm.query.QFilter("bizobject", "=", entityKey).toArray());
        if (config != null) {
            for (kd.bos.dataentity.entity.DynamicObject row : config.getDynamicObjectCollection("entryentity")) {
                if (entryKey.equals(row.getString("entrykey")) && row.getBoolean(flag) == value) {
                    fields.add(row.getString("fieldkey"));
                }
            }
        }
        return fields;
    }

    /** The fields (ENTRY.FIELD) that the component configuration of that id makes mandatory, with their names. */
    public static java.util.Map<String, String> getMustInputValByCompConfig(Object compConfigId) {
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        kd.bos.dataentity.entity.DynamicObject config = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(compConfigId, "pds_compconfig");
        if (config != null) {
            for (kd.bos.dataentity.entity.DynamicObject row : config.getDynamicObjectCollection("entryentity")) {
                if (row.getBoolean("ismustinput")) {
                    fields.put(row.getString("entrykey") + "." + row.getString("fieldkey"), row.getString("fieldname"));
                }
            }
        }
        return fields;
    }
}
