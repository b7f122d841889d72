/*
 * Fills defaults on the comprehensive comparison form and reacts to its attachment field and
 * calculate operation. Before binding, it sets a fixed sourcetype id and a default COMPARE_NET
 * template when either is empty, then clears the changed flag. Editing bidattach updates the file
 * names for the current attachentry row, and a successful calculate shows a notification and
 * refreshes.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;

/**
 * 综合比较单编辑界面插件
 */
public class SrcCompareNetEdit extends PdsBillCompTplEdit {


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Defaults apply only to empty values, so a loaded bill keeps its saved source type and
        // template.
        if (this.getModel().getValue("sourcetype") == null) {
            this.getModel().setValue("sourcetype", "802751420603347968");
        }
        if (null == this.getModel().getValue("template")) {
            TemplateUtil.setDefaultTemplate(this.getModel(), PdsBizNodeEnums.COMPARE_NET.getValue()); //综合比较
        }
        // Cleared after setting defaults so they do not count as unsaved user edits.
        this.getModel().setDataChanged(false);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldName = e.getProperty().getName();
        switch (fieldName) {
            case "bidattach":
                AttachmentUtils.setAttachFileName(this.getView(), this.getModel().getEntryCurrentRowIndex("attachentry"));
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "calculate":
                OperationResult result = args.getOperationResult();
                // A failed calculate shows nothing here and does not refresh.
                if (result.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("综合计算成功。", "SrcCompareNetEdit_0", "scm-src-formplugin", new Object[]{}));
                    this.getView().invokeOperation("refresh");
                }
                break;
        }
    }
}
