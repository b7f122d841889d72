/*
 * Form plugin for the pre-decision bid evaluation bill that routes toolbar operations. Before an
 * operation it opens the bid assessment result or a modal for adding suppliers. After an operation
 * it reports successful calculations and refreshes, or opens the question list. Operation keys not
 * named in the switches pass through unchanged.
 */
package kd.scm.src.formplugin.edit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.util.SrcBidAssessUtils;

/**
 * Description: 评标决策（预）表单插件
 */
public class SrcPreDecisionEdit extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);

        String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (key) {
            case "bidresult":
                SrcBidAssessUtils.openBidAssessResult(this.getView());
                break;
            case "addsupplier":
                addsupplier();
                break;
            default:
                break;
        }
    }

    private void addsupplier() {
        // Both project and billid carry this bill's primary key, and turns is fixed at round 1.
        // The modal's close callback is tagged addsupplier.
        Map<String, Object> paramMap = new HashMap<String, Object>(4);
        paramMap.put("entityname", this.getView().getEntityId());
        paramMap.put("project", SrmCommonUtil.getPkValue(this.getModel().getDataEntity()));
        paramMap.put("billid", SrmCommonUtil.getPkValue(this.getModel().getDataEntity()));
        paramMap.put("turns", "1");
        OpenFormUtils.openDynamicPage(this.getView(), "src_addsupplier", ShowType.Modal, paramMap, new CloseCallBack(this, "addsupplier"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String key = afterDoOperationEventArgs.getOperateKey();
        switch (key) {
            case "calculate":
            case "recalculate":
            // The three calculation keys share one handling. A failed result shows nothing here
            // and skips the refresh.
            case "ratiocalculate":
                OperationResult result = afterDoOperationEventArgs.getOperationResult();
                if (result.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("综合计算成功。", "SrcPreDecisionEdit_1", "scm-src-formplugin",
                            new Object[0]));
                    // The refresh reloads the bill so the newly calculated values are displayed.
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "answer":
                // Opens the question list against src_question for the current bill model.
                PdsQuestionFacade.openQuestionList(this.getView(), this.getModel(), "src_question", true);
                break;
            default:
                break;
        }

    }

}
