/*
 * Drives the scoring assistant over the current user's score tasks. The expected order is
 * createScoreContext, getSelectFields, getQFilter, queryScoreData, then loadScoreData, which
 * expands each task detail into one score_entry row. inputControl checks each typed score.
 * saveScoreData writes the rows back, and submitScoreData saves and then closes the tasks whose
 * details are all scored. autoScoreForProject scores objective details by lowest quote, and
 * scoreReturn reopens tasks and writes a return log. The task entity depends on whether the view's
 * entity id contains "evaluate".
 */
package kd.scm.src.common.score;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;

/**
 * 评分门面：评分助手按当前评委查询评分任务（src_scoretask，专家评价为 src_evaluatetask；分录 entryentity 为供应商×评分指标的明细），
 * 把明细展开到助手的评分分录 score_entry，并把评分结果保存、提交回评分任务。
 */
public class SrcScoreFacade {

    private static final String SCORE_ENTRY = "score_entry";
    private static final String APP = "scm-src-common";

    /**
     * The returned context holds only the view; every condition starts at 0, null or false.
     */
    public static SrcScoreContext createScoreContext(IFormView view) {
        SrcScoreContext context = new SrcScoreContext();
        context.setView(view);
        return context;
    }

    /** 评分任务实体：专家评价为 src_evaluatetask，其它为 src_scoretask */
    public static String taskEntity(IFormView view) {
        return isEvaluateScore(view.getEntityId()) ? "src_evaluatetask" : "src_scoretask";
    }

    /** 专家评价类表单（实体标识含 evaluate） */
    public static boolean isEvaluateScore(String entityId) {
        // A null id counts as not an evaluation, so taskEntity falls back to src_scoretask.
        return entityId != null && entityId.contains("evaluate");
    }

    /** 查询评分任务的字段 */
    public static void getSelectFields(SrcScoreContext context) {
        // entryentity is included so the loaded tasks carry the detail rows that loadScoreData
        // expands.
        context.setSelectFields("id,billno,project,package,scorer,bizstatus,basetype,createtime,entryentity");
    }

    /** 按查询条件组装评分任务过滤条件：当前评委的任务，再按任务、项目、标包、供应商、组织、状态、单号和日期缩小 */
    public static void getQFilter(SrcScoreContext context) {
        // The current user as scorer is always required, and every other condition is and-ed onto
        // it.
        QFilter filter = new QFilter("scorer", "=", RequestContext.get().getCurrUserId());
        if (context.getProjectSet() != null && !context.getProjectSet().isEmpty()) {
            filter.and("id", "in", context.getProjectSet());
        }
        if (context.getProjectId() > 0) {
            filter.and("project", "=", context.getProjectId());
        }
        if (context.getPackageId() > 0) {
            filter.and("package", "=", context.getPackageId());
        }
        if (context.getSupplierId() > 0) {
            filter.and("entryentity.supplier", "=", context.getSupplierId());
        }
        if (context.getPurOrgId() > 0) {
            filter.and("project.org", "=", context.getPurOrgId());
        }
        // Status "0" keeps tasks not yet scored, and "1" keeps only scored tasks. Any other value,
        // including null, adds no status condition.
        if ("0".equals(context.getScoreStatus())) {
            filter.and("bizstatus", "!=", SrmScoreStatusEnum.SCORED.getValue());
        } else if ("1".equals(context.getScoreStatus())) {
            filter.and("bizstatus", "=", SrmScoreStatusEnum.SCORED.getValue());
        }
        if (context.getBillNo() != null && !context.getBillNo().trim().isEmpty()) {
            // For example, a bill number of " 001 " becomes the pattern "%001%".
            filter.and("billno", "like", "%" + context.getBillNo().trim() + "%");
        }
        if (context.getDateFrom() != null) {
            filter.and("createtime", ">=", context.getDateFrom());
        }
        if (context.getDateTo() != null) {
            filter.and("createtime", "<=", context.getDateTo());
        }
        if (context.getMonthnum() > 0) {
            filter.and("createtime", ">=", monthsAgo(context.getMonthnum()));
        }
        context.setScoreQFilter(filter);
    }

