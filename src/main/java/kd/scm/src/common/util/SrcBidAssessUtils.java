package kd.scm.src.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 评标公共方法
 */
public class SrcBidAssessUtils {

    /**
     * The result form shows the scorers who have not finished scoring the bill (unfinishscorer):
     * those of its score tasks (evaluation tasks for an evaluation) not yet scored, each once.
     */
    public static void setUnFinishScorer(IFormView view) {
        IFormView billView = view.getParentView() == null ? view : view.getParentView();
        long billId = SrmCommonUtil.getPkValue(billView.getModel().getDataEntity());
        QFilter filter = new QFilter("project", "=", billId).and("bizstatus", "!=", SrmScoreStatusEnum.SCORED.getValue());
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject task : QueryServiceHelper.query(SrcScoreFacade.taskEntity(view), "scorer.name", filter.toArray(), "scorer.name")) {
            if (task.getString("scorer.name") != null) {
                names.add(task.getString("scorer.name"));
            }
        }
        view.getModel().setValue("unfinishscorer", String.join(",", names));
    }

    /** 是否按评估值（评分方式 2）评标：按最终分值评标时不按技术、商务、其它占比加权 */
    public static boolean isFinalValue(kd.bos.entity.datamodel.IDataModel model) {
        return "2".equals(model.getDataEntity().getString("scoretype"));
    }

    /*
     * 开标方式 opentype：1 一次开标，2 先开技术标后开商务标，3 并行开标（技术标），4 并行开标（商务标）
     */

    /** Whether the bill opens its technical part in parallel (opentype 3). */
    public static boolean isParallelOpenTec(DynamicObject billObj) {
        return billObj != null && "3".equals(billObj.getString("opentype"));
    }

    /** Whether the bill opens its business part in parallel (opentype 4). */
    public static boolean isParallelOpenBiz(DynamicObject billObj) {
        return billObj != null && "4".equals(billObj.getString("opentype"));
    }

    /** Whether the technical bids of the bill's project are opened. */
    public static boolean isTecOpened(DynamicObject billObj) {
        return billObj != null && billObj.getBoolean("projectf7.istecopened");
    }

    /** Whether the business bids of the bill's project are opened. */
    public static boolean isBizOpened(DynamicObject billObj) {
        return billObj != null && billObj.getBoolean("projectf7.isbizopened");
    }

    /** Whether the bill's project opens technical before business bids (opentype 2), so each stage sees its own indexes. */
    public static boolean isNeedIndexTypeControl(DynamicObject billObj) {
        return billObj != null && "2".equals(billObj.getString("projectf7.opentype"));
    }

    /** The rows of the bill the form is opened from (its parent's bill, whose id the rows hold as billid). */
    public static QFilter getProjectFilter(IFormView view) {
        return new QFilter("billid", "=", SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity()));
    }

    /**
     * Whether business indexes (and the price index SYS002) are left out: the form is opened from
     * the technical assessment of a project that opens technical before business bids (opentype 2),
     * so they are scored at the comparison.
     */
    /** 项目为非业务评标（开标方式2）时，评标不含商务、技术指标 */
    public static boolean isNeedExcludeBizIndex(DynamicObject projectObj) {
        return projectObj != null && "2".equals(projectObj.getString("opentype"));
    }

    public static boolean isNeedExcludeBizIndex(IFormView view) {
        IFormView parentView = view.getParentView();
        return parentView != null && "src_bidassess".equals(parentView.getEntityId())
                && isNeedIndexTypeControl(parentView.getModel().getDataEntity());
    }

    /** 打开选中评标结果的评标日志（与项目同ID），未选中或多选时提示 */
    public static void openBidAssessResultLog(IFormView view) {
        long billId = ListSelectUtils.selectOne(view);
        if (billId == 0L) {
            view.showTipNotification(ResManager.loadKDString("请选择一条评标结果。", "SrcBidAssessUtils_0", "scm-src-common"));
            return;
        }
        OpenFormUtils.openBillPage(view, "src_bidassesslog", billId, BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
    }

    /** 查看评标记录：打开项目的评分任务列表（src_scoretask，评标为 src_evaluatetask） */
    public static void openBidAssessResult(IFormView view) {
        long billId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
        OpenFormUtils.openListPage(view, SrcScoreFacade.taskEntity(view), ShowType.MainNewTabPage, null,
                new QFilter("project", "=", billId), null);
    }
}
