/*
 * Builds a bidding context for the plug-in context's project and view and hands it to the timeout
 * daemon, which alone decides whether the bill changes.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 打开竞价大厅前的处理：竞价时间已到的轮次先结束竞价，大厅按结束后的状态显示
 */
public class SrcVieRestoftimeOutOpenVieHall implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        PdsVieContext vieContext = SrcVieFactory.getSrcVieInitContext().createVieContext(context.getProjectId());
        vieContext.setView(context.getView());
        SrcVieFactory.getSrcVieCDByTimeOutDaemon().process(vieContext);
    }
}
