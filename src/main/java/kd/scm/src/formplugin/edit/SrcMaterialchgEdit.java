/*
 * Fills and tracks a material change detail entry that opens under a bid change bill. Before
 * binding, it copies the purchase-list rows of the parent bill's project into entryentity, unless
 * projectid shows they are already loaded. Edits to tracked entry fields set the row's ischanged
 * flag. The material F7 hides materials already listed for the project.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 物料变更明细插件
 */
public class SrcMaterialchgEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void beforeBindData(EventObject e) {
        createEntryEntity();
    }

    @Override
    public void initialize() {
        // Page cache flag telling the platform not to add entry rows automatically when row data
        // is set by number.
        this.getView().getPageCache().put("BOS.setRowDataByNumberAutoAddRow", "false");
    }
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // Only the first change in the change set is examined; a negative row index means a header
        // field changed.
        int index = evt.getChangeSet()[0].getRowIndex();
        //非分录行字段不处理
        if (index < 0) {
            return;
        }
        String fieldName = evt.getProperty().getName();
        // srcentryid and ischanged are skipped so that writing ischanged below does not loop back
        // into flagging logic.
        if ("srcentryid".equals(fieldName) || "ischanged".equals(fieldName)) {
            return;
        }

        Object newValue = evt.getChangeSet()[0].getNewValue();
        switch (fieldName) {
            case "materialnane":
                //名称不允许清空，恢复原值
                if (Objects.isNull(newValue) || StringUtils.isEmpty(newValue.toString())) {
                    Object oldValue = evt.getChangeSet()[0].getOldValue();
                    getModel().setValue("materialnane", oldValue, index);
                }
                getModel().setValue("ischanged", "1", index);
                break;
            case "material":
            case "materialmodel":
            case "description":
            case "category":
            case "purlistentry_fj":
            case "unit":
            case "qty":
                getModel().setValue("ischanged", "1", index);
                break;
        }
    }

    /**
     * 创建明细实体数据
     */
    private void createEntryEntity() {
        IFormView parentView = SrcBidChangeUtil.getParentView(getView());
        if (parentView == null) {
            return;
        }
        DynamicObject bidChangeObj = parentView.getModel().getDataEntity();
        long pProjectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        // A parent bill with no project (key 0) has nothing to load.
        if (pProjectId == 0L) {
            return;
        }
        long projectId = PdsCommonUtils.object2Long(getModel().getValue("projectid"));
        // projectid holds the project the entry was last filled from, e.g. parent 1001 and stored
        // 1001 means the rows are already present.
        if (pProjectId == projectId) {
            return;
        }
        //根据父窗口的项目，带出物料信息
        Set<String> excFields = new HashSet<>();
        excFields.add("isnew");
        excFields.add("supplier");
        excFields.add("billtype");
        QFilter qfilter = new QFilter("project", "=", pProjectId);
        // Rows qualify when the project matches, billtype is 1 or is 2 with isnew = 1, and
        // isbizitem = 0; isnew, supplier and billtype are not copied.
        qfilter.and(new QFilter("billtype", "=", "1").or(new QFilter("billtype", "=", "2").and("isnew", "=", "1")));
        qfilter.and("isbizitem", "=", "0");
        // The bulk fill runs between beginInit and endInit so that loading rows is not treated as
        // user edits.
        getModel().beginInit();
        PdsCommonUtils.createEntryEntity(getView(), "src_purlistf7", qfilter, excFields, "entryentity");
        getModel().endInit();
        getModel().setValue("projectid", pProjectId);
    }


    /**
     * 物料F7过滤
     *
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        //获取父单
        IFormView parentView = SrcBidChangeUtil.getParentView(getView());
        if (parentView == null) {
            return;
        }
        //判断父单单据类型有效性
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        String propertyName = evt.getProperty().getName();
        long projectId = SrmCommonUtil.getPkValue(getView().getParentView().getModel().getDataEntity().getDynamicObject("project"));

        switch (propertyName) {
            case "material":
                QFilter materialFilter = getMaterialFilter(projectId);
                evt.getCustomQFilters().add(materialFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit materialControl = this.getView().getControl("material");
        if (null != materialControl) {
            materialControl.addBeforeF7SelectListener(this);
        }
    }

    private QFilter getMaterialFilter(long projectId) {
        //排除项目中已有的物料
        QFilter qfilters = new QFilter("project", "=", projectId);
        // supplier = 0 keeps project rows not tied to a supplier; rows whose purlist id comes from
        // getPurilstEndIds are left out.
        qfilters.and("supplier", "=", 0L);
        Set<Long> purListEndIds = PdsPurlistUtils.getPurilstEndIds(projectId);
        qfilters.and("purlist.id", "not in", purListEndIds);

        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "material.id", qfilters.toArray());
        Set<Long> materialIdSet = rows.stream().map(e -> e.getLong("material.id")).collect(Collectors.toSet());

        // Excluding every material id found means the F7 offers only materials not already on the
        // project's remaining rows.
        return new QFilter("id", "not in", materialIdSet);
    }
}
