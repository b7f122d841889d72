/*
 * Adjusts the supplier entry layout after data binding, based on the invitetype parameter read
 * through ParamUtil. Mode 1 locks the entry rows, mode 2 hides the invite-supplier controls, and
 * any other value leaves the form as designed.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.IFormView;
import kd.scm.common.util.ParamUtil;

/**
 * 供应商邀请方式配置表单插件
 */
public class SrcInviteSupplierTypeConfig extends AbstractBillPlugIn {
    private static final String BATCHINVITE = "batchinvite";

    @Override
    public void afterBindData(EventObject e) {
        IFormView view = this.getView();
        Object invitetype = ParamUtil.getParamObj("0DUM2+6E41IA", "invitetype");
        // A null or empty parameter means no mode is configured, so the layout is left untouched.
        if (invitetype == null || "".equals(invitetype)) {
            return;
        }
        switch (((String) invitetype)) {
            //供应商邀请模式
            case "1":
                // 隐藏新增行、删除行和批量录入
                view.setVisible(Boolean.FALSE, "newentry", "deleteentry", "batch");
                // 包件和供应商字段不可编辑
                view.setEnable(Boolean.FALSE, -1, "package", "supplier");
                break;
            //物料指定供应商
            case "2":
                // 隐藏邀请供应商和批量录入
                view.setVisible(Boolean.FALSE, "invitesupplier", BATCHINVITE);
                break;
            default:
                break;
        }
    }
}
