/*
 * Shows each scorer's scoring detail for the parent form's project and handles returning selected
 * scores for re-scoring. afterBindData decides whether the agent-scoring column appears, computes
 * a score status with getScoreStatus and stores it in the scorestatus field. It then builds the
 * row filter and loads src_scoretask_scorerf7 rows into entryentity. While the status is A or B
 * the rows are further limited by a scorer filter, and other statuses show rows without it.
 * beforeDoOperation routes the return operation to scoreReturn and logquery to a list of
 * src_scorereturn records for the project.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.score.scorerfilter.SrcScorerFilterFacade;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcBidCompTplUtil;

/**
 * 各个评分人评分明细
 */
public class SrcScorerDetailEdit extends AbstractBillPlugIn {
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

		// 本单据是否显示【代评为其他评审人】
		long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
		String agentType = (String) ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
				"isAgentScoreForBidAssess", "0", projectId);
		if ("0".equals(agentType)) {
			this.getView().setVisible(false, new String[] { "property02" });
		}

		String scorestatus = this.getScoreStatus();
		this.getModel().setValue("scorestatus", scorestatus);

		// Rows always exclude bills with business status E and schemes of type 2, and the
		// conditions below only narrow this further.
		QFilter scoreFilter = new QFilter("project.id", "=", projectId);
		scoreFilter.and("billid.bizstatus", "!=", "E");
		scoreFilter.and("billid.scheme.schemetype", "!=", "2");

		if(SrcBidAssessUtils.isNeedExcludeBizIndex(view)){
			scoreFilter.and("billid.indextype.basetype", "!=", "2");
		}

		DynamicObject billObj = parentView.getModel().getDataEntity();
		// Only the first matching opening mode applies; if none matches, this block adds no base
		// type condition.
		if(SrcBidAssessUtils.isParallelOpenTec(billObj)){
			//技商一体化并行开标商务标允许指定用户评分 技商评审信息不应该展示
			scoreFilter.and("billid.indextype.basetype", "!=", "2");
		} else if(SrcBidAssessUtils.isParallelOpenBiz(billObj)){
			//技商一体化并行开标技术标允许指定用户评分 商务评审信息不仅要展示，而且还要参评、
			scoreFilter.and("billid.indextype.basetype", "=", "2");
		}else if(SrcBidAssessUtils.isNeedIndexTypeControl(billObj)){
			//技商顺序开标 技术标与商务标展示，地方不一样控制而已
			if("src_bidassess".equals(billObj.getDataEntityType().getName())) {
				//技术评审
				scoreFilter.and("billid.indextype.basetype", "!=", "2");
			} else if("src_compare".equals(billObj.getDataEntityType().getName())) {
				//商务评审
				scoreFilter.and("billid.indextype.basetype", "=", "2");
			}
		}
			
		// Statuses A and B restrict rows through the scorer filter; any other status, such as C
		// from getScoreStatus, shows rows without it.
		if ("A".equals(scorestatus) || "B".equals(scorestatus)) {
			Map<String, Object> paramMap = new HashMap<>(1);
			paramMap.put("basetype", "1");

			// 查看所有记录（包括未进行评分的记录）
			boolean isQueryScorerDetail = ExtParameterUtils.convertToBoolen(
					ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isQueryScorerDetail",
							false, SrmCommonUtil.getPkValue(projectObj)));
			if (!isQueryScorerDetail) {
				paramMap.put("scorerscored", "1");
			}

			QFilter scorerFilter = SrcScorerFilterFacade.getScorerFilterByProjectId(projectId, paramMap);
			scoreFilter.and(scorerFilter);
		}

		Set<String> excFields = new HashSet<>();
		excFields.add("id");
		excFields.add("seq");
		excFields.add("supplier");
		excFields.add("suppliercode");
		// Excludes property01 through property20: single-digit numbers get a leading zero, so i =
		// 7 gives property07 and i = 12 gives property12.
		for (int i = 1; i <= 20; i++) {
			if (i < 10) {
				excFields.add("property0" + i);
			} else {
				excFields.add("property" + i);
			}
		}

		String orderBy = PdsOrderByUtils.getOrderByString("orderby006");

		TemplateUtil.loadCompEntryData(this.getView(), "src_scoretask_scorerf7", scoreFilter, excFields, "entryentity",
				orderBy, false);
		
		// 设置供应商名称隐藏
		SrcBidOpenFacade.hideSupplierName(getView(),PdsCommonUtils.object2Long(this.getModel().getValue("parentid")));
		SrcBidOpenFacade.setPurlistFieldVisible(getView(), "entryentity", "purlist",this.getView().getParentView().getModel().getDataEntity());
		// Clears the changed flag so the loaded rows and the scorestatus value do not count as
		// unsaved edits.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Only return and logquery are handled here; other operations pass through unchanged.
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (opKey) {
		case "return":
			this.scoreReturn(args);
			break;
		case "logquery":
			long projectId = SrmCommonUtil.getPkValue(this.getView().getParentView().getModel().getDataEntity());
			OpenFormUtils.openListPage(this.getView(), "src_scorereturn", ShowType.MainNewTabPage, null,
					new QFilter("project", "=", projectId), null);
			break;
		default:
			break;
		}
	}

	private void scoreReturn(BeforeDoOperationEventArgs args) {
		Object[] objects = SrcScoreFacade.getSelectDetailids(this.getView());
		// With no rows selected, the operation is cancelled after the tip, so no return runs.
		if (objects.length == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择待退回重评的记录。", "SrcScorerDetailEdit_0", "scm-src-formplugin", new Object[0]));
			args.setCancel(true);
			return;
		}

		// The selected rows are saved to src_scoreanalyse before the return is carried out.
		SrcScoreFacade.saveData(this.getModel().getEntryEntity("entryentity"), objects,  "src_scoreanalyse");

		SrcScoreFacade.scoreReturn(this.getView(), args, objects);
	}

	private String getScoreStatus() {
		String scorestatus = null;
		DynamicObject projectObj = this.getView().getParentView().getModel().getDataEntity(true);
		long projectId = projectObj.getLong("id");
		// When the template has a src_scorertask node, the stored status is read from the task
		// record whose id equals the project's id.
		if (SrcBidCompTplUtil.hasNode(projectObj, "src_scorertask")) {
			DynamicObject scorertaskObj = QueryServiceHelper.queryOne("src_scorertask", "scorestatus",
					new QFilter[] { new QFilter("id", "=", projectId) });
			scorestatus = scorertaskObj.getString("scorestatus");
		} else {
			// Otherwise the status is C only when every index, apart from base types 4 and 7, is
			// scored; if not, it stays null.
			QFilter indexFilter = new QFilter("indextype.basetype", "!=", "4").and("indextype.basetype", "!=", "7");
			QFilter hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(projectId, 0, indexFilter);
			QFilter unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(projectId, 0, indexFilter);
			if (SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter)) {
				scorestatus = "C";
			}
		}
		// A blank or null status falls back to A, so without the task node the result can only be
		// A or C.
		return StringUtils.isBlank(scorestatus) ? "A" : scorestatus;
	}
}
