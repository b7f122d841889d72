/*
 * Opens the src_analysetool list in a new main tab when the tblcompare item is clicked. It passes
 * show parameters that SrcAnalyFacade builds from the one selected id; other items are left alone.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;

/**
 * <pre>
 *  说明：采购比价
 * </pre>
 */
public class SrcCompareList extends AbstractListPlugin {

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "tblcompare":
                // The single selected id is used as the project id for the analysis parameters.
                long projectId = ListSelectUtils.selectOne(this.getView());
                OpenFormUtils.openListPage(getView(), "src_analysetool", ShowType.MainNewTabPage, SrcAnalyFacade.getFormShowPara(projectId), null, null);
                break;
            default:
                break;
        }
    }

}
