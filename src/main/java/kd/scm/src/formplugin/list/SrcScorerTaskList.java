/*
 * Reacts to toolbar operations on the scorer task list by opening a related page in a new main
 * tab. For each of the three handled operation keys, it stops if the operation reported failure.
 * It then tries to get one selected project: a positive id scopes the target page to that project,
 * otherwise the unscoped page opens. Other keys do nothing.
 */
package kd.scm.src.formplugin.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;

/**
 * @desc 评标人员管理列表插件
 */
public class SrcScorerTaskList extends AbstractListPlugin {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String opKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult result = afterDoOperationEventArgs.getOperationResult();
		switch (opKey) {
			case "scorehelper":
				// A null result counts as success here, so the page still opens.
				if (result != null && !result.isSuccess()) {
					return;
				}
				// Zero or less means no single project was picked, and the else branch then opens
				// the assistant without parameters.
				long projectId = ListSelectUtils.selectOne(this.getView());
				if (projectId > 0) {
					Map<String, Object> paramMap = new HashMap<>(4);
					paramMap.put("project", projectId);
					OpenFormUtils.openDynamicPage(this.getView(), "src_scoreassist", ShowType.MainNewTabPage, paramMap,
							null);
				} else {
					OpenFormUtils.openDynamicPage(this.getView(), "src_scoreassist", ShowType.MainNewTabPage, null, null);
				}
				break;
			case "scoreanalyse":
				if (result != null && !result.isSuccess()) {
					return;
				}
				// This case uses a different selector from the other two; a positive id becomes a
				// project filter on the analysis list.
				long selectId = ListSelectUtils.selectOneFromScorerF7(this.getView());
				if (selectId > 0) {
					QFilter qFilter = new QFilter("project", "=", selectId);
					OpenFormUtils.openListPage(this.getView(), "src_scoreanalyse", ShowType.MainNewTabPage, null,
							qFilter, null);
				} else {
					OpenFormUtils.openListPage(this.getView(), "src_scoreanalyse", ShowType.MainNewTabPage, null, null,
							null);
				}
				break;
			case "clarify":
				if (result != null && !result.isSuccess()) {
					return;
				}
				long projectIdTemp = ListSelectUtils.selectOne(this.getView());
				if (projectIdTemp > 0) {
					// With a project, the clarification opens through the shared utility instead
					// of the member clarification list.
					SrcClarifyUtils.openClarify(this.getView(), projectIdTemp, true);
				} else {
					OpenFormUtils.openListPage(this.getView(), "src_memberclarify", ShowType.MainNewTabPage, null, null,
							null);
				}
				break;
			default:
		}
	}
}
