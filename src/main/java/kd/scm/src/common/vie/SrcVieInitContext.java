/*
 * Fills a new context for one project from its bidding bill and latest bidding round, falling back
 * when either is missing.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 竞价上下文初始化：项目当前竞价轮次的信息
 */
public class SrcVieInitContext {

    /**
     * 按项目创建竞价上下文：竞价单、竞价状态、最新竞价轮次(无竞价轮次时为最新议价轮次)及竞价时长(秒)
     */
    public PdsVieContext createVieContext(long projectId) {
        PdsVieContext context = new PdsVieContext();
        context.setProjectId(projectId);
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(projectId);
        context.setVieBillObj(vieBillObj);
        DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(vieBillObj, null);
        // With no round record, the project's first round and the first bidding-round value are
        // used.
        context.setTurns(turnsObj == null ? PdsVieHelper.getFirstVieTurns(projectId) : turnsObj.getString("turns"));
        context.setVieturns(turnsObj == null ? VieTurnsEnums.VIE01.getValue() : turnsObj.getString("vieturns"));
        // With no bill, the status and duration stay unset on the context.
        if (vieBillObj != null) {
            context.setBidStatus(vieBillObj.getString("bidstatus"));
            // bidtime is stored in minutes and the context takes seconds, so 30 becomes 1800.
            context.setBidtimes(vieBillObj.getInt("bidtime") * 60);
        }
        return context;
    }
}
