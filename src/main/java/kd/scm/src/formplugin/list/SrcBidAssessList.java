/*
 * Scoring list toolbar handler that opens the scorer-task list or the scoring-assist page in a new
 * main tab. Each button checks for a single selected project, passes it on as a filter or
 * parameter when present, and opens the page unfiltered otherwise.
 */
package kd.scm.src.formplugin.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 评分列表
 */
public class SrcBidAssessList extends AbstractListPlugin {
    /**
     * 列表工具栏按钮点击钩子
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        // Holds the selected project ID; 0 means nothing usable was selected.
        long projectId = 0;
        switch (key) {
            case "tblscore":
                // Only a positive ID counts as a selection; otherwise the list opens without a
                // filter.
                projectId = ListSelectUtils.selectOne(this.getView());
                if (projectId > 0) {
                    // The selected project's ID is applied as an id condition on the
                    // "src_scorertask" list.
                    QFilter qFilter = new QFilter("id", "=", projectId);
                    OpenFormUtils.openListPage(this.getView(), "src_scorertask", ShowType.MainNewTabPage, null, qFilter, null);
                } else {
                    OpenFormUtils.openListPage(this.getView(), "src_scorertask", ShowType.MainNewTabPage, null, null, null);
                }
                // Cancelling stops the toolbar item's default handling, since the page has already
                // been opened here.
                evt.setCancel(true);
                break;
            case "tblscoretool":
                projectId = ListSelectUtils.selectOne(this.getView());
                if (projectId > 0) {
                    Map<String, Object> paramMap = null;
                    paramMap = new HashMap<>();
                    // The assist page receives the project ID under the "project" key; with no
                    // selection the page opens with a null parameter map.
                    paramMap.put("project", projectId);
                    OpenFormUtils.openDynamicPage(this.getView(), "src_scoreassist", ShowType.MainNewTabPage, paramMap, null);
                } else {
                    OpenFormUtils.openDynamicPage(this.getView(), "src_scoreassist", ShowType.MainNewTabPage, null, null);
                }
                // Cancelled for the same reason as the scorer-task button.
                evt.setCancel(true);
                break;
            default:
                break;
        }
    }
}
