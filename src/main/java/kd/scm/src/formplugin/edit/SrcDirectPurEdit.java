/*
 * Handles the direct purchase bill. If the bill has no template, the default template for the
 * DIRECTPUR node is set before binding. Attachment file names are updated whenever bidattach
 * changes. The page is refreshed after every successful save or submit.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;

/**
 * 直接采购单插件
 */
public class SrcDirectPurEdit extends PdsBillCompTplEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        if (null == super.getModel().getValue("template")) {
            TemplateUtil.setDefaultTemplate(super.getModel(), PdsBizNodeEnums.DIRECTPUR.getValue());
        }
        // Clearing the flag stops the default-template assignment from marking an untouched bill
        // as modified.
        super.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String filedKey = e.getProperty().getName();
        switch (filedKey) {
            case "bidattach":
                // The file name is set for the current row of attachentry.
                AttachmentUtils.setAttachFileName(this.getView(), this.getModel().getEntryCurrentRowIndex("attachentry"));
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final String opKey = args.getOperateKey();
        if ("save".equals(opKey) || "submit".equals(opKey)) {
            // A failed save or submit skips the refresh, so the user's input and the error stay on
            // screen.
            if (!args.getOperationResult().isSuccess()) {
                return;
            }
            // 刷新页面
            this.getView().invokeOperation("refresh");
        }

    }
}
