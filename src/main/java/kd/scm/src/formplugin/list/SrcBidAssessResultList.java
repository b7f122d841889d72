/*
 * Result-list toolbar handler that routes the "logquery" button to SrcBidAssessUtils to open the
 * assessment result log and cancels the default handling.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.src.common.util.SrcBidAssessUtils;

public class SrcBidAssessResultList extends AbstractListPlugin {
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "logquery":
                SrcBidAssessUtils.openBidAssessResultLog(this.getView());
                // Other toolbar keys fall through to default processing unchanged.
                evt.setCancel(true);
                break;
            default:
                break;
        }
    }
}
