/*
 * Static bidding-round operations on the project's bidding bill and the form showing it. The start
 * helpers mark the bill, the round, the competing quote bills and their cost details as bidding,
 * adding them to caller lists without saving them. vieHandle applies one action, saves the bill
 * and reports the result through the context. The init and refresh methods push round data,
 * status, remaining time and rank rows into the view. Remaining time depends on the open date, bid
 * minutes, added minutes and paused seconds, and only vieHandle keeps the pause fields in step.
 */
package kd.scm.src.common.vie;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 竞价服务：启动、暂停、恢复、延时、终止竞价，竞价剩余时间与排名
 */
public class SrcVieFacade {

    /** 竞价状态：竞价准备中 */
    public static final String READY = "B";
    /** 竞价状态：竞价中 */
    public static final String BIDDING = "C";
    /** 竞价状态：已终止 */
    public static final String TERMINATED = "G";
    /** 竞价状态：暂停 */
    public static final String PAUSED = "H";

    /**
     * 竞价单开始竞价：竞价中，开始时间取单据的开始时间(为空时取当前时间)，写入当前轮次
     */
    public static void setCompeteBillStatus(DynamicObject billObj, DynamicObject competeBillObj, DynamicObject turnsObj,
            List<DynamicObject> competeBillObjs) {
        // A missing open date on the source bill becomes the current server time, and the bidding
        // bill and the round (when given) both get that same date.
        Date openDate = billObj.getDate("opendate") == null ? TimeServiceHelper.now() : billObj.getDate("opendate");
        competeBillObj.set("bidstatus", BIDDING);
        competeBillObj.set("opendate", openDate);
        if (turnsObj != null) {
            turnsObj.set("turnsopendate", openDate);
        }
        competeBillObjs.add(competeBillObj);
    }

    /**
     * 本轮参与竞价的报价单开始竞价
     */
    public static void setQuoteBillStatus(long projectId, String turns, String vieturns, List<DynamicObject> quoteBillObjs) {
        QFilter filter = new QFilter("project", "=", projectId).and("turns", "=", turns).and("iscompete", "=", "1");
        // Full entities are loaded, not queried rows, so the caller can save them. The caller's
        // list is appended to, not cleared.
        for (DynamicObject quoteBillObj : BusinessDataServiceHelper.load("tnd_quotebill", "bidstatus,vieturns", filter.toArray())) {
            quoteBillObj.set("bidstatus", BIDDING);
            quoteBillObj.set("vieturns", vieturns);
            quoteBillObjs.add(quoteBillObj);
        }
    }

    /**
     * 报价单的成本明细随报价单的竞价状态
     */
    public static void setCostDetailStatus(List<DynamicObject> quoteBillObjs, List<DynamicObject> costDetailObjs) {
        // Returns early so that no load runs with an empty in filter.
        if (quoteBillObjs.isEmpty()) {
            return;
        }
        List<Object> quoteBillIds = quoteBillObjs.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        for (DynamicObject costObj : BusinessDataServiceHelper.load("tnd_costdetail", "quotebill,bidstatus",
                new QFilter("quotebill", "in", quoteBillIds).toArray())) {
            long quoteBillId = costObj.getLong("quotebill.id");
            // Each cost row takes the status of its quote bill, found by a linear scan of the
            // list, and the row is added to the output either way.
            quoteBillObjs.stream().filter(e -> quoteBillId == e.getLong("id")).findFirst()
                    .ifPresent(e -> costObj.set("bidstatus", e.getString("bidstatus")));
            costDetailObjs.add(costObj);
        }
    }

    /**
     * 竞价剩余时间(秒)：开始时间 + 竞价时长与延长时间(分钟) + 暂停时长(秒)，暂停中的计到暂停开始
     */
    public static long getRestOfSeconds(DynamicObject vieBillObj) {
        // Example: bidtime 30 and addtime 5 give 35 × 60000 = 2,100,000 ms.
        long bidMillis = (vieBillObj.getInt("bidtime") + vieBillObj.getInt("addtime")) * 60000L;
        Date openDate = vieBillObj.getDate("opendate");
        // Before the round opens, the full duration is returned: 2100 s in the example.
        if (openDate == null) {
            return bidMillis / 1000;
        }
        // pausetime holds seconds already paused and pushes the end later. With an open time of
        // 10:00:00 and pausetime 120, the end is 10:37:00.
        long end = openDate.getTime() + bidMillis + vieBillObj.getLong("pausetime") * 1000L;
        Date pauseStart = vieBillObj.getDate("pausestarttime");
        // While paused, time is measured at the pause start, so the result stays fixed until the
        // round is resumed. A paused bill with no pause start uses the current time.
        long now = PAUSED.equals(vieBillObj.getString("bidstatus")) && pauseStart != null ? pauseStart.getTime()
                : TimeServiceHelper.now().getTime();
        // At 10:20:00 the example gives 1020 s. Once the end has passed, the result is 0 and never
        // negative.
        return Math.max(0L, (end - now) / 1000);
    }

