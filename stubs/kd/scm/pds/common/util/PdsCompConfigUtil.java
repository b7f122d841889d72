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
}
