/*
 * Shows the decision attachments and passes submit state on to contract attachments. After
 * binding, it gathers the parent view's attachments for src_decision_attach, adds preview URLs and
 * binds them to the attachment panel. After a successful submit or unsubmit, it runs the
 * SrcCreateContractAttachments extension with the parent bill as the project and the operation
 * key.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.attach.SrcCreateContractAttachments;

public class SrcDecisionAttachEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 加载定标附件
        IFormView parentView = this.getView().getParentView();
        // Without a parent view there is nothing to load, and the panel stays unbound.
        if (Objects.isNull(parentView)) {
            return;
        }
        List<Map<String, Object>> allAttachs = AttachmentUtils.getAllAttachList(null, this.getView().getParentView(), "src_decision_attach");
        // A null or empty list leaves the panel untouched. Otherwise preview URLs are set on the
        // entries before they are bound.
        if (null != allAttachs && allAttachs.size() > 0) {
            AttachmentUtils.setAttachPreviewUrl(allAttachs);
            AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
            attachmentPanel.bindData(allAttachs);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        String opKey = args.getOperateKey();
        // Contract attachments are handled only when the operation returned a result and it
        // succeeded.
        if (null != result && result.isSuccess()) {
            switch (opKey) {
                case "submit":
                case "unsubmit":
                    createContractAttach(opKey);
                    break;
            }
        }
    }

    //提交或撤销提交时处理合同附件
    public void createContractAttach(String opKey) {
        DynamicObject billObj = getView().getParentView().getModel().getDataEntity();

        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setProjectObj(billObj);
        // The project id is the primary key of the parent's data entity. The operation key lets
        // the extension tell submit from unsubmit.
        context.setProjectId(SrmCommonUtil.getPkValue(billObj));
        context.setOperationKey(opKey);
        ExtPluginFactory.executeExtplugin(SrcCreateContractAttachments.class.getSimpleName(), context, false);
    }

}
