/*
 * Grades scores against a grade scheme and pushes or recalls the evaluation tasks of an expert
 * evaluation bill. The bill's ispush flag ties the task methods together: pushEvaluateTask saves
 * the tasks and then sets it, unPushEvaluateTask clears it after deleteEvaluateTask, and
 * setPushButtonVisible shows the push or recall button from it. Both the push and the recall
 * reload the stored bill before changing the flag.
 */
package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 专家评价公共方法
 */
public class SrcEvaluateUtils {

    /**
     * 评分所在的等级：等级方案（src_gradescheme）分录中 minscore &lt;= 得分 &lt;= maxscore 的行的等级（grade）ID，
     * 上下限为空时不限；没有方案或没有合适的行时为0。schemeCache 按方案ID缓存已加载的方案
     */
    public static long getScoreGrade(Map<Long, DynamicObject> schemeCache, long gradeSchemeId, BigDecimal score) {
        // Each scheme is loaded once per cache; a scheme that isn't found maps to null, which
        // computeIfAbsent does not store, so it is tried again on the next call.
        DynamicObject scheme = schemeCache.computeIfAbsent(gradeSchemeId,
            id -> BusinessDataServiceHelper.loadSingle(id, "src_gradescheme"));
        if (scheme == null || score == null) {
            return 0L;
        }
        for (DynamicObject row : scheme.getDynamicObjectCollection("entryentity")) {
            BigDecimal min = row.get("minscore") == null ? null : row.getBigDecimal("minscore");
            BigDecimal max = row.get("maxscore") == null ? null : row.getBigDecimal("maxscore");
            // Bounds are inclusive and rows are tried in entry order, so a shared boundary goes to
            // the earlier row: with rows 0–60 and 60–80, a score of 60 takes the first.
            if ((min == null || score.compareTo(min) >= 0) && (max == null || score.compareTo(max) <= 0)) {
                return row.getLong("grade.id");
            }
        }
        return 0L;
    }

    /** 评价单已保存且未下发时可下发评价任务，已下发时可撤回 */
    public static void setPushButtonVisible(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        // An unsaved bill has no positive key, so both buttons stay hidden.
        boolean saved = PdsCommonUtils.object2Long(bill.getPkValue()) > 0;
        view.setVisible(saved && !bill.getBoolean("ispush"), "pushevaluate");
        view.setVisible(saved && bill.getBoolean("ispush"), "unpushevaluate");
    }

    /**
     * 下发评价任务（src_evaluatetask）：评价单的每个专家行（ids 为空时全部，否则只这些行）给每位评价人（evaluator）一条待评分任务；
     * 评价单标记为已下发
     */
    public static void pushEvaluateTask(IFormView view, List<Object> ids) {
        // Tasks are built from the stored bill, so rows or evaluators changed only in the form are
        // not used, and that stored version is what gets saved with the flag.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), view.getEntityId());
        List<DynamicObject> tasks = new ArrayList<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            // An empty id list means every expert row.
            if (!ids.isEmpty() && !ids.contains(row.getPkValue())) {
                continue;
            }
            // Each selected row gets one task per evaluator: 2 rows and 3 evaluators give 6 tasks.
            for (DynamicObject evaluator : bill.getDynamicObjectCollection("evaluator")) {
                DynamicObject task = BusinessDataServiceHelper.newDynamicObject("src_evaluatetask");
                task.set("billid", bill.getPkValue());
                task.set("expert", row.get("expert"));
                task.set("scorer", evaluator.get("fbasedataid"));
                task.set("bizstatus", SrmScoreStatusEnum.UNSCORED.getValue());
                tasks.add(task);
            }
        }
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
        // The flag is set only after the tasks are saved.
        bill.set("ispush", true);
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    /** 撤回评价任务：已评分的任务存在时不能撤回；否则删除评价单的任务，评价单标记为未下发 */
    public static void unPushEvaluateTask(IFormView view) {
        Object billId = view.getModel().getDataEntity().getPkValue();
        QFilter scored = new QFilter("billid", "=", billId)
                .and("bizstatus", "=", SrmScoreStatusEnum.SCORED.getValue());
        // A single scored task blocks the recall and leaves tasks and flag as they are.
        if (QueryServiceHelper.exists("src_evaluatetask", scored.toArray())) {
            view.showTipNotification(ResManager.loadKDString("已有专家完成评分，不能撤回评价任务。",
                    "SrcEvaluateUtils_0", "scm-src-common"));
            return;
        }
        deleteEvaluateTask(view);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, view.getEntityId());
        bill.set("ispush", false);
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    /** 删除评价单的全部评价任务 */
    public static void deleteEvaluateTask(IFormView view) {
        // Deletes every task of the bill whatever its status; the recall calls it only after
        // checking that none is scored.
        DeleteServiceHelper.delete("src_evaluatetask",
                new QFilter("billid", "=", view.getModel().getDataEntity().getPkValue()).toArray());
    }
}
