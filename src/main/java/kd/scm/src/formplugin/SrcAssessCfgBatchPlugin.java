/*
 * Edits assessment configuration rows in "entryentity" in a dialog. The project, score type, score
 * method and weight ratios arrive as custom parameters and are copied into header fields when data
 * is bound. The package field of the last row is filled with all of the project's packages, and
 * each later row copies the package of the row before it. Choosing an index type clears the row's
 * scheme, then fills the scheme and weight based on the parent view's entity. The F7 lists for
 * index type, package, scheme and scorer are filtered from the header values and the parent views.
 * Saving hands the rows back to the parent.
 */
package kd.scm.src.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.expertfilter.expertfilter.ExpertFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcUsualUserUtils;

/**
 * Registers itself in registerListener as the F7 listener for its own controls, so beforeF7Select
 * sees every lookup from those fields.
 */
public class SrcAssessCfgBatchPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void beforeBindData(EventObject evt) {
        // 初始化
        super.beforeBindData(evt);

        // Map.get returns null for any key the caller did not pass, so that header field is set to
        // null.
        Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();

        this.getModel().setValue("project", paraMap.get("project"));
        this.getModel().setValue("scoretype", paraMap.get("scoretype"));
        this.getModel().setValue("scoremethod", paraMap.get("scoremethod"));
        this.getModel().setValue("isbyproject", paraMap.get("isbyproject"));
        this.getModel().setValue("ratio_tec", paraMap.get("ratio_tec"));
        this.getModel().setValue("ratio_biz", paraMap.get("ratio_biz"));
        this.getModel().setValue("ratio_oth", paraMap.get("ratio_oth"));
        this.getModel().setValue("ratio_syn", paraMap.get("ratio_syn"));
        this.getModel().setValue("ratio_apt", paraMap.get("ratio_apt"));
        this.getModel().setValue("ratio_apt2", paraMap.get("ratio_apt2"));
        
