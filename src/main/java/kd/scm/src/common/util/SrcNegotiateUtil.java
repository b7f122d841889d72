package kd.scm.src.common.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.enums.SrcProjectEnum;

/**
 * 议价工具类
 */
public class SrcNegotiateUtil {

    /**
     * 最新一轮议价是否仍在进行：有议价单且未关闭。includeUnaudited 为 false 时只认已审核(已发起)的议价单。
     */
    public static boolean checkNegIsEnd(long projectId, boolean includeUnaudited) {
        DynamicObject negObj = getLastNegBill(projectId);
        if (negObj == null || ProcessStatusEnums.CLOSED.getValue().equals(negObj.getString("bizstatus"))) {
            return false;
        }
        return includeUnaudited || SrcProjectEnum.AUDIT.getCode().equals(negObj.getString("billstatus"));
    }

    /**
     * 最新一轮议价是否为电子竞价
     */
    public static boolean isVie(long projectId) {
        DynamicObject negObj = getLastNegBill(projectId);
        return negObj != null && SrcNegotiatetypeEnums.ONLINE_VIE.getValue().equals(negObj.getString("negotiatetype"));
    }

    /** The negotiation bill of the project's highest round, or null. */
    private static DynamicObject getLastNegBill(long projectId) {
        return getQuoteBill("src_negotiatebill", new QFilter("project", "=", projectId));
    }

    /** Whether the project's quotes are locked: its price confirmation status (cfmstatus) is B. */
    public static boolean checkCfmStatus(long projectId) {
        QFilter filter = new QFilter("id", "=", projectId).and("cfmstatus", "=", "B");
        return QueryServiceHelper.exists("src_project", filter.toArray());
    }

