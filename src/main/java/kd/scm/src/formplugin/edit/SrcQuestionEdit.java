/*
 * Edit page for a question bill. It sets button visibility before binding, stamps createtime with
 * the server time when auditing, and refreshes after status-changing operations.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.question.PdsQuestionFacade;

/**
 * 质疑编辑页面
 *
 */
public class SrcQuestionEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        PdsQuestionFacade.setQuestionButtonVisible(this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);

        String opKey = evt.getOperateKey();
        switch (opKey) {
            case "submit":
            case "unsubmit":
            case "audit":
            case "unaudit":
            case "unreply":// 撤销回复
                // Refreshing reloads the page, so setQuestionButtonVisible runs again and the
                // buttons match the new status.
                this.getView().invokeOperation("refresh");// 使页面重新构造
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (key) {
            case "audit":
                // The time is written before the audit operation runs, so it is included in what
                // the audit saves. TimeServiceHelper supplies the server time rather than the
                // client clock.
                this.getModel().setValue("createtime", TimeServiceHelper.now());
                break;
            default:
                break;
        }
    }
}
