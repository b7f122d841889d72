/*
 * Controls which fields of the decision result form are required. After binding, decidenumber,
 * decisiontype and resultstatus are required exactly when the parent bill's isdecisionresult is
 * true. Picking any result status other than "A" clears istemppush, and checking istemppush makes
 * tempreason required.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @Description 定标结果编辑插件
 */
public class SrcDecisionResultEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = getView().getParentView();
        // Invalid parent bill types leave the required flags as they were.
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        boolean isdecisionresult = parentView.getModel().getDataEntity().getBoolean("isdecisionresult");
        // “决策类型”，“决策文号”，“定标结果”必录项根据父页面的isdecisionresult控制：
        if (isdecisionresult) {
            setMustInput(true, "decidenumber", "decisiontype", "resultstatus");
        } else {
            setMustInput(false, "decidenumber", "decisiontype", "resultstatus");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            case "resultstatus":
                // For example, changing resultstatus to any value other than "A" sets istemppush
                // to false.
                if (!"A".equals(getModel().getValue("resultstatus"))) { // 如果状态是定标，才能暂存
                    // 如果定标状态不为A，则判断暂存是否勾选，如果勾选则置为不勾选
                    getModel().setValue("istemppush", false);
                }
                break;
            case "istemppush": // 是否暂存推 ERP
                // The checked state decides the requirement. Checked makes tempreason required,
                // and unchecked makes it optional.
                if ((Boolean) getModel().getValue("istemppush")) {
                    // 如果勾选了，暂存原因必录
                    setMustInput(true, "tempreason");
                } else {
                    // 如果未勾选，暂存原因非必录
                    setMustInput(false, "tempreason");
                }
                break;
        }
    }

    /**
     * @param isMustInput true：必录，false：非必录
     * @param keys        控件key
     */
    private void setMustInput(boolean isMustInput, String... keys) {
        // Each key must name a field control, because it is cast to FieldEdit.
        for (String key : keys) {
            FieldEdit edit = (FieldEdit) this.getControl(key);
            edit.setMustInput(isMustInput);
        }
    }
}
