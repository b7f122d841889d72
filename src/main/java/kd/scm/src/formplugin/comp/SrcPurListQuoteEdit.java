/*
 * Fills a purchase-list quote component with supplier quote rows and drives its toolbar. After
 * data binding it shows or hides the three query buttons, based on the parent template's
 * "isattachpurlist" flag, the user type and the parent entity id. Clicking a query button reloads
 * the grid through queryQuote → setCompData → setSubEntryGridData → setSubVal. Project ids come
 * from the parent view, SrcNegotiateUtil supplies quote rows keyed by entry id, those rows fill
 * "entryentity" in one batch, and each row's non-empty sub-entry collections then fill the
 * matching sub-entry grids. The other buttons open list pages filtered by the current project.
 */
package kd.scm.src.formplugin.comp;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.BizLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;
import kd.scm.src.common.util.SrcNegotiateUtil;
import kd.scm.src.common.util.SrcPurListUtil;

public class SrcPurListQuoteEdit extends AbstractBillPlugIn {

    private static Log log = LogFactory.getLog(SrcPurListQuoteEdit.class);

    @Override
    public void registerListener(EventObject e) {
        // Registers on "advcontoolbarap" so that itemClick receives its clicks; forms without that
        // toolbar skip registration.
        super.registerListener(e);
        Toolbar advToolBar = this.getControl("advcontoolbarap");
        if (null != advToolBar) {
            advToolBar.addItemClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs on every bind, so button visibility is reset each time the data is rebound.
        initBar();
    }

    /**
     * 显示状态与权限条件有关，供应商是显示。如果是附件（采购清单）则显示。
     */
    private void initBar() {
        IFormView view = this.getView();
        // When the list is not attached, all three buttons are hidden; only the attached case
        // looks at the user and the parent entity.
        if (this.isAttach()) {
            // A null user type takes the else branch and gets the non-supplier buttons
            // (latest-quote hidden, all-quote and analyse shown).
            String userType = RequestContext.get().getUserType();
            // 供应商类型是3
            if (null != userType && userType.contains("3")) {
                IFormView parentView = this.getView().getParentView();
                // With no parent view, the supplier case leaves visibility unchanged.
                if (null != parentView) {
                    String parentEntityKey = parentView.getEntityId();
                    if ("tnd_apply".equals(parentEntityKey)) {
                        view.setVisible(Boolean.FALSE, "querynewquote", "queryallquote", "queryanalyse");
                    } else {
                        view.setVisible(Boolean.TRUE, "querynewquote");
                        view.setVisible(Boolean.FALSE, "queryallquote", "queryanalyse");
                    }
                }
            } else {
                view.setVisible(Boolean.FALSE, "querynewquote");
                view.setVisible(Boolean.TRUE, "queryallquote", "queryanalyse");
            }
        } else {
            view.setVisible(Boolean.FALSE, "querynewquote", "queryallquote", "queryanalyse");
        }
    }

    /**
     * Yields false when there is no parent view, when the parent's "template" value is null or not
     * a DynamicObject, or when reading it throws (the exception is logged); otherwise it returns
     * the template's isattachpurlist flag.
     */
    private boolean isAttach() {
        boolean iaAttach = false;
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return iaAttach;
        }
        DynamicObject templateDy;
        try {
            Object template = parentView.getModel().getValue("template");
            if (null == template || !(template instanceof DynamicObject)) {
                return iaAttach;
            }
            templateDy = (DynamicObject) template;
        } catch (Exception exception) {
            BizLog.log(ResManager.loadKDString("父页面单据没有模板。", "SrcPurListQuoteEdit_0", "scm-src-formplugin",
                    new Object[0]));
            return iaAttach;
        }
        return templateDy.getBoolean("isattachpurlist");
    }

