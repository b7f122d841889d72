/*
 * Supplies bidding helpers: the init context and the timeout daemon are new instances on each
 * call. createVieContext binds a context to a form view, resolving the project ID and then taking
 * round values from the show parameters.
 */
package kd.scm.src.common.vie;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 竞价服务工厂
 */
public class SrcVieFactory {

    public static SrcVieInitContext getSrcVieInitContext() {
        return new SrcVieInitContext();
    }

    public static SrcVieCDByTimeOutDaemon getSrcVieCDByTimeOutDaemon() {
        return new SrcVieCDByTimeOutDaemon();
    }

    /**
     * 按界面创建竞价上下文：项目取界面的竞价单，否则取参数 billid 或 project；参数中的轮次优先
     */
    public static PdsVieContext createVieContext(IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        long projectId = view.getModel().getDataEntity().getLong("viebill.id");
        // 0 means not found, so billid and then project are tried. If all three are 0, the context
        // is built for project 0.
        if (projectId == 0L) {
            projectId = PdsCommonUtils.object2Long(params.get("billid"));
        }
        if (projectId == 0L) {
            projectId = PdsCommonUtils.object2Long(params.get("project"));
        }
        PdsVieContext context = getSrcVieInitContext().createVieContext(projectId);
        context.setView(view);
        // Round values in the show parameters win, and the values computed by the init context are
        // the fallback.
        context.setTurns(PdsCommonUtils.object2String(params.get("turns"), context.getTurns()));
        context.setVieturns(PdsCommonUtils.object2String(params.get("vieturns"), context.getVieturns()));
        return context;
    }
}
