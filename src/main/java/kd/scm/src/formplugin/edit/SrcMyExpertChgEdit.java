/*
 * Hooks the expert change application bill's operations to SrcExpertChangeUtils. Change entries
 * are built before save or submit. After the operation the view is refreshed, a submitted bill is
 * audited automatically, and mydelete removes the change bill.
 */
package kd.scm.src.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.src.common.expertchange.SrcExpertChangeUtils;

/**
 * 我的专家变更申请
 */
public class SrcMyExpertChgEdit extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opKey) {
            case "save": // 保存时
            case "submit": // 提交时，构建变更条目
                // Runs in the before-operation hook, ahead of the save or submit itself.
                SrcExpertChangeUtils.createChangeEntry(getView(), args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "mydelete": // 删除变更申请
                SrcExpertChangeUtils.deleteChangeBill(getView(), args);
                break;
            case "save": // 保存时
                getView().invokeOperation("refresh");
                break;
            case "submit": // 提交后自动审核
                SrcExpertChangeUtils.autoAuditAfterSubmit(getView(), args);
                // The refresh follows the automatic audit so the form shows the post-audit state.
                getView().invokeOperation("refresh");
                break;
        }
    }
}
