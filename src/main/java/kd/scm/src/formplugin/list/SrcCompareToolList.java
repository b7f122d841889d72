/*
 * Drives the price comparison tool list. Rows are limited to those with a project and a purchase
 * list and to what SrcAnalyFacade allows for the current user. Filter dropdowns are narrowed to
 * the sets of an analysis context, taken from the "analyse" show parameter or else from the page
 * cache. When neither holds one, a context is built from the "qfilter" parameter and stored there.
 * Column names and the ids of rows to highlight go to a tenant-wide distributed cache under
 * "fieldname" and "purlist". Cost-detail hyperlinks and the quotetendency operation go to shared
 * helpers.
 */
package kd.scm.src.formplugin.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCostDetailUtils;
import kd.scm.src.common.calc.analy.SrcAnalyContext;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;

/**
 * <pre>
 *  说明：比价工具列表插件
 * </pre>
 */
public class SrcCompareToolList extends AbstractListPlugin {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Every hyperlink click goes to the cost-detail helper; the field is not checked here.
        PdsCostDetailUtils.costDetailQuery(this.getView(), args);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {

        // Without an analysis context carrying a positive bill id, the filter defaults stay
        // unchanged.
        String projectId = getProjectId();
        if (null == projectId) {
            return;
        }

        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn column : filterColumnList) {
            // Only the first project.bidname column gets the default, since the loop stops there.
            if (column.getFieldName().equals("project.bidname")) {
                column.setDefaultValue(projectId);
                break;
            }
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        SrcAnalyContext context = null;
        // A context from the show parameter takes priority and is not written to the page cache.
        Object contextObj = getView().getFormShowParameter().getCustomParam("analyse");
        if (contextObj != null) {
            context = SerializationUtils.fromJsonString((String) contextObj, SrcAnalyContext.class);
        } else {
            if (getPageCache().get("analyse") != null) {
                context = SerializationUtils.fromJsonString(getPageCache().get("analyse"), SrcAnalyContext.class);
            }
            // Also reached when the cached string deserialises to null; the new context is stored
            // so later filter columns of the same page reuse it.
            if (context == null) {
                SrcAnalyContext analyContext = new SrcAnalyContext();
                Object qfilter = getView().getFormShowParameter().getCustomParam("qfilter");
                if (null != qfilter) {
                    analyContext.setQfilter(QFilter.fromSerializedString(qfilter.toString()));
                }
                // The qfilter, when present, is set on the context before initAnalyContext runs.
                SrcAnalyFacade.initAnalyContext(analyContext);

                context = analyContext;
                getPageCache().put("analyse", SerializationUtils.toJsonString(context));
            }
        }

        if (context == null) {
            return;
        }

        // Each known filter column is limited to the matching id set of the context; compkey is
        // matched on number instead of id.
        if ("project.bidname".equals(args.getFieldName())) {
            args.addCustomQFilter(new QFilter("id", "in", context.getProjectSet()));
        }
        if ("package.packagename".equals(args.getFieldName())) {
            args.addCustomQFilter(new QFilter("id", "in", context.getPackageSet()));
        }
        if ("category.name".equals(args.getFieldName())) {
            args.addCustomQFilter(new QFilter("id", "in", context.getCategorySet()));
        }
        if ("supplier.name".equals(args.getFieldName())) {
            args.addCustomQFilter(new QFilter("id", "in", context.getSupplierSet()));
        }
        if ("compkey.name".equals(args.getFieldName())) {
            args.addCustomQFilter(new QFilter("number", "in", context.getCompkeySet()));
        }
        super.filterColumnSetFilter(args);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        // Rows whose project or purchase list id is not above 0 are dropped, in addition to the
        // user-based filter from SrcAnalyFacade.
        QFilter filters = new QFilter("project.id", ">", 0L)
                .and("purlist.id", ">", 0L);
        qFilters.add(filters);
        qFilters.add(SrcAnalyFacade.getCompareToolFilterByUserId());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOpEvt) {
        super.beforeDoOperation(beforeDoOpEvt);
        AbstractOperate operate = (AbstractOperate) beforeDoOpEvt.getSource();
        String opKey = operate.getOperateKey();
        // The purchase-list selection is resolved before the switch, so it runs for every
        // operation, not only quotetendency.
        long billId = ListSelectUtils.selectOneFromPurlistF7(getView());
        switch (opKey) {
            case "quotetendency":
                //供应商报价趋势报表
                QFilter projectFilter = new QFilter("project", "=", billId);
                OpenFormUtils.openListPage(getView(), "src_quotetendency", ShowType.MainNewTabPage, SrcAnalyFacade.getFormShowPara(billId), projectFilter, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> columnList = args.getListColumns();
        // Dots in column keys become underscores, e.g. project.bidname becomes project_bidname.
        // The list goes to the shared tenant cache, not the page cache.
        List<String> fieldList = new ArrayList<>(columnList.size());
        for (int i = 0; i < columnList.size(); i++) {
            fieldList.add(columnList.get(i).toString().replace('.', '_'));
        }
        getCache().put("fieldname", SerializationUtils.toJsonString(fieldList));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Swaps in a provider that also works out the rows to highlight on each page load.
        args.setListDataProvider(new MyListDataProvider());
    }

    /**
     * Returns the fetched rows unchanged in content and order; it only records which of them to
     * highlight.
     */
    static class MyListDataProvider extends ListDataProvider {
        public DynamicObjectCollection getData(int startRow, int pageSize) {
            DynamicObjectCollection rows = super.getData(startRow, pageSize);
            if (rows.isEmpty()) {
                return rows;
            }
            // Entities without a purlist property get no highlighting, and the cached entry is
            // left as it was.
            if (!rows.get(0).getDataEntityType().getProperties().containsKey("purlist")) {
                return rows;
            }
            // Rows missing either id are left out of the grouping. The two stable sorts order the
            // list by project id, then by purchase-list id, both compared as strings, so "10"
            // comes before "9".
            List<DynamicObject> sList = rows.stream()
                    .filter(row -> null != row.getString("purlist.id"))
                    .filter(row -> null != row.getString("project.id"))
                    .sorted(Comparator.comparing(row -> row.getString("purlist.id")))
                    .sorted(Comparator.comparing(row -> row.getString("project.id")))
                    .collect(Collectors.toList());

            // The flag flips each time the project|purlist key changes, so the first group is
            // plain, the next is highlighted and so on. With keys A, A, B, C, C only the B row
            // goes into pkSet.
            boolean isSetColor = false;
            String preKey = null;
            Set<String> pkSet = new HashSet<>();

            for (DynamicObject row : sList) {
                String key = row.getString("project.id") + "|" + row.getString("purlist.id");
                if (preKey == null) {
                    preKey = key;
                }

                if (!StringUtils.equals(key, preKey)) {
                    isSetColor = !isSetColor;
                    preKey = key;
                }
                if (isSetColor) {
                    pkSet.add(String.valueOf(row.getPkValue()));
                }
            }
            //存储当前页需要着重显示的行
            SrcCompareToolList.getCache().put("purlist", SerializationUtils.toJsonString(pkSet));

            return rows;
        }

    }

    /**
     * The cache name joins the tenant id and "src", so the fixed "fieldname" and "purlist" keys
     * are shared by every user of the tenant.
     */
    public static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(RequestContext.get().getTenantId() + "_" + "src");
    }

    /**
     * Returns the context's bill id as a string only when it is positive; a missing parameter or
     * an id of 0 or less gives null.
     */
    private String getProjectId() {
        // 解析页面传入的分析参数

        Object contextObj = getView().getFormShowParameter().getCustomParam("analyse");
        if (contextObj != null) {
            SrcAnalyContext context = SerializationUtils.fromJsonString((String) contextObj, SrcAnalyContext.class);
            if (context.getBillId() > 0L) {
                return String.valueOf(context.getBillId());
            }
        }
        return null;
    }
}
