/*
 * Drives a purchase-list entry form that is embedded in a parent view, and its behaviour depends
 * on the parent's entity id. Lookups on category and bidmaterial are filtered only when the parent
 * is src_purlist. For bidmaterial, the filter excludes items already chosen in any of the parent
 * template's entries, which it reads from parent page-cache keys "prepurlistcache"+key. This form
 * rewrites its own key with setBidMaterial2PageCache before binding (src_purlist parent only),
 * after each bidmaterial pick and after each row deletion. Field edits fill dependent columns, and
 * under decision parents they may clear the parent's summed tax amount. On submit it stamps
 * srcbillno or validates rows.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.util.LowTimer;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcDecisionUtil;
import kd.scm.src.common.util.SrcPurListUtil;

public class SrcPurlistAssEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Starts null and is filled on first need from field mapper "SYS017". Its entries are compared
     * as "entryentity."+field key.
     */
    private List<String> reCalcFields = null;

    @Override
    public void registerListener(EventObject e) {
        // The material and category controls get only a before-lookup listener. bidmaterial also
        // needs the after-lookup listener so the parent cache is refreshed after each pick. Each
        // control is null-checked because a layout may not contain it.
        super.registerListener(e);
        BasedataEdit baseDataEditMaterial = this.getView().getControl("material");
        if (null != baseDataEditMaterial) {
            baseDataEditMaterial.addBeforeF7SelectListener(this);
        }
        BasedataEdit baseDataEditCategory = this.getView().getControl("category");
        if (null != baseDataEditCategory) {
            baseDataEditCategory.addBeforeF7SelectListener(this);
        }

        BasedataEdit bidMaterialEdit = this.getView().getControl("bidmaterial");
        if (null != bidMaterialEdit) {
            bidMaterialEdit.addBeforeF7SelectListener(this);
            bidMaterialEdit.addAfterF7SelectListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }
        // Publishes this entry's current selections before binding, so sibling entries' lookups
        // exclude them from the start.
        if (Objects.equals(parentView.getEntityId(), "src_purlist")) {
            this.setBidMaterial2PageCache(parentView);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        LowTimer timer = new LowTimer();
        IFormView parentView = this.getView().getParentView();
        if (null != parentView) {
            String entityId = parentView.getEntityId();
            // Defaults to true, so only a tnd_tenderbill parent can turn it off. There it stays
            // true when the parent's number is 0 or its isquote flag is set.
            boolean isQuote = true;
            if ("tnd_tenderbill".equals(entityId)) {
                isQuote = parentView.getModel().getDataEntity().getInt("number") == 0
                        || parentView.getModel().getDataEntity().getBoolean("isquote");
            }
            // For a publish parent or a non-quoting tender bill, the toolbar is hidden and the
            // entry grid is disabled.
            if ("src_bidpublish".equals(entityId) || !isQuote) {
                this.getView().setVisible(Boolean.FALSE, "advcontoolbarap");
                this.getView().setEnable(Boolean.valueOf(false), "entryentity");
            } else if ("src_decision".equals(entityId)) {
                DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
                // i follows the for-each position so setValue hits the same row. For example, rows
                // with results "1","3","3" zero orderratio on rows 1 and 2.
                int i = 0;
                for (DynamicObject row : rows) {
                    if (Objects.equals("3", row.getString("result"))) {
                        this.getModel().setValue("orderratio", 0, i);
                    }
                    i++;
                }
            }
        }
        // Runs after the programmatic orderratio writes so that opening the form alone does not
        // leave it marked as changed.
        this.getModel().setDataChanged(false);

        SrcBidOpenFacade.hideSupplierName(this.getView(),
            PdsCommonUtils.object2Long(this.getModel().getValue("parentid")));
        BizLog.log("###SrcPurlistAssEdit afterbinddata costtime:" + timer.msValue());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        IDataModel model = this.getModel();
        String fieldKey = args.getProperty().getName();
        // Only the first change set is read; its new value and row index drive the per-field
        // derivations below.
        Object obj = args.getChangeSet()[0].getNewValue();

        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // When the new value is null (a field cleared), none of the derivations run, so category,
        // model and name keep their old values.
        if (null != obj) {
            int changeRow = args.getChangeSet()[0].getRowIndex();

            switch (fieldKey) {
                case "material":
                    DynamicObject materialObj = (DynamicObject) obj;
                    DynamicObject categoryObj = materialObj.getDynamicObject("group");
                    // A material without a group sets category to null instead of failing.
                    model.setValue("category", Optional.ofNullable(categoryObj).map(DynamicObject::getPkValue)
                            .orElse(null), changeRow);
                    model.setValue("materialmodel", materialObj.getString("modelnum"), changeRow);
                    model.setValue("materialnane", materialObj.getString("name"), changeRow);
                    break;
                case "unit":
                    // The new unit and the row's current qty go to setScaleByUnit, which adjusts
                    // the qty field of the same row.
                    PdsCommonUtils.setScaleByUnit(getModel(), (DynamicObject) obj,
                            (BigDecimal) getModel().getValue("qty", changeRow), "qty", changeRow);
                    break;
                case "cfmqty":
                case "orderratio":
                    SrcPurListUtil.purlistEntryEditHandle(this.getView(), changeRow, fieldKey, args);
                    break;
                default:
                    break;
            }
        }

        // 影响汇总的分录字段变化时，清除汇总含税金额
        String entityId = parentView.getEntityId();
        // This check runs even when the new value is null, so clearing a mapped field also clears
        // the sum. It applies only to fields of entryentity under a decision or pre-decision
        // parent.
        if ((Objects.equals(entityId, "src_decision") || Objects.equals(entityId, "src_predecision"))
                && "entryentity".equals(args.getProperty().getParent().getName())) {
            if (null == this.reCalcFields) {
                this.reCalcFields = PdsCommonUtils.getPropertiesFromFieldMapper("SYS017", null, null);
            }
            // For example, if the mapper returns "entryentity.taxprice", editing taxprice clears
            // the parent's summed tax amount, while other fields leave it alone.
            if (null != this.reCalcFields && this.reCalcFields.contains("entryentity." + fieldKey)) {
                SrcDecisionUtil.clearSumTaxAmount(this.getView());
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 获取当前行index
        int index = beforeF7SelectEvent.getRow();
        // Lookup filtering applies only under a src_purlist parent; everywhere else the lists open
        // unfiltered.
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        String entityId = parentView.getEntityId();
        if (!"src_purlist".equals(entityId)) {
            return;
        }

        String key = beforeF7SelectEvent.getProperty().getName();
        DynamicObject dataEntity = parentView.getModel().getDataEntity(true);
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        switch (key) {
            case "category":
                Set<Object> categoryIds = SrcPurListUtil.getCategoryIds(dataEntity);
                // An empty category set adds no filter, so every category stays selectable.
                if (categoryIds.size() > 0) {
                    formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", categoryIds));
                }
                break;
            case "material":
                break;
            case "bidmaterial":
                // 获取模板下所有分录编码
                List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(parentView.getModel().getDataEntity(),
                        false);
                // 汇总各分录缓存中已选用的业务项
                Set<Long> itemIds = new HashSet<>(16);
                // Unites the cached selections of every entry on the parent's template, including
                // this form's own key.
                for (String compKey : compKeyList) {
                    itemIds.addAll(PdsCommonUtils.getPageCache(parentView.getPageCache(),
                            "prepurlistcache" + compKey));
                }

                QFilter qFilter = SrcPurListUtil.getBidMaterialFilter(parentView.getModel().getDataEntity(true), null);
                // 将已选用的过滤掉，当前行已选的仍需显示
                if (!CollectionUtils.isEmpty(itemIds)) {
                    // 当前正在编辑的行
                    DynamicObject col = this.getModel().getEntryRowEntity("entryentity", index);
                    // The row being edited keeps its own pick visible. For example, if the cache
                    // holds {10, 20} and this row holds 20, only 10 is excluded.
                    if (Objects.nonNull(col)) {
                        DynamicObject bidObj = col.getDynamicObject("bidmaterial");
                        if (Objects.nonNull(bidObj)) {
                            itemIds.remove(bidObj.getPkValue());
                        }
                    }
                    qFilter.and(new QFilter("id", "not in", itemIds));
                }
                formShowParameter.getListFilterParameter().setFilter(qFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs beforeDoOperation) {
        super.beforeDoOperation(beforeDoOperation);
        // The source is cast to AbstractOperate to read the operation key; only "submit" does
        // anything.
        String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();

        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        String entityId = parentView.getEntityId();

        switch (opKey) {
            case "submit": {
                switch (entityId) {
                    case "src_project":
                    case "src_purlist":
                        // Project and purchase-list parents copy the parent bill number onto
                        // qualifying rows before submit.
                        this.setSrcBillNoValue(parentView);
                        break;
                    case "src_decision": {
                        // Decision parents run the material/supplier row check on the current
                        // entry rows before submit.
                        SrcPurListUtil.validatorMaterialNaneSupplier(this.getModel().getDataEntity(true)
                                .getDynamicObjectCollection("entryentity"));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            default:
                break;
        }
    }

    private void setSrcBillNoValue(IFormView parentView) {
        // 仅更新需求来源为 4 的分录行
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            // Rows with any other reqsource keep their srcbillno; the loop index doubles as the
            // model row index.
            if (Objects.equals(rows.get(i).getString("reqsource"), "4")) {
                this.getModel().setValue("srcbillno", parentView.getModel().getDataEntity().get("billno"), i);
            }
        }
    }

    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        IFormView parentView = this.getView().getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }
        // The source is cast to FieldEdit to get the key; only bidmaterial picks change the cache.
        String fieldKey = ((FieldEdit) afterF7SelectEvent.getSource()).getFieldKey();
        if (Objects.equals("bidmaterial", fieldKey)) {
            this.setBidMaterial2PageCache(parentView);
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        IFormView parentView = this.getView().getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }
        String fieldName = e.getEntryProp().getName();
        // Deletions in other entries leave the cache and the parent untouched.
        if ("entryentity".equals(fieldName)) {
            this.setBidMaterial2PageCache(parentView);
            // 项目页面上分录变化后隐藏提交按钮
            if (Objects.equals(parentView.getEntityId(), "src_project")) {
                // The visibility change is made on the parent view, so sendFormAction pushes it to
                // the parent form.
                parentView.setVisible(Boolean.FALSE, "bar_submit");
                this.getView().sendFormAction(parentView);
            }
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        IFormView parentView = this.getView().getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }
        String fieldName = e.getEntryProp().getName();
        // Adding a row under a project parent hides the parent's submit button, the same as a
        // deletion does.
        if ("entryentity".equals(fieldName) && Objects.equals(parentView.getEntityId(), "src_project")) {
            parentView.setVisible(Boolean.FALSE, "bar_submit");
            this.getView().sendFormAction(parentView);
        }
    }

    /** 缓存本分录已选用的业务项id */
    private void setBidMaterial2PageCache(IFormView parentView) {
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        // Rows without bidmaterial are skipped, and duplicates collapse in the set. The key uses
        // this form's own entity id, so each entry form owns exactly one cache entry and rewrites
        // it whole.
        Set<Long> bidIds = rows.stream().map(e -> e.getDynamicObject("bidmaterial")).filter(Objects::nonNull)
                .map(DynamicObject::getPkValue).map(PdsCommonUtils::object2Long).collect(Collectors.toSet());
        PdsCommonUtils.setPageCache(parentView.getPageCache(),
                "prepurlistcache" + this.getView().getEntityId(), bidIds);
    }
}