    /** Whether a multi-round bidding of the project has been launched: its compete bill is audited. */
    public static boolean checkCompeteIsEnd(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId).and("billstatus", "=", SrcProjectEnum.AUDIT.getCode());
        return QueryServiceHelper.exists("src_competebill", filter.toArray());
    }

    /** The stored quote lines (src_purlistf7) of the form's entry rows, by their id (the row's entryid). */
    public static Map<String, DynamicObject> queryQuote(IFormView view) {
        Set<Long> entryIds = view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getLong("entryid")).collect(Collectors.toSet());
        Map<String, DynamicObject> quotes = new LinkedHashMap<>();
        QueryServiceHelper.query("src_purlistf7", "id,purlist.id,supplier.id,turns,isdecision",
                new QFilter("id", "in", entryIds).toArray()).forEach(row -> quotes.put(row.getString("id"), row));
        return quotes;
    }

    /** The entry rows selected in the form, by the key of the component they belong to (compkey). */
    public static Map<String, List<DynamicObject>> getQuoteData(IFormView view) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        int[] selectRows = ((EntryGrid) view.getControl("entryentity")).getSelectRows();
        return Arrays.stream(selectRows).mapToObj(rows::get).collect(Collectors.groupingBy(
                row -> row.get("compkey") instanceof DynamicObject ? row.getDynamicObject("compkey").getString("number")
                        : row.getString("compkey"), LinkedHashMap::new, Collectors.toList()));
    }

    /** The bill of the highest round among those of the entity that meet the filter, or null. */
    public static DynamicObject getQuoteBill(String formId, QFilter qfilter) {
        DynamicObject last = getLastTurnsNegBill(BusinessDataServiceHelper.load(formId, "id,turns", qfilter.toArray()));
        return last == null ? null : BusinessDataServiceHelper.loadSingle(last.getPkValue(), formId);
    }

    /** The bill of the highest round (turns), or null. */
    public static DynamicObject getLastTurnsNegBill(DynamicObject[] negBillObjs) {
        return Arrays.stream(negBillObjs).max(Comparator.comparingLong(e -> PdsCommonUtils.object2Long(e.get("turns"))))
                .orElse(null);
    }

    /**
     * The negotiation bill (not a supplementary one) of the highest round of the project of the form's
     * parent (the project itself, or the bill's project), or null.
     */
    public static DynamicObject getLastTurnsNegBill(IFormView view) {
        return getQuoteBill("src_negotiatebill", new QFilter("project.id", "=", getProjectIds(view.getParentView())[0])
                .and("isreplenish", "=", "0"));
    }

    /**
     * A new negotiation bill of the project, of the round after turns (the first without one), of the
     * last bill's negotiation type (else online); each component takes the selected rows. Returns its
     * id; without selected rows nothing is made and the error is recorded.
     */
    public static String createNegotiateBill(DynamicObject lastBill, Map<String, List<DynamicObject>> selectData,
            String formId, String pkValue, String turns, StringBuilder errorMessage) {
        if (selectData.isEmpty()) {
            errorMessage.append(ResManager.loadKDString("没有可添加到议价单的报价数据。", "SrcNegotiateUtil_0", "scm-src-common"));
            return "";
        }
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(formId);
        bill.set("project", BusinessDataServiceHelper.loadSingle(Long.valueOf(pkValue), "src_project"));
        bill.set("turns", String.valueOf(PdsCommonUtils.object2Long(turns) + 1));
        bill.set("negotiatetype", lastBill == null ? SrcNegotiatetypeEnums.ONLINE.getValue() : lastBill.getString("negotiatetype"));
        bill.set("billstatus", SrcProjectEnum.STAGING.getCode());
        bill.set("bizstatus", ProcessStatusEnums.NOTSTARTED.getValue());
        bill.set("isreplenish", "0");
        SaveServiceHelper.save(new DynamicObject[] {bill});
        setMultiquotecomdata(bill, selectData);
        return String.valueOf(bill.getPkValue());
    }

    /** Each component of the bill takes the selected rows it does not hold yet (by srcentryid). */
    public static void setMultiquotecomdata(DynamicObject negBill, Map<String, List<DynamicObject>> selectData) {
        for (Map.Entry<String, List<DynamicObject>> entry : selectData.entrySet()) {
            DynamicObject comp = TemplateUtil.getCompData(negBill, entry.getKey());
            if (comp == null) {
                comp = BusinessDataServiceHelper.newDynamicObject(entry.getKey());
                comp.set("parentid", negBill.getPkValue());
            }
            DynamicObjectCollection compRows = comp.getDynamicObjectCollection("entryentity");
            Set<String> held = compRows.stream().map(row -> row.getString("srcentryid")).collect(Collectors.toSet());
            for (DynamicObject row : entry.getValue()) {
                if (held.add(row.getString("entryid"))) {
                    DynamicObject compRow = compRows.addNew();
                    row.getDataEntityType().getProperties().keySet().stream().filter(name -> !"id".equals(name))
                            .forEach(name -> compRow.set(name, row.get(name)));
                    compRow.set("srcentryid", row.getString("entryid"));
                }
            }
            SaveServiceHelper.save(new DynamicObject[] {comp});
        }
    }

    /**
     * 项目（单据 id 即项目 id）最高轮次的议价单（补充议价单除外）；onlyAudited 为 true 时只认已审核的，没有时为 null
     */
    public static DynamicObject getNegBillObj(DynamicObject billObj, boolean onlyAudited) {
        QFilter filter = new QFilter("project", "=", PdsCommonUtils.object2Long(billObj.getPkValue())).and("isreplenish", "!=", "1");
        if (onlyAudited) {
            filter.and("billstatus", "=", SrcProjectEnum.AUDIT.getCode());
        }
        return getQuoteBill("src_negotiatebill", filter);
    }

    /** Whether the bill of the entity with that id is audited (billstatus C). */
    public static boolean isAudit(long billId, String formId) {
        return QueryServiceHelper.exists(formId, new QFilter("id", "=", billId).and("billstatus", "=", "C").toArray());
    }

    /** 父单据所属项目：项目本身，或非项目单据的项目 */
    public static Object[] getProjectIds(IFormView parentView) {
        DynamicObject parent = parentView.getModel().getDataEntity();
        return new Object[] {PdsCommonUtils.isNotProjectBill(parentView.getEntityId()) ? parent.getLong("project.id")
            : parent.getLong("id")};
    }

    /**
     * 项目的供应商报价行（src_purlistf7 中有供应商的行，含子分录），按行id；isQueryAll 取各轮全部报价，
     * 否则每个采购清单、供应商只取轮次（turns）最高的一行。按采购清单、供应商、轮次排序
     */
    public static Map<String, DynamicObject> getComponetDataMap(String compKey, Object[] projectIds, IFormView view,
        boolean isQueryAll) {
        DynamicObject[] quotes = BusinessDataServiceHelper.load("src_purlistf7", DynamicObjectUtil.getSelectfields("src_purlistf7", true),
            new QFilter("project", "in", projectIds).and("supplier", ">", 0L).toArray());
        Map<String, DynamicObject> latest = new LinkedHashMap<>();
        Arrays.stream(quotes).sorted(Comparator.comparingLong((DynamicObject q) -> q.getLong("purlist.id"))
            .thenComparingLong(q -> q.getLong("supplier.id")).thenComparingLong(q -> PdsCommonUtils.object2Long(q.get("turns"))))
            .forEach(q -> latest.put(isQueryAll ? q.getString("id") : q.getLong("purlist.id") + "/" + q.getLong("supplier.id"), q));
        Map<String, DynamicObject> result = new LinkedHashMap<>();
        latest.values().forEach(q -> result.put(q.getString("id"), q));
        return result;
    }
}
