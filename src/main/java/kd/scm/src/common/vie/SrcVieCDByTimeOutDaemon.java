/*
 * Ends a bidding round whose time has run out. It reloads the project's bidding bill, then moves
 * the bill to evaluating, saves it and copies the new bill and status into the context.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 竞价超时倒计时守护：竞价时间已到的轮次结束竞价，转入评标
 */
public class SrcVieCDByTimeOutDaemon {

    public void process(PdsVieContext context) {
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
        // The bill is skipped when it is missing, when it is not in the bidding state (so a paused
        // bill stays paused) or when seconds remain.
        if (vieBillObj == null || !SrcVieFacade.BIDDING.equals(vieBillObj.getString("bidstatus"))
                || SrcVieFacade.getRestOfSeconds(vieBillObj) > 0) {
            return;
        }
        vieBillObj.set("bidstatus", SrcVieStatusEnums.EVALUATING.getValue());
        vieBillObj.set("bidrestoftime", 0);
        SaveServiceHelper.save(new DynamicObject[] {vieBillObj});
        context.setVieBillObj(vieBillObj);
        context.setBidStatus(SrcVieStatusEnums.EVALUATING.getValue());
    }
}
