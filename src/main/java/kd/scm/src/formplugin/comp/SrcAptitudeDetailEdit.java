/*
 * Loads a read-only-style view of aptitude scoring details under a parent project and handles
 * returning selected scores. On bind it reads flow parameters to hide the agent column. It then
 * pulls rows from src_scoretask_scorerf7 filtered by project, a non-"E" bill status and base type
 * "4" or "7" chosen by the parent entity, and adds a scorer filter while the project is in status
 * "A". It shows or hides the supplier reply fields. The return operation saves and returns the
 * selected details, and logquery lists the project's return records.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.score.scorerfilter.SrcScorerFilterFacade;
import kd.scm.src.common.util.SrcAptitudeUtils;

public class SrcAptitudeDetailEdit extends AbstractBillPlugIn {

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
        long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
        // The flow parameter isAgentScoreForAptitude defaults to "0", which hides property02.
        String agentType = (String) ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                "isAgentScoreForAptitude", "0", projectId);
        // 不允许代理评分时隐藏 property02 列
        if ("0".equals(agentType)) {
            this.getView().setVisible(false, new String[]{"property02"});
        }

        Map<String, Object> paramMap = new HashMap<>(1);
        String orderBy = null;
        // 获取打分表数据
        QFilter scoreFilter = new QFilter("project.id", "=", projectId);
        scoreFilter.and("billid.bizstatus", "!=", "E");

        // A src_aptitudeaudit parent uses base type "4" with sort key orderby004; any other parent
        // uses "7" with orderby005.
        if (this.getView().getParentView().getEntityId().equals("src_aptitudeaudit")) {
            scoreFilter.and("billid.indextype.basetype", "=", "4");
            paramMap.put("basetype", "4");
            orderBy = PdsOrderByUtils.getOrderByString("orderby004");
        } else {
            scoreFilter.and("billid.indextype.basetype", "=", "7");
            paramMap.put("basetype", "7");
            orderBy = PdsOrderByUtils.getOrderByString("orderby005");
        }
        String scorestatus = projectObj.getString("billstatus");
        // The scorer filter is added only when the project's billstatus is "A".
        if (scorestatus.equals("A")) {
            QFilter scorerFilter = SrcScorerFilterFacade.getScorerFilterByProjectId(projectId, paramMap);
            scoreFilter.and(scorerFilter);
        }

        Set<String> excFields = new HashSet<>();
        excFields.add("id");
        excFields.add("seq");
        // Excludes id, seq and property01 through property20 from the load; below 10 the number is
        // zero-padded, so i=3 gives property03 and i=12 gives property12.
        for (int i = 1; i <= 20; i++) {
            if (i < 10) {
                excFields.add("property0" + i);
            } else {
                excFields.add("property" + i);
            }
        }
        TemplateUtil.loadCompEntryData(this.getView(), "src_scoretask_scorerf7", scoreFilter, excFields,
                "entryentity", orderBy, false);
        if (SrcAptitudeUtils.isSupplierReplyAptitude(projectObj)) {
            this.getView().setVisible(true, new String[]{"aptitudereply", "aptitudereply_fj", "aptitudedate", "isaptitudereply"});
            SrcAptitudeUtils.loadAptitudeReplyAttach(getView(), "entryentity", "entryid.id");
        } else {
            this.getView().setVisible(false, new String[]{"aptitudereply", "aptitudereply_fj", "aptitudedate", "isaptitudereply"});
        }
        // Clears the changed flag so the programmatic load is not treated as an unsaved user edit.
        this.getModel().setDataChanged(false);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opKey) {
            case "return":// 退回
                scoreReturn(args);
                break;
            case "logquery":// 操作日志
                long projectId = SrmCommonUtil.getPkValue(getView().getParentView().getModel().getDataEntity());
                OpenFormUtils.openListPage(getView(), "src_scorereturn", ShowType.MainNewTabPage, null,
                        new QFilter("project", "=", projectId), null);
                break;
            default:break;
        }
    }

    private void scoreReturn(BeforeDoOperationEventArgs args) {

        // 获取打分表中勾选的明细ID
        Object[] objects = SrcScoreFacade.getSelectDetailids(getView());
        SrcScoreFacade.saveData(getModel().getEntryEntity("entryentity"), objects, "src_scoreanalyse");
        SrcScoreFacade.scoreReturn(getView(), args, objects);
    }

}