    public static void queryScoreData(SrcScoreContext context) {
        // The result replaces scoreTasks; loadScoreData then reads it from there.
        context.setScoreTasks(BusinessDataServiceHelper.load(taskEntity(context.getView()), context.getSelectFields(),
            context.getScoreQFilter().toArray()));
    }

    /** 把评分任务的明细展开到评分分录：每行带任务（billid）、明细（detailid）、项目、标包、业务类型、任务状态和明细的各字段 */
    public static void loadScoreData(SrcScoreContext context) {
        IDataModel model = context.getView().getModel();
        // The entry is cleared first, so repeated loads never accumulate rows.
        model.deleteEntryData(SCORE_ENTRY);
        DynamicObjectCollection rows = model.getEntryEntity(SCORE_ENTRY);
        for (DynamicObject task : context.getScoreTasks()) {
            for (DynamicObject detail : task.getDynamicObjectCollection("entryentity")) {
                DynamicObject row = rows.addNew();
                row.set("billid", task.getPkValue());
                row.set("detailid", detail.getPkValue());
                row.set("project", task.get("project"));
                row.set("package", task.get("package"));
                row.set("basetype", task.get("basetype"));
                row.set("bizstatus", task.get("bizstatus"));
                // Copies every detail property by name except id, which is already kept in
                // detailid. score_entry fields with matching names receive the detail's values.
                for (String field : detail.getDataEntityType().getProperties().keySet()) {
                    if (!"id".equals(field)) {
                        row.set(field, detail.get(field));
                    }
                }
            }
        }
        // Rows were added to the collection directly, so the grid is refreshed explicitly.
        context.getView().updateView(SCORE_ENTRY);
    }

    /**
     * 控制行分值输入：分值须在最小分值（默认 0）与最大分值（默认指标满分，合格制为 100）之间，超出时提示并清空；
     * 有分值的行记为已评分。
     */
    public static void inputControl(IFormView view, int rowIndex) {
        IDataModel model = view.getModel();
        DynamicObject row = model.getEntryRowEntity(SCORE_ENTRY, rowIndex);
        Object value = row.get("value");
        // Null or non-numeric values are left as typed, and scorerscored is not touched.
        if (value == null || !SrcScoreHelper.isNumberValue(String.valueOf(value))) {
            return;
        }
        BigDecimal score = new BigDecimal(String.valueOf(value).trim());
        DynamicObject index = row.getDynamicObject("index");
        BigDecimal min = row.getBigDecimal("itemminscore");
        BigDecimal max = row.getBigDecimal("itemmaxscore");
        // A maximum of 0 or less falls back to the index: scoremethod "1" gives 100, and any other
        // method gives the index's score, for example 20.
        if (max.compareTo(BigDecimal.ZERO) <= 0 && index != null) {
            max = "1".equals(index.getString("scoremethod")) ? new BigDecimal(100) : index.getBigDecimal("score");
        }
        // If the maximum is still 0 or less, there is no upper bound. With min 0 and max 20, a
        // score of 25 is rejected and 20 is accepted.
        if (score.compareTo(min) < 0 || max.compareTo(BigDecimal.ZERO) > 0 && score.compareTo(max) > 0) {
            // The row number is shown 1-based, and trailing zeros are stripped, so 20.00 shows as
            // 20.
            view.showTipNotification(String.format(ResManager.loadKDString("第%1$s行的分值须在%2$s到%3$s之间。",
                "SrcScoreFacade_0", APP), rowIndex + 1, min.stripTrailingZeros().toPlainString(),
                max.stripTrailingZeros().toPlainString()));
            model.setValue("value", null, rowIndex);
            model.setValue("scorerscored", false, rowIndex);
            return;
        }
        model.setValue("scorerscored", true, rowIndex);
    }

