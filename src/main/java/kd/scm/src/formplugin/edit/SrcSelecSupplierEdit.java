/*
 * Bill plugin for the supplier selection form: when binding data it fills in the default template
 * for the select-supplier node, and after the "aptitude" operation it opens the qualification
 * audit bill in edit mode, in a new main tab, for the same primary key.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * Description: 选定供应商表单控件
 */
public class SrcSelecSupplierEdit extends AbstractBillPlugIn{

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Only an empty template is filled, so a template already on the bill stays.
        if (null == this.getModel().getValue("template")) {
            // 默认缺省模板
            TemplateUtil.setDefaultTemplate(this.getModel(), PdsBizNodeEnums.SELECTSUPPLIER.getValue());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        // The key is read from the event source; every other operation is ignored.
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            case "aptitude":// 跳转到资质审查表单
                OpenFormUtils.openBillPage(getView(), "src_aptitudeaudit", this.getModel().getDataEntity().getPkValue(), BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
                break;
            default :
                break;
        }
    }
}
