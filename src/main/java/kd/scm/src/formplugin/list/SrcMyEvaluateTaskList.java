/*
 * Lists evaluation tasks for the current user and opens follow-up forms once an operation has
 * succeeded. setFilter keeps rows where the user is the scorer or the agent of a sub-entry.
 * afterDoOperation stops on a failed result and otherwise routes by operate key, using the view's
 * custom parameters as the parameters of the form it opens. The score helper receives the ids of
 * tasks the user has not yet scored, and the suggestion form receives the project of the selected
 * tasks.
 */
package kd.scm.src.formplugin.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;

public class SrcMyEvaluateTaskList extends AbstractListPlugin {

	@Override
	public void setFilter(final SetFilterEvent e) {
		super.setFilter(e);
		final List<QFilter> qFilters = e.getQFilters();
		// The scorer and agent conditions are ORed together and added as a single filter.
		final QFilter userFilter = new QFilter("entry.subentry.scorer", "=", RequestContext.get().getCurrUserId());
		userFilter.or("entry.subentry.agent", "=", RequestContext.get().getCurrUserId());
		qFilters.add(userFilter);
	}

	@Override
	public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		final String operateKey = afterDoOperationEventArgs.getOperateKey();
		final OperationResult result = afterDoOperationEventArgs.getOperationResult();
		// A null result counts as success, so the forms below still open.
		if (null != result && !result.isSuccess()) {
			return;
		}
		Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        // A fresh map is used when none exists, so the put and remove calls further down have a
        // target.
        if(null == paramMap){
            paramMap = new HashMap<>();
        }

		switch (operateKey) {
			// There is no break here, so scorebysup sets its flag and then runs the evaluatehelper
			// branch.
			case "scorebysup":
				paramMap.put("scorebysup", "1");
				// 继续打开评分助手
			case "evaluatehelper":
				this.openScoreHelper(paramMap);
				break;
			case "evaluateanalyse":
				OpenFormUtils.openListPage(this.getView(), "src_evaluateanalyse", ShowType.MainNewTabPage, paramMap, null, null);
				break;
			case "suggestion":
				this.submitSuggestion();
				break;
			default:
				break;
		}
	}

	public void openScoreHelper(final Map<String, Object> paramMap) {
		final Set<Long> taskIdSet = this.getEvaluateTaskIds();
		// When the query finds no unscored task, a success message reports that everything is done
		// and no form opens.
		if ((null == taskIdSet) || (taskIdSet.size() == 0)) {
			this.getView().showSuccessNotification(ResManager.loadKDString("您的所有评分任务均已完成，无需评分。", "SrcMyEvaluateTaskList_0", "scm-src-formplugin", new Object[0]));
			return;
		}
		// The pkId entry is dropped, so it is not passed on to src_evaluateassist.
		paramMap.put("scoretask", taskIdSet);
		paramMap.remove("pkId");
		OpenFormUtils.openDynamicPage(this.getView(), "src_evaluateassist", ShowType.MainNewTabPage, paramMap, null);
	}

	public Set<Long> getEvaluateTaskIds() {
		// Selected bills limit the query. With nothing selected, it is not narrowed by bill id and
		// covers every row of the current user, as scorer or agent, whose scorerscored is 0.
		final Set<Long> billIds = ListSelectUtils.getListSelectPrimaryKeys(this.getView());
		final QFilter qfilter = new QFilter("scorerscored", "=", "0");
		final QFilter userFilter = new QFilter("scorer", "=", RequestContext.get().getCurrUserId());
		userFilter.or("agent", "=", RequestContext.get().getCurrUserId());
		qfilter.and(userFilter);
		if ((null != billIds) && (billIds.size() > 0)) {
			qfilter.and("billid", "in", billIds);
		}
		final DynamicObjectCollection rows = QueryServiceHelper.query("src_evaluatetask_scorerf7", "billid.id", qfilter.toArray());
		// Collecting into a set keeps each billid once, even when several scorer rows share it.
		return rows.stream().map(e -> e.getLong("billid.id")).collect(Collectors.toSet());
	}

	public void submitSuggestion() {
		final long projectId = this.getEvaluateProjectId();
		// Zero marks either an empty selection or a selection with no matching task row.
		if (projectId == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择一个评分任务。", "SrcMyEvaluateTaskList_1", "scm-src-formplugin", new Object[0]));
			return;
		}
		Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
		// The project and basetype are put into the same parameter map that is then passed to
		// src_submitopinion.
		paramMap.put("project", projectId);
		paramMap.put("basetype", "8");
		final SrcScoreContext context = SrcScoreFacade.createScoreContext(this.getView());
		context.setShowMessage(false);
		OpenFormUtils.openDynamicPage(this.getView(), "src_submitopinion", ShowType.Modal, paramMap, null);
	}

	public long getEvaluateProjectId() {
		final Set<Long> billIds = ListSelectUtils.getListSelectPrimaryKeys(this.getView());
		if ((null == billIds) || (billIds.size() == 0)) {
			return 0;
		}
		final QFilter qfilter = new QFilter("billid", "in", billIds);
		// queryOne returns a single row even when several bills are selected. For example, two
		// selected tasks from different projects still produce just one project id.
		final DynamicObject row = QueryServiceHelper.queryOne("src_evaluatetask_scorerf7", "project.id", qfilter.toArray());
		if (null == row) {
			return 0;
		}
		return row.getLong("project.id");
	}

}
