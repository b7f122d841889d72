/*
 * Shows the scoring details of a supplier evaluation under a parent project page. After binding it
 * fills the entry from src_evaluatetask_scorerf7 rows matching the parent project and then clears
 * the changed flag. Two operations are handled: "return" saves the selected detail rows to
 * src_evaluateanalyse before the score-return action, and "logquery" opens the src_evaluatereturn
 * list for the same project.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 供应商评价任务评分明细
 */
public class SrcEvaluateDetailEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        IFormView view = this.getView();
        IFormView parentView = view.getParentView();
        if (null == parentView) {
            return;
        }

        DynamicObject projectObj = parentView.getModel().getDataEntity(true);
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        String orderBy = null;

        // Rows must belong to the parent project, have a bill bizstatus other than "E" and an
        // index type of basetype "8".
        QFilter scoreFilter = new QFilter("project", "=", projectId);
        scoreFilter.and("billid.bizstatus", "!=", "E");
        scoreFilter.and("billid.indextype.basetype", "=", "8"); // 系统指标
        orderBy = PdsOrderByUtils.getOrderByString("orderby011");

        Set<String> excFields = new HashSet<>();
        excFields.add("id");
        excFields.add("seq");
        // Field names are zero-padded below ten, so i = 3 gives property03 and i = 12 gives
        // property12; with id and seq the set holds 22 names.
        for (int i = 1; i <= 20; i++) {
            if (i < 10) {
                excFields.add("property0" + i);
            } else {
                excFields.add("property" + i);
            }
        }

        TemplateUtil.loadCompEntryData(this.getView(), "src_evaluatetask_scorerf7", scoreFilter, excFields,
                "entryentity", orderBy, false);

        // Loading the entry counts as a change to the model, so the flag is reset to keep the page
        // from appearing modified.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opKey) {
            case "return":
                scoreReturn(args);
                break;
            case "logquery":
                long projectId = SrmCommonUtil.getPkValue(getView().getParentView().getModel().getDataEntity());
                OpenFormUtils.openListPage(this.getView(), "src_evaluatereturn", ShowType.MainNewTabPage, null,
                        new QFilter("project", "=", projectId), null);
                break;
        }
    }

    private void scoreReturn(BeforeDoOperationEventArgs args) {
        // The same selected ids drive both the save into src_evaluateanalyse and the following
        // score return, so the saved rows match what is returned.
        Object[] objects = SrcScoreFacade.getSelectDetailids(getView());

        SrcScoreFacade.saveData(getModel().getEntryEntity("entryentity"), objects,
                "src_evaluateanalyse");

        SrcScoreFacade.scoreReturn(this.getView(), args, objects);
    }
}