    /** 把评分分录的分值、备注、是否合格和已评分写回未提交的评分任务明细并保存 */
    public static void saveScoreData(SrcScoreContext context) {
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity(SCORE_ENTRY);
        // Each billid loads its task once. The LinkedHashMap keeps tasks in first-row order, so
        // each task is saved once with all of its rows applied.
        Map<Long, DynamicObject> tasks = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            DynamicObject task = tasks.computeIfAbsent(row.getLong("billid"),
                id -> BusinessDataServiceHelper.loadSingle(id, taskEntity(context.getView())));
            // Tasks already scored are skipped, so submitted scores are not overwritten.
            if (task == null || SrmScoreStatusEnum.SCORED.getValue().equals(task.getString("bizstatus"))) {
                continue;
            }
            for (DynamicObject detail : task.getDynamicObjectCollection("entryentity")) {
                // Each detail is matched by the id that loadScoreData stored in detailid.
                if (detail.getLong("id") == row.getLong("detailid")) {
                    detail.set("value", row.get("value"));
                    detail.set("note", row.get("note"));
                    detail.set("isfitted", row.getBoolean("isfitted"));
                    detail.set("scorerscored", row.getBoolean("scorerscored"));
                }
            }
        }
        tasks.values().removeIf(task -> task == null);
        SaveServiceHelper.save(tasks.values().toArray(new DynamicObject[0]));
        if (context.isShowMessage()) {
            context.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SrcScoreFacade_1", APP));
        }
    }

    /**
     * 提交评分：先保存，再把明细全部已评分的任务置为已评分（记完成时间和总得分）；有未评分明细的任务提交失败，
     * 失败的任务列入提交信息。
     */
    public static void submitScoreData(SrcScoreContext context) {
        // The save runs with messages off so that only the submit message appears; the caller's
        // flag is restored afterwards.
        boolean showMessage = context.isShowMessage();
        context.setShowMessage(false);
        saveScoreData(context);
        context.setShowMessage(showMessage);
        IDataModel model = context.getView().getModel();
        Set<Long> taskIds = new HashSet<>();
        // Task ids come from every row in the entry, not only from edited rows.
        for (DynamicObject row : model.getEntryEntity(SCORE_ENTRY)) {
            taskIds.add(row.getLong("billid"));
        }
        List<DynamicObject> done = new ArrayList<>();
        StringBuilder failed = new StringBuilder();
        for (DynamicObject task : BusinessDataServiceHelper.load(taskEntity(context.getView()),
            "id,billno,bizstatus,finishdate,sumscore,entryentity",
            new QFilter[] {new QFilter("id", "in", taskIds)})) {
            // Already-scored tasks count neither as done nor as failed.
            if (SrmScoreStatusEnum.SCORED.getValue().equals(task.getString("bizstatus"))) {
                continue;
            }
            boolean allScored = true;
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject detail : task.getDynamicObjectCollection("entryentity")) {
                // A single detail without scorerscored fails the whole task. The sum adds the
                // detail values, for example 8 + 9.5 = 17.5.
                allScored &= detail.getBoolean("scorerscored");
                sum = sum.add(detail.getBigDecimal("value"));
            }
            if (!allScored) {
                // For two failed tasks T1 and T2 the list reads "T1、T2".
                failed.append(failed.length() == 0 ? "" : "、").append(task.getString("billno"));
                continue;
            }
            task.set("bizstatus", SrmScoreStatusEnum.SCORED.getValue());
            task.set("finishdate", TimeServiceHelper.now());
            task.set("sumscore", sum);
            done.add(task);
        }
        SaveServiceHelper.save(done.toArray(new DynamicObject[0]));
        // Only rows whose task was submitted in this call get their bizstatus updated.
        model.beginInit();
        for (int i = 0; i < model.getEntryRowCount(SCORE_ENTRY); i++) {
            long billId = model.getEntryRowEntity(SCORE_ENTRY, i).getLong("billid");
            if (done.stream().anyMatch(task -> task.getLong("id") == billId)) {
                model.setValue("bizstatus", SrmScoreStatusEnum.SCORED.getValue(), i);
            }
        }
        model.endInit();
        // True when no task failed, which includes the case where nothing was submitted.
        context.setCommitSucced(failed.length() == 0);
        if (failed.length() > 0) {
            // The failure text is only stored in the context, not shown here.
            context.setCommitMessage(String.format(ResManager.loadKDString("评分任务%1$s还有未评分的指标，提交失败。",
                "SrcScoreFacade_2", APP), failed));
        } else if (context.isShowMessage()) {
            context.getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "SrcScoreFacade_3", APP));
        }
    }

    /**
     * 系统自动评分（低价法）：当前评委在项目下未提交任务的客观指标（property 2）明细，
     * 得分 = 指标满分 × 同指标最低报价 / 本供应商报价（quoteamount），保留两位小数；没有报价的明细不评。
     */
    public static void autoScoreForProject(SrcScoreContext context) {
        // Takes the current scorer's tasks in the project that are not yet scored.
        QFilter filter = new QFilter("project", "=", context.getProjectId())
            .and("scorer", "=", RequestContext.get().getCurrUserId())
            .and("bizstatus", "!=", SrmScoreStatusEnum.SCORED.getValue());
        DynamicObject[] tasks = BusinessDataServiceHelper.load(taskEntity(context.getView()), "id,entryentity", filter.toArray());
        int count = 0;
        for (DynamicObject task : tasks) {
            // The lowest quote is kept per task and per index id, so the minimum is taken over the
            // suppliers within one task.
            Map<Long, BigDecimal> lowest = new LinkedHashMap<>();
            for (DynamicObject detail : task.getDynamicObjectCollection("entryentity")) {
                BigDecimal quote = detail.getBigDecimal("quoteamount");
                // Only objective details with a quote above zero take part, in both this pass and
                // the scoring pass.
                if (isObjective(detail) && quote.compareTo(BigDecimal.ZERO) > 0) {
                    lowest.merge(detail.getLong("index.id"), quote, BigDecimal::min);
                }
            }
            for (DynamicObject detail : task.getDynamicObjectCollection("entryentity")) {
                BigDecimal quote = detail.getBigDecimal("quoteamount");
                if (isObjective(detail) && quote.compareTo(BigDecimal.ZERO) > 0) {
                    // For example, index score 30, lowest quote 800 and this quote 1000 give 30 ×
                    // 800 / 1000 = 24.00. The lowest bidder receives the full 30.
                    BigDecimal score = detail.getBigDecimal("index.score").multiply(lowest.get(detail.getLong("index.id")))
                        .divide(quote, 2, RoundingMode.HALF_UP);
                    detail.set("value", score);
                    detail.set("scorerscored", true);
                    count++;
                }
            }
        }
        // All loaded tasks are saved, changed or not, and become the context's scoreTasks.
        SaveServiceHelper.save(tasks);
        context.setScoreTasks(tasks);
        if (context.isShowMessage()) {
            context.getView().showSuccessNotification(String.format(
                ResManager.loadKDString("自动评分完成，共评%1$s项。", "SrcScoreFacade_4", APP), count));
        }
    }

    private static boolean isObjective(DynamicObject detail) {
        return "2".equals(detail.getString("index.property"));
    }

    /** 当前评委有评分任务的项目 */
    public static Set<Long> getScorerProjectIds(IFormView view) {
        Set<Long> projectIds = new HashSet<>();
        // The set keeps each project once, even when the user has several tasks in it.
        for (DynamicObject task : myTasks(view)) {
            projectIds.add(task.getLong("project.id"));
        }
        return projectIds;
    }

    /** 当前评委有评分任务的项目所属的采购组织 */
    public static Set<Long> getScorerPurOrgIds(IFormView view) {
        Set<Long> orgIds = new HashSet<>();
        for (DynamicObject task : myTasks(view)) {
            orgIds.add(task.getLong("project.org.id"));
        }
        return orgIds;
    }

    /**
     * Returns all of the current user's tasks, whatever their status.
     */
    private static DynamicObject[] myTasks(IFormView view) {
        return BusinessDataServiceHelper.load(taskEntity(view), "id,project",
            new QFilter[] {new QFilter("scorer", "=", RequestContext.get().getCurrUserId())});
    }

    /** 查询条件的起始日期：现在往前 monthnum 个月 */
    private static Date monthsAgo(int monthnum) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeServiceHelper.now());
        // Calendar clamps the day of the month when the target month is shorter.
        calendar.add(Calendar.MONTH, -monthnum);
        return calendar.getTime();
    }

    /** The score tasks (billid) of the rows selected in the score table (entryentity), each once. */
    public static Object[] getSelectDetailids(IFormView view) {
        EntryGrid grid = view.getControl("entryentity");
        Set<Object> ids = new LinkedHashSet<>();
        for (int row : grid.getSelectRows()) {
            // Rows without a billid are skipped. The LinkedHashSet keeps selection order and drops
            // repeated tasks.
            DynamicObject task = view.getModel().getEntryRowEntity("entryentity", row).getDynamicObject("billid");
            if (task != null) {
                ids.add(task.getPkValue());
            }
        }
        return ids.toArray();
    }

    /** Keeps the rows of the tasks given as records of the analysis entity: each field of the row but its id and seq. */
    public static void saveData(DynamicObjectCollection rows, Object[] taskIds, String entityName) {
        Set<Long> ids = new HashSet<>();
        for (Object id : taskIds) {
            // Ids are parsed from their text, so both Long and numeric String ids match.
            ids.add(Long.valueOf(id.toString()));
        }
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (ids.contains(row.getLong("billid.id"))) {
                DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
                for (String field : row.getDataEntityType().getProperties().keySet()) {
                    // id and seq are left for the new record to assign.
                    if (!"id".equals(field) && !"seq".equals(field)) {
                        record.set(field, row.get(field));
                    }
                }
                records.add(record);
            }
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * Sends the tasks given back to be scored again: each goes back to status "A" and a return
     * record (project, task, date) is kept in the return log of the score kind (src_scorereturn,
     * or src_evaluatereturn for an evaluation). From a list of analysis rows the ids are rows, whose
     * task is their billid. With no task the operation is cancelled with a tip.
     */
    public static void scoreReturn(IFormView view, BeforeDoOperationEventArgs args, Object[] taskIds) {
        BillList list = view.getControl("billlistap");
        // When the view has the list control billlistap, the given ids are rows of the list's
        // entity. They are mapped to their billid tasks, each task once.
        if (list != null && taskIds.length > 0) {
            taskIds = Arrays.stream(BusinessDataServiceHelper.load(list.getEntityId(), "billid",
                new QFilter("id", "in", Arrays.asList(taskIds)).toArray())).map(row -> row.get("billid.id")).distinct().toArray();
        }
        // With nothing selected, the operation is cancelled so it does not go on.
        if (taskIds.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择待退回重评的记录。", "SrcScoreFacade_5", APP));
            args.setCancel(true);
            return;
        }
        boolean isEvaluate = isEvaluateScore(view.getEntityId());
        DynamicObject[] tasks = BusinessDataServiceHelper.load(taskEntity(view), "id,project,bizstatus",
                new QFilter("id", "in", Arrays.asList(taskIds)).toArray());
        List<DynamicObject> logs = new ArrayList<>();
        for (DynamicObject task : tasks) {
            // Status "A" sends each task back for scoring, whatever its current status.
            task.set("bizstatus", "A");
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject(isEvaluate ? "src_evaluatereturn" : "src_scorereturn");
            log.set("project", task.get("project"));
            log.set("scoretask", task);
            log.set("returndate", TimeServiceHelper.now());
            logs.add(log);
        }
        // Tasks are saved before the logs, each of which refers to its task.
        SaveServiceHelper.save(tasks);
        SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
        view.showMessage(ResManager.loadKDString("已退回%s个评分任务。", "SrcScoreFacade_6", APP, tasks.length));
    }
}