        // Must run after "project" is set above, because setPackageDefaultValue reads project.id
        // and does nothing while it is 0.
        this.setPackageDefaultValue();
    }

    /* 
     * 增行事件. 准备每次获得增加的那行.
     */
    public void afterAddRow(AfterAddRowEventArgs e) {
        int count = this.getModel().getEntryRowCount("entryentity");
        // A count below 2 means this is the only row, so it gets all of the project's packages.
        if (count < 2) {
            this.setPackageDefaultValue();
        } else if (e.getInsertRow() > 0) {
            this.getModel().setValue("package", this.getModel().getValue("package", e.getInsertRow() - 1), e.getInsertRow());
        }
    }

    /* 
     * 注册事件.
     */
    @Override
    public void registerListener(EventObject e) {
        // 注册界面控件监听
        super.registerListener(e);
        // 分包
        BasedataEdit pkgEdit = this.getControl("package");
        // The package and indextype controls are used without a null check; scheme and scorer are
        // optional on the form and are checked.
        pkgEdit.addBeforeF7SelectListener(this);
        // 指标类型
        BasedataEdit fieldEdit = this.getView().getControl("indextype");
        fieldEdit.addBeforeF7SelectListener(this);
        // 评分方案
        BasedataEdit scheme = this.getView().getControl("scheme");
        if (scheme != null) {
            scheme.addBeforeF7SelectListener(this);
        }
        
        //评委
        BasedataEdit scorer = this.getView().getControl("scorer");
        if (scorer != null) {
            scorer.addBeforeF7SelectListener(this);
        }

    }

    /* 
     * 按钮事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opkey = ((AbstractOperate) evt.getSource()).getOperateKey();

        switch(opkey) {
        case "save":
            DynamicObjectCollection bidDocRows = this.getModel().getEntryEntity("entryentity");
            // With no rows, save goes ahead but nothing is handed to the parent.
            if (bidDocRows == null || bidDocRows.size() == 0) {
                return;
            }
            // Sends the entry rows to the parent view, which receives them when this dialog
            // closes.
            this.getView().returnDataToParent(bidDocRows);
            break;
        case "usualuser":
            // Looks up a bill id for src_bidopen_config; only a positive id opens the
            // src_usualuser bill for editing in a modal window.
            long billId = SrcUsualUserUtils.getBillId("src_bidopen_config");
            if (billId > 0) {// 打开单据，把页面的修改带入进去
                OpenFormUtils.openBillPage(this.getView(), "src_usualuser", billId, BillOperationStatus.EDIT, ShowType.Modal, null, null);
            }
            // Cancelled whether or not a bill was opened, so "usualuser" only opens the page and
            // never runs as a normal operation.
            evt.setCancel(true);

            break;
            
        // 进入评委、评分方案分配页面
        case "projectscorer":
            // Opens the scorer and scheme assignment page modally; the operation itself is not
            // cancelled.
            OpenFormUtils.openDynamicPage(this.getView(), "src_projectscorer", ShowType.Modal, null, null);
            break;
        default:
            break;
        }
    }

    /**
     * Description: 取项目下所有包件作为表体最后一行的默认值
     */
    private void setPackageDefaultValue() {
        // 永远取最后一行
        int count = this.getModel().getEntryRowCount("entryentity");
        // With no rows, no row can receive the default.
        if (count == 0) {
            return;
        }

        long projectId = this.getModel().getDataEntity().getLong("project.id");// 取项目单头值
        // A project id of 0 means no project is set, so no package query is run.
        if (0L == projectId) {
            return;
        }

        QFilter qFilter = new QFilter("project", "=", projectId);

        // Reads the package ids of the current project from src_packagef7, sorted by packagename.
        DynamicObjectCollection rows = QueryServiceHelper.query("src_packagef7", "id", new QFilter[] {qFilter}, "packagename");

        List<Long> packageList = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        // Writes every id into the multi-value package field of the last row: with 3 rows, row 2
        // receives them.
        this.getModel().setValue("package", packageList.toArray(new Object[packageList.size()]), count - 1);
    }

    /* 
     * 属性值变化.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        IDataModel model = this.getModel();
        String key = e.getProperty().getName();

        switch(key) {
        case "indextype":
            // Uses the row of the first change only, so one row is handled per event.
            int index = e.getChangeSet()[0].getRowIndex();
            DynamicObject row = model.getEntryRowEntity("entryentity", index);

            DynamicObject indexTypeObj = row.getDynamicObject("indextype");
            // The scheme is cleared on every index type change, so a scheme chosen for the old
            // type never stays on the row.
            model.setValue("scheme", null, index);
            // A cleared index type also clears the weight and stops, so no new scheme or weight is
            // looked up.
            if (indexTypeObj == null) {
                model.setValue("weight", null, index);

                return;
            }
            
            IFormView parentView = this.getView().getParentView();
            // Without a parent view there is no entity id to select by, so the row keeps only the
            // cleared scheme.
            if (Objects.isNull(parentView)) {
                return;
            }
            // Under src_bidopen_config, picks a scheme from the index type, score type and score
            // method. The weight then comes from the header ratio for the index type's basetype: 1
            // uses ratio_tec, 2 ratio_biz, 3 ratio_oth, 6 ratio_syn, 4 ratio_apt, 7 ratio_apt2.
            // Any other basetype leaves the weight unchanged.
            if (Objects.equals(parentView.getEntityId(), "src_bidopen_config")) {
                // 设置评分方案
                Map<String, Object> paramMap = new HashMap<String, Object>(2);
                paramMap.put("indextypeid", SrmCommonUtil.getPkValue(indexTypeObj));
                paramMap.put("scoretype", model.getDataEntity().getString("scoretype"));
                paramMap.put("scoremethod", model.getDataEntity().getString("scoremethod"));
                SchemeFilterUtils.autoSetScheme(parentView, index, paramMap, model);
                String baseType = indexTypeObj.getString("basetype");
                switch(baseType) {
                // 技术标
                case "1":
                    model.setValue("weight", model.getValue("ratio_tec"), index);
                    break;
                // 商务标
                case "2":
                    model.setValue("weight", model.getValue("ratio_biz"), index);
                    break;
                // 额外标
                case "3":
                    model.setValue("weight", model.getValue("ratio_oth"), index);
                    break;
                case "6":
                    model.setValue("weight", model.getValue("ratio_syn"), index);
                    break;
                case "4":
                    model.setValue("weight", model.getValue("ratio_apt"), index);
                break;
                case "7":
                    model.setValue("weight", model.getValue("ratio_apt2"), index);
                break;
                default:
                    break;
                }
            }
            
            // Under the two aptitude configuration parents, a different autoSetScheme overload is
            // used, and only basetypes 4 and 7 get a fixed weight of 100.
            if(Objects.equals(parentView.getEntityId(), "src_aptitudeconfig")||Objects.equals(parentView.getEntityId(), "src_aptitudeconfig2")) {
                // 设置评分方案
                SchemeFilterUtils.autoSetScheme(parentView, model, index);
                String baseType = indexTypeObj.getString("basetype");
                switch(baseType) {
                // 资审因素,设置默认100权重
                case "4":
                case "7":
                    this.getModel().setValue("weight", 100, index);
                    break;
                default:
                    break;
                }
            }

            break;
        case "scoretype":
            // Passes "1" as the default value when converting the new score type to a string.
            String scoreType = PdsCommonUtils.object2String(e.getChangeSet()[0].getNewValue(), "1");
            Map<String, Object> paramMap2 = new HashMap<String, Object>(2);
            paramMap2.put("scoretype", scoreType);
            // 根据评分大类重设评分方案字段
            DynamicObjectCollection rows = model.getEntryEntity("entryentity");
            // Every row's scheme is recomputed for the new score type. The shared map has its
            // indextypeid replaced on each pass, and the scheme is cleared when getFirstSchemeId
            // returns 0.
            for (int i = 0; i < rows.size(); i++) {
                // 设置评分方案
                paramMap2.put("indextypeid", SrmCommonUtil.getPkValue(rows.get(i).getDynamicObject("indextype")));
                // Always looks up schemes for src_bidopen_config, whatever the parent view is.
                long schemeId2 = SchemeFilterUtils.getFirstSchemeId(this.getModel().getDataEntity().getDynamicObject("project"),
                    "src_bidopen_config", paramMap2);
                if (schemeId2 == 0) {
                    model.setValue("scheme", null, i);
                } else {
                    model.setValue("scheme", schemeId2, i);
                }
            }
            break;
        //上传文件设置值
        case "bidattach":
            // Sets the attachment's file name on the currently selected entry row.
            AttachmentUtils.setAttachFileName(this.getView(), model.getEntryCurrentRowIndex("entryentity"));

            break;
        default:
            break;
        }

    }

    /* 
     * F7选择
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        IDataModel model = this.getModel();

        String key = evt.getProperty().getName();
        switch(key) {
        case "indextype":
            // Collects the basetypes the index type list may show, based on the header ratios.
            List<String> indexTypes = new ArrayList<String>(4);
            // 技术标，商务标，额外标是否设置了预计大于0的分值
            if (SrcBidAssessUtils.isFinalValue(getModel()) || model.getDataEntity().getBigDecimal("ratio_tec").compareTo(BigDecimal.ZERO) > 0) {
                indexTypes.add("1");
            }
            if (SrcBidAssessUtils.isFinalValue(getModel()) || model.getDataEntity().getBigDecimal("ratio_biz").compareTo(BigDecimal.ZERO) > 0) {
                indexTypes.add("2");
            }
            if (SrcBidAssessUtils.isFinalValue(getModel()) || model.getDataEntity().getBigDecimal("ratio_oth").compareTo(BigDecimal.ZERO) > 0) {
                indexTypes.add("3");
            }
            if (model.getDataEntity().getBigDecimal("ratio_syn").compareTo(BigDecimal.ZERO) > 0) {
                indexTypes.add("6");
            }
            
            if (model.getDataEntity().getBigDecimal("ratio_apt").compareTo(BigDecimal.ZERO) > 0) {
                indexTypes.add("4");
            }
            
            if (model.getDataEntity().getBigDecimal("ratio_apt2").compareTo(BigDecimal.ZERO) > 0) {
                indexTypes.add("7");
            }
            ListShowParameter formShowParameter = (ListShowParameter)evt.getFormShowParameter();
            // Adds a filter to the list's existing QFilters, so only index types whose basetype is
            // in the list are shown.
            formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("basetype", "in", indexTypes));
            break;
        case "package":
            // 只能分包单头的分包
            String objectName = evt.getProperty().getName();
            // The package list is limited to the current header project. setFilter is used here,
            // whereas the index type case adds its filter to the QFilters.
            long projectId = this.getModel().getDataEntity().getLong("project.id");
            if (StringUtils.equals(objectName, "package")) {
                ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
                QFilter qFilter = new QFilter("project", "=", projectId);
                showParameter.getListFilterParameter().setFilter(qFilter);

            }
            break;
        case "scheme":
            // Both the parent and the grandparent view are needed; if either is missing, the
            // scheme list is left unfiltered.
            IFormView parentView = this.getView().getParentView();

            if (null == parentView) {
                return;
            }
            DynamicObject row = model.getEntryRowEntity("entryentity", evt.getRow());
            // indextypeid and scoretype are put into the map this form got from getCustomParams,
            // not into a new map.
            Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
            paramMap.put("indextypeid", SrmCommonUtil.getPkValue(row.getDynamicObject("indextype")));
            paramMap.put("scoretype", this.getModel().getDataEntity().getString("scoretype"));

            IFormView pparentView = parentView.getParentView();
            if (null == pparentView) {
                return;
            }
            // The bill data passed to the scheme filter comes from the grandparent view, while the
            // parent view supplies the entity id.
            DynamicObject billObj = pparentView.getModel().getDataEntity();

            SchemeFilterUtils.setSchemeF7Filter(evt, billObj, parentView.getEntityId(), paramMap);
            break;
        case "scorer"://评委
            // When no expert type is returned, the scorer list gets no filter.
            String expertType = ExpertFilterUtils.inviteExpertType();
            if (null != expertType) {
                Map<String, Object> scorerParamMap = new HashMap<String, Object>(1);
                //维护的专家都是必录入。
                scorerParamMap.put("ismustinput", true);
                // The filter name is built from the expert type, as "src_expertevaluate_" + type +
                // "_filter". It is applied to the parent view's data with every maintained expert
                // marked as required input.
                ExpertFilterUtils.setExpertF7Filter(evt, this.getView().getParentView().getModel().getDataEntity(), "src_expertevaluate_" + expertType + '_' + "filter", scorerParamMap);
            }
            break;
        default:
            break;
        }
    }
}