    /**
     * 工具栏事件触发
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        IFormView view = this.getView();
        switch (itemKey) {
            case "querynewquote"://查询最新报价
                // Each query click hides the clicked button and shows the other one;
                // queryQuote(false) loads only the latest quotes, and showSupResult(true) may
                // reveal the "result" control.
                view.setVisible(Boolean.FALSE, "querynewquote");
                view.setVisible(Boolean.TRUE, "queryallquote");
                showSupResult(true);
                this.queryQuote(false);
                break;
            case "queryallquote"://查询所有报价
                view.setVisible(Boolean.TRUE, "querynewquote");
                view.setVisible(Boolean.FALSE, "queryallquote");
                showSupResult(false);
                this.queryQuote(true);
                break;
            case "queryanalyse"://查看价格要素分析表
                // The three list-opening cases share this pattern: the project id from
                // "projectf7.id" builds a "project" filter, and the list opens in a new main tab
                // with SrcAnalyFacade's show parameters.
                long projectId = this.getModel().getDataEntity().getLong("projectf7.id");
                QFilter projectFilter = new QFilter("project", "=", projectId);
                OpenFormUtils.openListPage(this.getView(), "src_analysetool", ShowType.MainNewTabPage,
                        SrcAnalyFacade.getFormShowPara(projectId), projectFilter, null);
                break;
            // 查看函价分析
            case "quotetendency":
                projectId = this.getModel().getDataEntity().getLong("projectf7.id");
                projectFilter = new QFilter("project", "=", projectId);
                OpenFormUtils.openListPage(this.getView(), "src_quotetendency", ShowType.MainNewTabPage,
                        SrcAnalyFacade.getFormShowPara(projectId), projectFilter, null);
                break;
            case "changeanalyse":
                projectId = this.getModel().getDataEntity().getLong("projectf7.id");
                projectFilter = new QFilter("project", "=", projectId);
                // This case also restricts the list to rows whose isnew is true.
                projectFilter.and("isnew", "=", true);
                OpenFormUtils.openListPage(this.getView(), "src_decisionchgf7", ShowType.MainNewTabPage,
                        SrcAnalyFacade.getFormShowPara(projectId), projectFilter, null);
                break;

        }
    }

    // 仅当父页面为 tnd_project 且定标单状态为 C 时才切换结果按钮的显示
    private void showSupResult(boolean flag) {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        String entityId = parentView.getEntityId();
        if (!"tnd_project".equals(entityId)) {
            return;
        }

        // The parent's primary key is parsed to a long and used as the id when src_decision is
        // queried, so only a decision record with that same id counts.
        QFilter projectFilter = new QFilter("id", "=", Long.parseLong(parentView.getModel().getDataEntity().getPkValue().toString()));
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_decision", "billstatus", new QFilter[]{projectFilter});
        if (projectObj == null || !"C".equals(projectObj.getString("billstatus"))) {
            return;
        }

        // So the latest-quote view shows "result" and the all-quote view hides it, but only after
        // the status check above passes.
        if (flag) {
            this.getView().setVisible(Boolean.TRUE, "result");
        } else {
            this.getView().setVisible(Boolean.FALSE, "result");
        }
    }

    /**
     * 查询报价
     */
    private void queryQuote(boolean isQueryAll) {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        // Without a parent view nothing is loaded; the component's own entity id serves as the
        // component key for the data lookup.
        Object[] projectIds = SrcNegotiateUtil.getProjectIds(parentView);
        String compKey = this.getView().getEntityId();
        setCompData(compKey, projectIds, isQueryAll);
        // Clears the modified flag so that rows filled by the query are not treated as user edits.
        this.getModel().setDataChanged(false);
    }

    private void setCompData(String compKey, Object[] parentIds, boolean isQueryAll) {
        log.info("SrcPurListComptpEdit projectIds:" + Arrays.toString(parentIds));
        Map<String, DynamicObject> entryId_entryMap = SrcNegotiateUtil.getComponetDataMap(compKey, parentIds, this.getView(), isQueryAll);
        int rowSize = entryId_entryMap.size();
        log.info("entryId_entryMap size:" + rowSize);
        // An empty result returns before any deletion, so the grid keeps whatever rows it already
        // had.
        if (rowSize == 0) {
            return;
        }
        IFormView view = this.getView();
        if (null == view) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        // Existing rows are removed before the grid control is checked, so a missing grid leaves
        // the entry empty.
        model.deleteEntryData("entryentity");
        EntryGrid entryGrid = (EntryGrid) view.getControl("entryentity");
        if (null == entryGrid) {
            return;
        }
        // Only properties that appear as grid columns are copied into the value setter.
        List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
        TableValueSetter ts = new TableValueSetter();
        // i is the target row index and follows the map's iteration order; for example, three map
        // entries fill rows 0, 1 and 2. Sub-entries are later matched by "srcentryid", not by this
        // order.
        int i = 0;
        for (Map.Entry<String, DynamicObject> entryMap : entryId_entryMap.entrySet()) {
            SrcPurListUtil.setCompData(ts, entryMap, properties, i);
            i++;
        }
        log.info("loadDataSize:" + ts.getCount());
        // The batch insert runs in init mode, and updateView then refreshes the grid once.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", ts);
        model.endInit();
        view.updateView("entryentity");
        // ts.getCount() becomes the number of parent rows to walk for sub-entry data.
        setSubEntryGridData(entryId_entryMap, entryGrid, ts.getCount());
    }