    /**
     * 竞价处理：E 启动，A 暂停，B 恢复，F 延长(分钟)，G 终止；结果与提示写入上下文
     */
    public static void vieHandle(PdsVieContext context) {
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
        if (vieBillObj == null) {
            fail(context, ResManager.loadKDString("该项目没有竞价单。", "SrcVieFacade_0", "scm-src-common"));
            return;
        }
        String status = vieBillObj.getString("bidstatus");
        Date now = TimeServiceHelper.now();
        // The type is compared as text, so any value other than the five letters ends in the
        // default failure.
        String handleType = String.valueOf(context.getHandleType());
        switch (handleType) {
            case "E":
                if (!READY.equals(status)) {
                    fail(context, ResManager.loadKDString("该项目不在竞价准备中，不能启动竞价。", "SrcVieFacade_1", "scm-src-common"));
                    return;
                }
                vieBillObj.set("bidstatus", BIDDING);
                // Starting resets the open date and clears earlier pause data, so the remaining
                // time counts a fresh full duration.
                vieBillObj.set("opendate", now);
                vieBillObj.set("pausetime", null);
                vieBillObj.set("pausestarttime", null);
                break;
            case "A":
                if (!BIDDING.equals(status)) {
                    fail(context, ResManager.loadKDString("只有竞价中的项目可以暂停。", "SrcVieFacade_2", "scm-src-common"));
                    return;
                }
                vieBillObj.set("bidstatus", PAUSED);
                // The pause start is kept until the round is resumed, and pauseamt counts the
                // pauses.
                vieBillObj.set("pausestarttime", now);
                vieBillObj.set("pauseamt", vieBillObj.getInt("pauseamt") + 1);
                break;
            case "B":
                if (!PAUSED.equals(status)) {
                    fail(context, ResManager.loadKDString("只有暂停的项目可以恢复竞价。", "SrcVieFacade_3", "scm-src-common"));
                    return;
                }
                Date pauseStart = vieBillObj.getDate("pausestarttime");
                // Example: paused at 10:20:00 and resumed at 10:22:30 adds 150 s to pausetime. A
                // missing pause start adds 0.
                long paused = pauseStart == null ? 0L : (now.getTime() - pauseStart.getTime()) / 1000;
                vieBillObj.set("pausetime", vieBillObj.getLong("pausetime") + paused);
                vieBillObj.set("pausestarttime", null);
                vieBillObj.set("bidstatus", BIDDING);
                break;
            case "F":
                if (!BIDDING.equals(status) && !PAUSED.equals(status)) {
                    fail(context, ResManager.loadKDString("只有竞价中或暂停的项目可以延长竞价时间。", "SrcVieFacade_4", "scm-src-common"));
                    return;
                }
                // addtime is in minutes, so a delay of 5 adds 300 s to the remaining time;
                // addtimecount counts the extensions.
                vieBillObj.set("addtime", vieBillObj.getInt("addtime") + context.getDelayTimes());
                vieBillObj.set("addtimecount", vieBillObj.getInt("addtimecount") + 1);
                break;
            case "G":
                // Terminating does not check the current status.
                vieBillObj.set("bidstatus", TERMINATED);
                break;
            default:
                fail(context, String.format(ResManager.loadKDString("不支持的处理结果(%s)。", "SrcVieFacade_5", "scm-src-common"), handleType));
                return;
        }
        // Every failure returns before this save, so the stored bill changes only when an action
        // has been handled.
        SaveServiceHelper.save(new DynamicObject[] {vieBillObj});
        context.setVieBillObj(vieBillObj);
        context.setBidStatus(vieBillObj.getString("bidstatus"));
        context.setSucced(true);
        context.setMessage(ResManager.loadKDString("处理成功。", "SrcVieFacade_6", "scm-src-common"));
    }

