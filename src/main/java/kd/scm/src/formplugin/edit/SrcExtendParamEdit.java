/*
 * Fills extension parameter records. A new record takes its project from the parent view's
 * projectid parameter, and the project field is locked once it has a value. Choosing a parameter
 * looks up its value by the parameter's group, reading from the project's flow configuration or
 * the project's scheme.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 扩展参数编辑插件。
 */
public class SrcExtendParamEdit extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
       // With no parent view, or no projectid parameter on it, the project stays empty and remains
       // editable after binding.
       IFormView parentView = this.getView().getParentView();
       Object projectId = null;
        if (null != parentView) {
            projectId = PdsCommonUtils.getCustomParamValue(parentView, "projectid");
        }
        if (null != projectId) {
            this.getModel().setValue("project", projectId);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Locks project whenever it holds a value, whether it came from the parent view or from a
        // stored record.
        if (null != this.getModel().getValue("project")) {
            this.getView().setEnable(Boolean.FALSE, "project");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        switch (key) {
            case "parameter":
                setDefaultValue();
                break;
            default:
                break;
        }
    }

    private void setDefaultValue() {
        // Reads the parameter number, its group number and the project id. These pick the source
        // entity and key for the lookup below.
        String number = this.getModel().getDataEntity().getString("parameter.number");
        String typeNumber = this.getModel().getDataEntity().getString("parameter.group.number");
        long projectId = this.getModel().getDataEntity().getLong("project.id");
        // A null group number is mapped to "" so the switch does not throw. Any group other than
        // the two listed leaves paramvalue unchanged.
        switch (typeNumber == null ? "" : typeNumber) {
            case "C021904":
                // This group reads from pds_flowconfig keyed by the project's srctype id; the next
                // group reads from src_scheme keyed by the project's scheme id.
                long sourceFlowId = this.getModel().getDataEntity().getLong("project.srctype.id");
                Object value = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, number, null, projectId);
                this.getModel().setValue("paramvalue", value);
                break;
            case "C021906":
                long schemeId = this.getModel().getDataEntity().getLong("project.scheme.id");
                value = ExtParameterUtils.getExtParameterValueById("src_scheme", schemeId, number, null, projectId);
                this.getModel().setValue("paramvalue", value);
                break;
            default:
                break;
        }
    }
}
