/*
 * Gathers the bid-opening steps of a sourcing bill: showing fields and open buttons, recording
 * which packages are opened, issuing and reissuing score tasks, ranking quotes and confirming the
 * result. Most methods take the bill id from the view's data entity and read or write per-bill
 * records by billid: src_bidopensupplier for supplier rows and src_bidopenpackage for opened
 * packages. The open buttons' visibility reads back the "1" flags that bidOpenHandle writes.
 * bidOpenHandle acts only on a package-id set that must already be in the object pool.
 * rePushScoreTask clears unscored tasks before it calls pushScoreTask with every supplier row.
 */
package kd.scm.src.common.bidopen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 开标门面
 */
public class SrcBidOpenFacade {

    /** 项目按标的（管理方式 3）评标时才显示分录的标的字段 */
    public static void setPurlistFieldVisible(IFormView view, String entryKey, String fieldKey, DynamicObject projectObj) {
        // managetype is compared as a string, so a null project or any other type hides the field.
        boolean byPurlist = projectObj != null && "3".equals(projectObj.getString("managetype"));
        view.setVisible(byPurlist, fieldKey);
    }

    /**
     * Suppliers stay anonymous while the bill of that id (a project) is set to hide them: the supplier columns are hidden.
     * A purchase list's component (src_purlist_stand, src_purlist02) is recorded in the list's page as it opens.
     */
    public static void hideSupplierName(IFormView view, long billId) {
        // Runs before the project lookup, so it happens even when the project is missing or does
        // not hide suppliers.
        kd.scm.src.common.util.SrcSaveDate2CacheUtil.saveDate2Cache(view, view.getEntityId(), "src_purlist");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, "src_project");
        if (bill != null && bill.getBoolean("ishidesupplier")) {
            // Both the supplier reference and its name column are hidden; when ishidesupplier is
            // false nothing is called, so the fields keep their current visibility.
            view.setVisible(Boolean.FALSE, "supplier", "suppliername");
        }
    }

    /** The project's bid opening status is worked out again: negotiating (B) while it has a negotiation bill, else A. */
    public static void setProjectOpenStatus(long projectId) {
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        if (project != null) {
            // Only existence is checked: one negotiation bill or many for the project both give
            // NEGOTIATE.
            boolean negotiating = kd.bos.servicehelper.QueryServiceHelper.exists("src_negotiatebill", new QFilter("project", "=", projectId).toArray());
            project.set("openstatus", (negotiating ? BidOpenStatusEnums.NEGOTIATE : BidOpenStatusEnums.NOOPEN).getValue());
            SaveServiceHelper.save(new DynamicObject[] {project});
        }
    }

    /**
     * Issues score tasks for the tender supplier rows given (rows of src_bidopensupplier of the
     * bill the view shows): one src_scoretask for each row, each index row of the bill's
     * configuration that applies to the row's package (an index row without package applies to
     * all) and each scorer of that index row. The configuration is that of the view's stage:
     * src_aptitudeconfig for src_aptitudeaudit, src_aptitudeconfig2 for src_aptitudeaudit2, else
     * src_bidopen_config; the scope its callers give, "allopen", takes every index row. The stored
     * supplier rows are then marked pushed (isaptpush, isaptpush2 or isbidpush). A task's business
     * type (basetype) is that of its pusher: 4 for src_aptitudeaudit, 7 for src_aptitudeaudit2, else
     * its index type's. No rows given:
     * all of the bill's rows not yet pushed.
     */
    public static void pushScoreTask(IFormView view, String scope, List<DynamicObject> rows) {
        // The view's entity id picks three things at once: config, pushed flag and basetype. A new
        // stage must be added to all three chains; otherwise it falls back to src_bidopen_config,
        // isbidpush and the index type's own basetype.
        String stage = view.getEntityId();
        String config = "src_aptitudeaudit".equals(stage) ? "src_aptitudeconfig"
                : "src_aptitudeaudit2".equals(stage) ? "src_aptitudeconfig2" : "src_bidopen_config";
        String pushedField = "src_aptitudeaudit".equals(stage) ? "isaptpush"
                : "src_aptitudeaudit2".equals(stage) ? "isaptpush2" : "isbidpush";
        String baseType = "src_aptitudeaudit".equals(stage) ? "4" : "src_aptitudeaudit2".equals(stage) ? "7" : null;
        long billId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
        // configObj is null when the bill has no such component. Then no tasks are made, but the
        // rows are still marked pushed below.
        DynamicObject configObj = TemplateUtil.getComponentData(billId, config);
        // A non-empty list is used as given, even if some of its rows were pushed before. Rows
        // loaded here carry only id, supplier and package.
        List<DynamicObject> pushRows = rows.isEmpty() ? java.util.Arrays.asList(BusinessDataServiceHelper.load("src_bidopensupplier", "id,supplier,package",
                new QFilter("billid", "=", billId).and(pushedField, "!=", Boolean.TRUE).toArray())) : rows;
        // The bill id is loaded as a src_project; rePushScoreTask uses the same id to find tasks
        // by project.
        DynamicObject project = BusinessDataServiceHelper.loadSingle(billId, "src_project");
        List<DynamicObject> tasks = new ArrayList<>();
        List<DynamicObject> pushed = new ArrayList<>();
        for (DynamicObject row : pushRows) {
            for (DynamicObject index : configObj == null ? new DynamicObjectCollection() : configObj.getDynamicObjectCollection("entryentity")) {
                long packageId = index.getLong("package.id");
                // Example: an index row with package 0 applies to every supplier row, while one
                // with package 12 applies only to rows whose package is 12.
                if (packageId != 0L && packageId != row.getLong("package.id")) {
                    continue;
                }
                // One task is made per scorer: 2 supplier rows × 3 matching index rows × 2 scorers
                // give 12 tasks, all UNSCORED.
                for (DynamicObject scorer : index.getDynamicObjectCollection("scorer")) {
                    DynamicObject task = BusinessDataServiceHelper.newDynamicObject("src_scoretask");
                    task.set("project", project);
                    task.set("supplier", row.get("supplier"));
                    task.set("package", row.get("package"));
                    task.set("indextype", index.get("indextype"));
                    // The fixed basetypes 4 and 7 are the ones rePushScoreTask leaves out of its
                    // delete.
                    task.set("basetype", baseType == null ? index.getString("indextype.basetype") : baseType);
                    task.set("weight", index.get("weight"));
                    task.set("scorer", scorer.get("fbasedataid"));
                    task.set("bizstatus", SrmScoreStatusEnum.UNSCORED.getValue());
                    tasks.add(task);
                }
            }
            // Each row is reloaded in full before it is flagged, because the queried rows hold
            // only three fields. A row that is no longer stored is skipped.
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(row.getPkValue(), "src_bidopensupplier");
            if (stored != null) {
                stored.set(pushedField, Boolean.TRUE);
                pushed.add(stored);
            }
        }
        // The pushed flags and the tasks are written by two separate save calls, the flags first.
        SaveServiceHelper.save(pushed.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
    }

    /**
     * 综合计算：项目各报价行（src_purlistf7，有供应商的）在同一采购清单内按综合得分（score）从高到低、
     * 得分相同按含税金额从低到高排名（rank 1 起），并保存
     */
    public static void synthCalculate(String entityId, long projectId) {
        // Only rows whose supplier id is above 0 are ranked; the project's other rows keep
        // whatever rank they had.
        DynamicObject[] quotes = BusinessDataServiceHelper.load("src_purlistf7", "id,purlist,supplier,score,taxamount,rank",
                new QFilter("project", "=", projectId).and("supplier", ">", 0L).toArray());
        Map<Long, List<DynamicObject>> byPurlist = new LinkedHashMap<>();
        for (DynamicObject quote : quotes) {
            // The LinkedHashMap keeps purlists in load order. That order affects only the loop,
            // not the ranks.
            byPurlist.computeIfAbsent(quote.getLong("purlist.id"), k -> new ArrayList<>()).add(quote);
        }
        for (List<DynamicObject> rows : byPurlist.values()) {
            // Example: scores 90, 85 and 90 with tax amounts 1000, 800 and 900 rank as 90/900
            // first, 90/1000 second and 85/800 third.
            rows.sort(Comparator.comparing((DynamicObject row) -> row.getBigDecimal("score")).reversed()
                    .thenComparing(row -> row.getBigDecimal("taxamount")));
            for (int i = 0; i < rows.size(); i++) {
                // Ranks run from 1 to n within each purlist with no ties. Rows with equal score
                // and amount keep their load order, because List.sort is stable, and still get
                // consecutive ranks.
                rows.get(i).set("rank", i + 1);
            }
        }
        // All loaded quotes are saved in one call; a purlist with a single row gets rank 1.
        SaveServiceHelper.save(quotes);
    }

    /**
     * 开标供应商范围：已投标的供应商（istender）；aptitudePassed 时去掉资格审查不通过的（isaptitude 为 "0"）
     */
    public static void addSupplierOpenFilter(QFilter filter, boolean aptitudePassed) {
        // The conditions are added to the caller's filter in place, and nothing is returned.
        filter.and("istender", "=", Boolean.TRUE);
        if (aptitudePassed) {
            // This keeps every isaptitude value except "0".
            filter.and("isaptitude", "!=", "0");
        }
    }

    /**
     * 保存供应商开标组件（src_supplier_open）的分录：单据的每条开标供应商记录（src_bidopensupplier，
     * 按供应商和标段对应）取分录行的排名与其它同名字段；组件未打开时不处理
     */
    public static void saveSupOpenData(IFormView billView) {
        // Only the open component view holds the edited rows, so without it there is nothing to
        // copy.
        IFormView compView = kd.scm.src.common.util.SrcComponentUtil.getComponentView(billView, "src_supplier_open");
        if (compView == null) {
            return;
        }
        long billId = SrmCommonUtil.getPkValue(billView.getModel().getDataEntity());
        // Every selectable field is loaded, so that any field of the entry row with the same name
        // can be set.
        DynamicObject[] stored = BusinessDataServiceHelper.load("src_bidopensupplier", DynamicObjectUtil.getSelectfields("src_bidopensupplier", false),
                new QFilter("billid", "=", billId).toArray());
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject row : compView.getModel().getEntryEntity("entryentity")) {
            for (DynamicObject obj : stored) {
                // A stored record matches a row only when both its supplier and its package are
                // equal. Entry rows with no stored record are ignored.
                if (obj.getLong("supplier.id") == row.getLong("supplier.id") && obj.getLong("package.id") == row.getLong("package.id")) {
                    // Every property of the entry row is copied except id and seq, which identify
                    // the entry row itself. The stored entity must have a field of each copied
                    // name.
                    for (String field : row.getDataEntityType().getProperties().keySet()) {
                        if (!"id".equals(field) && !"seq".equals(field)) {
                            obj.set(field, row.get(field));
                        }
                    }
                    changed.add(obj);
                }
            }
        }
        SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
    }

    /** 开标页面打开时：按各标段的开标情况显示开标按钮 */
    public static void initBidOpenPage(IFormView view) {
        // Each open button is checked on its own against the bill's package records.
        setOpenButtonVisible(view, "bar_allopen");
        setOpenButtonVisible(view, "bar_tecopen");
        setOpenButtonVisible(view, "bar_bizopen");
        setAptOpenButtonVisible(view);
    }

    /**
     * 开标按钮是否显示：单据尚有标段未以该方式开标（src_bidopenpackage，技术标 istecopen、商务标 isbizopen，全部开标两者）时显示
     */
    public static void setOpenButtonVisible(IFormView view, String barKey) {
        // The bar key without its bar_ prefix is the open key. For example, bar_allopen becomes
        // allopen, which checks istecopen and isbizopen, while bar_tecopen checks istecopen only.
        view.setVisible(hasUnopenedPackage(view, openFields(barKey.replaceFirst("^bar_", ""))), barKey);
    }

    /** 资格开标按钮：尚有标段未资格开标（isaptopen）时显示 */
    public static void setAptOpenButtonVisible(IFormView view) {
        setOpenButtonVisible(view, "bar_aptopen");
    }

    /** 开标方式（aptopen 资格开标、tecopen 技术标、bizopen 商务标，其余为全部开标）记为已开标的字段 */
    private static String[] openFields(String openKey) {
        // Any key not listed here, including allopen, means both technical and business opening.
        return "aptopen".equals(openKey) ? new String[] {"isaptopen"} : "tecopen".equals(openKey) ? new String[] {"istecopen"}
                : "bizopen".equals(openKey) ? new String[] {"isbizopen"} : new String[] {"istecopen", "isbizopen"};
    }

    /**
     * True when some package row in the form's entry has no record with all the given flags set to
     * "1". An empty entry also gives true, so the buttons show. Example: with istecopen and
     * isbizopen asked, a record with istecopen "1" and isbizopen "0" is not open, so the result is
     * true.
     */
    private static boolean hasUnopenedPackage(IFormView view, String... openFields) {
        long billId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
        kd.bos.dataentity.entity.DynamicObjectCollection packages = view.getModel().getEntryEntity("entryentity");
        DynamicObject[] opened = BusinessDataServiceHelper.load("src_bidopenpackage", "package,isaptopen,istecopen,isbizopen",
                new QFilter("billid", "=", billId).toArray());
        for (DynamicObject row : packages) {
            boolean open = false;
            for (DynamicObject record : opened) {
                // When several records share a package, the last one decides.
                if (record.getLong("package.id") == row.getLong("package.id")) {
                    open = java.util.Arrays.stream(openFields).allMatch(field -> "1".equals(record.getString(field)));
                }
            }
            if (!open) {
                return true;
            }
        }
        // Reached only when every package row is open, so the result is false unless the entry has
        // no rows.
        return packages.isEmpty();
    }

    /**
     * 开标：本次开标的标段（对象池中"单据_实体_packageid"下的标段）记为已开标（资格开标 isaptopen，技术标 istecopen，
     * 商务标 isbizopen，全部开标两者），没有开标记录的标段新建记录
     */
    @SuppressWarnings("unchecked")
    public static void bidOpenHandle(IFormView view, String operateKey) {
        long billId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
        // The key ties the set to this bill and this form, so another form of the same bill reads
        // a different set.
        String key = billId + "_" + view.getEntityId() + "_packageid";
        java.util.Set<Long> packageIds = (java.util.Set<Long>) kd.scm.pds.common.entity.PdsObjectPools.getInstance(key);
        // Without pooled packages no record is written and no success message is shown.
        if (packageIds == null || packageIds.isEmpty()) {
            return;
        }
        // The operation key goes straight to openFields: aptopen, tecopen and bizopen each set one
        // flag, and any other key sets both technical and business.
        String[] fields = openFields(operateKey);
        List<DynamicObject> records = new ArrayList<>();
        for (Long packageId : packageIds) {
            // One query is run per package. A package opened again keeps its existing record and
            // only gains flags.
            DynamicObject record = BusinessDataServiceHelper.loadSingle("src_bidopenpackage", "id,billid,package,isaptopen,istecopen,isbizopen",
                    new QFilter("billid", "=", billId).and("package", "=", packageId).toArray());
            if (record == null) {
                record = BusinessDataServiceHelper.newDynamicObject("src_bidopenpackage");
                record.set("billid", billId);
                // A new record's package is loaded from src_packagef7 by the pooled id.
                record.set("package", BusinessDataServiceHelper.loadSingle(packageId, "src_packagef7"));
            }
            for (String field : fields) {
                // The flags are the string "1", which is what hasUnopenedPackage checks; this
                // method only sets them and never clears them.
                record.set(field, "1");
            }
            records.add(record);
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        view.showSuccessNotification(kd.bos.dataentity.resource.ResManager.loadKDString("开标成功。", "SrcBidOpenFacade_0", "scm-src-common"));
    }

    /** 重新下达评分任务：删除开标下达的未评分任务（资格审查的 4、7 除外）后为单据的全部投标供应商重新下达 */
    public static void rePushScoreTask(IFormView view) {
        long billId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
        // Only the project's UNSCORED tasks outside basetypes 4 and 7 are deleted; scored tasks
        // are kept.
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete("src_scoretask", new QFilter("project", "=", billId)
                .and("bizstatus", "=", kd.scm.common.enums.SrmScoreStatusEnum.UNSCORED.getValue())
                .and("basetype", "not in", new String[] {"4", "7"}).toArray());
        // All supplier rows are passed explicitly, so rows pushed before are included. The view's
        // entity still picks the config and the pushed flag.
        pushScoreTask(view, "allopen", java.util.Arrays.asList(BusinessDataServiceHelper.load("src_bidopensupplier", "id,supplier,package",
                new QFilter("billid", "=", billId).toArray())));
    }

    /** 确认开标结果：单据的开标状态记为已开标（C）并保存 */
    public static void confirmHandle(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        bill.set("openstatus", "C");
        SaveServiceHelper.save(new DynamicObject[] {bill});
        // The refresh makes the form show the saved status C.
        view.invokeOperation("refresh");
    }
}