    private static void fail(PdsVieContext context, String message) {
        context.setSucced(false);
        context.setMessage(message);
    }

    /**
     * 竞价界面的本轮信息：轮次、竞价轮次、开始时间、竞价时长(分钟)
     */
    public static void initVieStatic(PdsVieContext context) {
        if (context.getView() == null || context.getVieBillObj() == null) {
            return;
        }
        IDataModel model = context.getView().getModel();
        // Round values come from the context, which show parameters may have overridden, while the
        // open date and bid time come from the bill.
        model.setValue("turns", context.getTurns());
        model.setValue("vieturns", context.getVieturns());
        model.setValue("opendate", context.getVieBillObj().getDate("opendate"));
        model.setValue("bidtime", context.getVieBillObj().getInt("bidtime"));
    }

    /**
     * 竞价界面的动态信息：竞价状态与剩余时间，倒计时按剩余时间重新开始
     */
    public static void initVieDynamic(PdsVieContext context) {
        if (context.getView() == null || context.getVieBillObj() == null) {
            return;
        }
        // Reads the bill from storage again instead of using the context copy, so the view follows
        // the last save, such as one just made by the timeout daemon.
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
        long rest = getRestOfSeconds(vieBillObj);
        context.getView().getModel().setValue("bidstatus", vieBillObj.getString("bidstatus"));
        context.getView().getModel().setValue("restoftime", rest);
        CountDown countDown = context.getView().getControl("countdownap");
        // The countdown restarts only while bidding. The remaining seconds are cast to int.
        if (countDown != null && BIDDING.equals(vieBillObj.getString("bidstatus"))) {
            countDown.setDuration((int) rest);
        }
    }

    /**
     * 本轮报价排名：降价竞价(A)金额低者在前，否则高者在前；金额相同名次相同
     */
    public static void refreshRank(PdsVieContext context) {
        if (context.getView() == null || context.getVieBillObj() == null) {
            return;
        }
        // Only competing quotes of the context's round with a positive total are ranked.
        QFilter filter = new QFilter("project", "=", context.getProjectId()).and("turns", "=", context.getTurns())
                .and("iscompete", "=", "1").and("sumtaxamount", ">", 0);
        List<DynamicObject> rows = new ArrayList<>(QueryServiceHelper.query("tnd_quotebill", "supplier.id,sumtaxamount", filter.toArray()));
        Comparator<DynamicObject> byAmount = Comparator.comparing(e -> e.getBigDecimal("sumtaxamount"));
        // vietype A sorts in ascending order, so the lowest total comes first. Any other value,
        // null included, sorts in descending order.
        rows.sort("A".equals(context.getVieBillObj().getString("vietype")) ? byAmount : byAmount.reversed());
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        // Old rank rows are removed first, so each refresh replaces the rows instead of appending
        // to them.
        model.deleteEntryData("rankentry");
        TableValueSetter ts = new TableValueSetter();
        int rank = 0;
        for (int i = 0; i < rows.size(); i++) {
            // Ranking by position: the totals 100, 100 and 120 under type A give ranks 1, 1 and 3.
            // compareTo ignores scale, so 100 and 100.00 tie.
            if (i == 0 || rows.get(i).getBigDecimal("sumtaxamount").compareTo(rows.get(i - 1).getBigDecimal("sumtaxamount")) != 0) {
                rank = i + 1;
            }
            ts.set("supplier", rows.get(i).getLong("supplier.id"), i);
            ts.set("sumtaxamount", rows.get(i).getBigDecimal("sumtaxamount"), i);
            ts.set("rank", rank, i);
        }
        if (!rows.isEmpty()) {
            model.batchCreateNewEntryRow("rankentry", ts);
        }
    }

    /**
     * 刷新倒计时结束：重新取剩余时间与排名
     */
    public static void refreshByCountDown(IFormView view) {
        PdsVieContext context = SrcVieFactory.createVieContext(view);
        initVieDynamic(context);
        refreshRank(context);
    }

    /**
     * 竞价倒计时结束：时间已到的轮次结束竞价，再刷新界面
     */
    public static void refreshByTimeOut(IFormView view) {
        PdsVieContext context = SrcVieFactory.createVieContext(view);
        // The timeout check runs first, so the status, time and ranks shown reflect a round the
        // daemon has just ended.
        SrcVieFactory.getSrcVieCDByTimeOutDaemon().process(context);
        initVieDynamic(context);
        refreshRank(context);
    }
}