    /**
     * 设置自定义分录的值
     * @param entryId_entryMap 供应商报价
     * @param entryGrid 父级分录
     * @param rowCount 分录行数量
     */
    public void setSubEntryGridData(Map<String, DynamicObject> entryId_entryMap, EntryGrid entryGrid, int rowCount) {
        // 获取自定义分录标识列表
        List<String> subEntryKeyList = entryGrid.getSubEntryGrids();
        // Collects property-copy errors from setSubVal so they are written in a single log line.
        StringBuilder logMsg = new StringBuilder();
        // 循环父级分录
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            // 通过 srcentryid 列关联供应商报价分录
            Object srcEntryId = this.getModel().getValue("srcentryid", rowIndex);
            DynamicObject rowObj = entryId_entryMap.get(String.valueOf(srcEntryId));
            // Each row is selected before its sub-entries are written, because setSubVal fills the
            // sub-entry grids through the model without passing a parent row index.
            entryGrid.selectRows(rowIndex);
            if (null != rowObj) {
                // 循环自定义分录标识列表
                for (String subEntryKey : subEntryKeyList) {
                    DynamicObjectCollection subEntryCols = rowObj.getDynamicObjectCollection(subEntryKey);
                    // 如果是供应商报价如果子分录没有值，不需要动态加载数据
                    if (subEntryCols.size() == 0) {
                        continue;
                    }
                    setSubVal(subEntryKey, subEntryCols, logMsg);
                }
            }
        }
        // Logs the collected errors, or a fixed marker when there were none.
        log.info(logMsg.length() == 0 ? "###set setSubEntryGridData" : logMsg.toString());
    }

    /**
     * 设置自定义分录值
     *
     * @param subEntryKey 自定义分录标识
     * @param subEntryCols 从供应商对应分录拿出来的值
     */
    private void setSubVal(String subEntryKey, DynamicObjectCollection subEntryCols, StringBuilder logMsg) {
        // Only sub-grid columns that also exist on the source row type are copied; the others are
        // skipped for that row.
        SubEntryGrid subEntryGrid = (SubEntryGrid) this.getControl(subEntryKey);
        List<String> subProperties = DynamicObjectUtil.getContainerProperties(subEntryGrid);
        TableValueSetter ts = new TableValueSetter();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing sub-entry rows are cleared first, so each call replaces the sub-entry contents
        // rather than appending to them.
        model.deleteEntryData(subEntryKey);
        for (int index = 0; index < subEntryCols.size(); index++) {
            DynamicObject subCol = subEntryCols.get(index);
            for (String pro : subProperties) {
                DynamicProperty property = subCol.getDynamicObjectType().getProperty(pro);
                if (null == property) {
                    continue;
                }
                try {
                    Object proVal = subCol.get(pro);
                    // Reference values are reduced to their primary key, so the setter holds ids;
                    // for example, two source rows with columns [a, b] fill a and b at indexes 0
                    // and 1.
                    if (proVal instanceof DynamicObject) {
                        ts.set(pro, ((DynamicObject) proVal).getPkValue(), index);
                    } else {
                        ts.set(pro, proVal, index);
                    }
                } catch (Exception e) {
                    // A failing property is logged and skipped, and the loop continues with the
                    // next column.
                    logMsg.append("###set property exception：").append(e.getMessage()).append('；');
                }
            }
        }
        model.beginInit();
        model.batchCreateNewEntryRow(subEntryKey, ts);
        model.endInit();
        this.getView().updateView(subEntryKey);
    }
}
