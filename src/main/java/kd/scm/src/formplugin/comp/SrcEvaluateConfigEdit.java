/*
 * Configures evaluation-index rows for a project opened as this page's parent, reading score type
 * and project id from the parent's data entity throughout. On binding it caches the parent view,
 * guarantees one entry row with status "A" and fills a default index type. Changing a row's index
 * type re-derives that row's scheme and weight, and the indextype, scheme and scorer pickers get
 * filters built from the parent bill. Save and submit first strip rows without an index type; a
 * successful save then creates scorer tasks and records the scorers as usual users.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.expertfilter.expertfilter.ExpertFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.mytask.SrcMyTaskContext;
import kd.scm.pds.common.mytask.SrcMyTaskFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcUsualUserUtils;

/**
 * 供应商评价指标配置插件
 */
public class SrcEvaluateConfigEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void beforeBindData(EventObject e) {
        // 缓存父页面
        super.beforeBindData(e);
        // Every parent-dependent handler below reads getParentView() again, so nothing is cached
        // when the page has no parent.
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }

        // Keyed by this form's entity id and page id, so each open page stores its own parent
        // view.
        SrcAppCache.put(getView().getEntityId(), getView().getPageId(), parentView);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        // An empty entry gets exactly one new row, so that new row is index 0 and its status "A"
        // keeps it deletable under beforeDeleteRow.
        if (rows.size() == 0) {
            // 新增一行
            getModel().getEntryEntity("entryentity").addNew();
            getModel().setValue("entrystatus", "A", 0);
            getView().updateView("entryentity");
        }

        // When no index type is set, row 0 gets the id of the src_indexclass basedata numbered
        // SYS008.
        if(null == getModel().getValue("indextype")){
            getModel().setValue("indextype", PdsCommonUtils.getBasedataIdByNumber("src_indexclass", "SYS008"), 0);
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs evt) {
        super.beforeDeleteRow(evt);
        if (StringUtils.equals("entryentity", evt.getEntryProp().getName())) {
            // The first selected row whose status is not "A" (a null status reads as "") cancels
            // the whole deletion, so no rows are removed even if other selected rows qualify.
            for (int index : evt.getRowIndexs()) {
                String entrystatus = PdsCommonUtils.object2String(
                        getModel().getValue("entrystatus", index), "");
                if (!"A".equals(entrystatus)) {
                    this.getView().showMessage(ResManager.loadKDString("只有未下达的分录才能被删除。", "SrcEvaluateConfigEdit_0",
                            "scm-src-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Each control is null-checked because it may be absent from the layout; this plugin
        // handles all three picker events itself in beforeF7Select.
        BasedataEdit indexType = this.getView().getControl("indextype");
        if (indexType != null) {
            indexType.addBeforeF7SelectListener(this);
        }

        BasedataEdit scheme = this.getView().getControl("scheme");
        if (scheme != null) {
            scheme.addBeforeF7SelectListener(this);
        }

        BasedataEdit scorer = this.getView().getControl("scorer");
        if (scorer != null) {
            scorer.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // With an invalid parent bill type the change is dropped entirely, including the
        // base-class handling.
        if (!PdsCommonUtils.isValidBillType(getView().getParentView())) {
            return;
        }
        super.propertyChanged(e);

        String key = e.getProperty().getName();

        switch (key) {
            case "indextype":
                // Only the first change in the set decides which row is updated.
                int index = e.getChangeSet()[0].getRowIndex();
                IDataModel model = getModel();
                DynamicObject row = model.getEntryRowEntity("entryentity", index);
                DynamicObject indexTypeObj = row.getDynamicObject("indextype");

                // The scheme is cleared before anything else so it never stays tied to the
                // previous index type; clearing the index type also clears the weight and leaves
                // the scheme empty.
                model.setValue("scheme", null, index);

                if (null == indexTypeObj) {
                    model.setValue("weight", null, index);
                    break;
                }

                String scoreType = getView().getParentView().getModel().getDataEntity()
                        .getString("scoretype");

                // These are the same two parameters beforeF7Select passes for the scheme picker,
                // so the default scheme is drawn from the same filtered set the user could pick
                // from.
                Map<String, Object> paramMap = new HashMap<>(2);
                paramMap.put("scoretype", scoreType);
                paramMap.put("schemetype", "4");

                long schemeId = SchemeFilterUtils.getFirstSchemeId(
                        getView().getParentView().getModel().getDataEntity(),
                        getView().getEntityId(),
                        paramMap);
                // An id of 0 means no matching scheme was found, and the field is set to null
                // rather than to id 0.
                if (schemeId == 0) {
                    model.setValue("scheme", null, index);
                } else {
                    model.setValue("scheme", schemeId, index);
                }

                // 系统指标，权重为100
                String baseType = indexTypeObj.getString("basetype");

                // Only basetype "8" forces the weight to 100; any other base type leaves the row's
                // current weight unchanged.
                switch (baseType) {
                    case "8": // 系统指标
                        getModel().setValue("weight", 100, index);
                        break;
                }

                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        if (!PdsCommonUtils.isValidBillType(getView().getParentView())) {
            return;
        }

        String key = evt.getProperty().getName();

        switch (key) {
            case "indextype": {
                String sourceMethod = evt.getSourceMethod();
                // Values resolved by number through setItemByNumber skip the basetype filter; only
                // interactive picks are restricted.
                if (Objects.equals(sourceMethod, "setItemByNumber")) {
                    return;
                }

                List<String> indexTypes = new ArrayList<>(1);
                indexTypes.add("8"); // 系统指标

                // The list is limited to basetype "8", the one type that propertyChanged fixes at
                // weight 100.
                ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
                formShowParameter.getListFilterParameter().getQFilters()
                        .add(new QFilter("basetype", "in", indexTypes));
                break;
            }
            case "scorer": {
                // With no expert type the scorer picker is left unfiltered; otherwise the filter
                // entity is named from the type, e.g. type "x" gives src_expertevaluate_x_filter,
                // and scorer input is marked mandatory.
                String expertType = ExpertFilterUtils.inviteExpertType();
                if (null != expertType) {
                    Map<String, Object> paramMap = new HashMap<>(1);
                    paramMap.put("ismustinput", true);

                    ExpertFilterUtils.setExpertF7Filter(evt, getView().getParentView().getModel().getDataEntity(),
                            "src_expertevaluate_" + expertType + '_' + "filter", paramMap);
                }
                break;
            }
            case "scheme": {
                String scoreType = getView().getParentView().getModel().getDataEntity()
                        .getString("scoretype");

                Map<String, Object> paramMap = new HashMap<>(1);
                paramMap.put("scoretype", scoreType);
                paramMap.put("schemetype", "4");

                SchemeFilterUtils.setSchemeF7Filter(evt,
                        getView().getParentView().getModel().getDataEntity(),
                        getView().getEntityId(), paramMap);
                break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);

        String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();

        // "save" has no break and falls through, so save and submit both drop rows lacking an
        // index type before the operation runs.
        switch (operateKey) {
            case "save":
                // 保存时删除分录中未填指标的数据
            case "submit":
                deleteInvalidRows(getModel().getDataEntity(true));
                break;
            case "usualuser":
                // The usual-user bill opens only for a positive id, but the operation is cancelled
                // either way, so "usualuser" never runs as a normal operation.
                long billId = SrcUsualUserUtils.getBillId(getView().getEntityId());
                if (billId > 0) {
                    OpenFormUtils.openBillPage(this.getView(), "src_usualuser", billId, BillOperationStatus.EDIT,
                            ShowType.Modal, null, null);
                }

                evt.setCancel(true);
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String key = ((AbstractOperate) evt.getSource()).getOperateKey();

        switch (key) {
            case "save":
                // A null operation result counts as success; only an explicit failure skips task
                // creation and usual-scorer recording.
                if (evt.getOperationResult() != null && !evt.getOperationResult().isSuccess()) {
                    break;
                }
                this.createMyTaskByScorer();
                // 将当前分录的评分人记录到常用评分人中
                SrcUsualUserUtils.addToUsualScorer(getView());
                break;
        }
    }

    // 为评分人创建我的任务
    private void createMyTaskByScorer() {
        // The task context carries the current view, the parent project's primary key as project
        // id and the component key src_project_reference.
        SrcMyTaskContext context = new SrcMyTaskContext();
        context.setCurrView(getView());
        context.setProjectId(PdsCommonUtils.object2Long(
                getView().getParentView().getModel().getDataEntity().getPkValue()));
        context.setCompkey("src_project_reference");
        SrcMyTaskFacade.createMyTaskByScorer(context);
    }

    /**
     * Removing through the iterator avoids a concurrent modification while scanning; a row goes
     * when its index type is null or has id 0, e.g. three rows with the second unset leave two
     * rows.
     */
    private void deleteInvalidRows(DynamicObject billObj) {
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        if (rows == null || rows.size() == 0) {
            return;
        }

        Iterator<DynamicObject> ite = rows.iterator();
        while (ite.hasNext()) {
            DynamicObject obj = ite.next();
            if (obj.getDynamicObject("indextype") == null
                    || obj.getLong("indextype.id") == 0) {
                ite.remove();
            }
        }
    }

}
