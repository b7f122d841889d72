/*
 * Edit-page plug-in for a package-type change bill that is opened from a parent page. When new
 * data is created, it copies the project rule's ratio type into both the current and the new type
 * fields, then fills the entry grid from that rule's entries. The new type decides which of
 * package and purchase list is mandatory and which entry values are kept. Each row's three
 * quantity fields decide how many of its ten order-ratio columns are editable. Added rows take the
 * parent's project, and package and purchase-list lookups only offer records of that project. Most
 * handlers return early when there is no parent page.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcWinruleUtils;

/**
 * 标包类型变更单编辑页面
 */
public class SrcRatioTypeChgEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        // This is checked first, so a view opened without a parent skips both the rule lookup and
        // the rebuild of the grid.
        IFormView parentView = SrcBidChangeUtil.getParentView(getView());
        if (parentView == null) {
            // 没有父页面返回
            return;
        }
        // Both steps read the parent's project: the type fields are filled first, then the grid
        // rows are replaced with the rule's entries.
        setRatioType();
        createEntryEntity();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = SrcBidChangeUtil.getParentView(getView());
        if (parentView == null) {
            // 没有父页面返回
            return;
        }
        // Editable state belongs to the view, not the data, so after binding every row from 0 up
        // to the row count is locked or unlocked again from its quantities.
        setOrderRatioFieldEnable(0, this.getModel().getEntryRowCount("entryentity"));
        String newRatioType = this.getModel().getDataEntity().getString("newratiotype");
        // Required marks are restored from the stored new type, so a reopened bill shows the same
        // mandatory field as when the type was picked.
        setFieldMastInput(newRatioType);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        switch (propertyName) {
            case "newratiotype":
                // 根据新标包类型设置相应字段必录
                setFieldMastInput(String.valueOf(evt.getChangeSet()[0].getNewValue()));
                // Values that no longer fit the new type are cleared first. Then every row's lock
                // state is recomputed, which also nulls ratios in columns that end up locked.
                clearValueByRatioType();
                setOrderRatioFieldEnable(0, this.getModel().getEntryRowCount("entryentity"));
                break;
            case "entrywinerqty":
            case "entryalterqty":
            case "entrytrainqty":
                // A quantity change only affects its own row, so the range runs from that row's
                // index to the index plus one.
                setOrderRatioFieldEnable(evt.getChangeSet()[0].getRowIndex(), evt.getChangeSet()[0].getRowIndex() + 1);
                break;
            default:
        }
    }

    /**
     * 分录新增时，设置项目行默认为父页面项目信息。
     *
     * @param evt 新增行事件
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs evt) {
        final IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            // 没有父页面返回
            return;
        }
        // Without a parent project there is nothing to default, so added rows are left as they
        // are.
        final DynamicObject projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
        if (null == projectObj) {
            return;
        }
        // Each added row, wherever it was inserted, gets the parent's project and its own lock
        // state.
        for (int j = 0; j < evt.getRowDataEntities().length; j++) {
            // The row index comes from each row's own data, because rows can be inserted anywhere
            // and not only at the end.
            int rowIndex = evt.getRowDataEntities()[j].getRowIndex();
            this.getModel().setValue("project", SrmCommonUtil.getPkValue(projectObj), rowIndex);
            setOrderRatioFieldEnable(rowIndex, rowIndex + 1);
        }
    }

    /**
     * 根据新标包类型设置相应字段必录
     *
     * @param newratiotype 新标包类型
     */
    private void setFieldMastInput(String newratiotype) {
        // Both fields are reset to optional first, so switching away from 3 or 4 drops the old
        // requirement. Type 3 then requires package, type 4 requires the purchase list, and any
        // other value leaves both optional.
        PdsCommonUtils.setFieldMastInput(this.getView(), "package", false);
        PdsCommonUtils.setFieldMastInput(this.getView(), "purlist", false);
        if (Objects.equals(newratiotype, "3")) {
            PdsCommonUtils.setFieldMastInput(this.getView(), "package", true);
        }
        if (Objects.equals(newratiotype, "4")) {
            PdsCommonUtils.setFieldMastInput(this.getView(), "purlist", true);
        }
    }

    /**
     * 修改标包类型后，清空分录中与新标包类型无关的标包、采购清单
     */
    private void clearValueByRatioType() {
        // The stored new type is read with "1" as the fallback. For example, type 3 clears only
        // purlist, type 4 clears only package, and any other value, the fallback included, clears
        // both.
        String newRatioType = PdsCommonUtils.object2String(this.getModel().getDataEntity().get("newratiotype"), "1");
        if (!newRatioType.equals("3")) {
            setEntryValueNull("package");
        }
        if (!newRatioType.equals("4")) {
            setEntryValueNull("purlist");
        }
    }

    /**
     * 分录清空对应字段
     *
     * @param fieldName 字段名称
     */
    private void setEntryValueNull(String fieldName) {
        int rowCount = this.getModel().getEntryRowCount("entryentity");
        // The clears run between beginInit and endInit, so they are applied as initialization and
        // not as user edits; that is why the grid is redrawn explicitly afterwards.
        this.getModel().beginInit();
        for (int i = 0; i < rowCount; i++) {
            this.getModel().setValue(fieldName, null, i);
        }
        this.getModel().endInit();
        // Without this refresh the entry grid could still show the cleared values.
        getView().updateView("entryentity");
    }

    /**
     * 将父页面项目规则的标包类型设置为当前标包类型及新标包类型
     */
    private void setRatioType() {
        final IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            // 没有父页面返回
            return;
        }
        final AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The rule is loaded as a src_project_rule record keyed by the parent project's primary
        // key. If no record is found, both type fields stay unchanged.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("project")), "src_project_rule");
        if (null == projectObj) {
            return;
        }
        String ratioType = projectObj.getString("ratiotype");
        // Current and new type start equal, so a change only shows once newratiotype is edited.
        model.setValue("ratiotype", ratioType);
        model.setValue("newratiotype", ratioType);
    }

    /**
     * 根据淘汰数、备选数、成交公司数大小，设置订单占比行锁定解锁
     *
     * @param indexFrom 设置订单占比字段开始索引
     * @param indexTo   设置订单占比字段结束索引
     */
    private void setOrderRatioFieldEnable(int indexFrom, int indexTo) {
        for (int rowIndex = indexFrom; rowIndex < indexTo; rowIndex++) {
            int winerQty = (int) this.getModel().getValue("entrywinerqty", rowIndex);
            int alterQty = (int) this.getModel().getValue("entryalterqty", rowIndex);
            int trainQty = (int) this.getModel().getValue("entrytrainqty", rowIndex);
            // Example: 2 winners, 1 alternate and 0 eliminated give qty 3, so order-ratio columns
            // 1 to 3 are enabled and columns 4 to 10 are locked and cleared.
            int qty = winerQty + alterQty + trainQty;
            // If all three quantities are 0, the row falls back to five open columns.
            if (qty == 0) {
                // 默认解锁5个订单占比字段，多出的锁定
                qty = 5;
            }
            for (int i = 1; i <= qty; i++) {
                this.getView().setEnable(true, rowIndex, "orderratio" + SrcWinruleUtils.formatInt(i, true));
            }
            // Every column from qty + 1 up to the tenth is locked and its value is nulled, so a
            // locked column does not keep an old ratio.
            for (int i = qty + 1; i <= 10; i++) {
                this.getView().setEnable(false, rowIndex, "orderratio" + SrcWinruleUtils.formatInt(i, true));
                this.getModel().setValue("orderratio" + SrcWinruleUtils.formatInt(i, true), null, rowIndex);
            }
        }
    }

    /**
     * 根据父页面项目，生成分录记录
     */
    private void createEntryEntity() {
        final IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            // 没有父页面返回
            return;
        }
        final DynamicObject projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
        if (null == projectObj) {
            return;
        }
        // The rule is fetched through TemplateUtil by the project id as a string. If there is no
        // rule, the grid is left untouched.
        final DynamicObject projectRuleObj = TemplateUtil.getComponentData(String.valueOf(projectObj.getLong("id")), "src_project_rule");
        if (null == projectRuleObj) {
            return;
        }
        final DynamicObjectCollection entryentity = projectRuleObj.getDynamicObjectCollection("entryentity");
        final AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are deleted first, so the rule's entries replace the grid instead of being
        // appended to it.
        model.deleteEntryData("entryentity");
        int i = 0;
        // The setter collects values per row index i, and batchCreateNewEntryRow then creates all
        // the rows in one call. Reference fields copy the ".id" of the referenced record, and seq
        // is 1-based, so the third entry gets i = 2 and seq 3.
        final TableValueSetter ts = new TableValueSetter();
        for (DynamicObject entry : entryentity) {
            ts.set("project", entry.get("project.id"), i);
            ts.set("package", entry.get("package.id"), i);
            ts.set("purlist", entry.get("purlist.id"), i);
            ts.set("entryalterqty", entry.get("entryalterqty"), i);
            ts.set("entrytrainqty", entry.get("entrytrainqty"), i);
            ts.set("entrywinerqty", entry.get("entrywinerqty"), i);
            ts.set("orderratio01", entry.get("orderratio01"), i);
            ts.set("orderratio02", entry.get("orderratio02"), i);
            ts.set("orderratio03", entry.get("orderratio03"), i);
            ts.set("orderratio04", entry.get("orderratio04"), i);
            ts.set("orderratio05", entry.get("orderratio05"), i);
            ts.set("orderratio06", entry.get("orderratio06"), i);
            ts.set("orderratio07", entry.get("orderratio07"), i);
            ts.set("orderratio08", entry.get("orderratio08"), i);
            ts.set("orderratio09", entry.get("orderratio09"), i);
            ts.set("orderratio10", entry.get("orderratio10"), i);
            ts.set("orderratio", entry.get("orderratio"), i);
            ts.set("surplusratio", entry.get("surplusratio"), i);
            ts.set("seq", i + 1, i);
            i++;
        }
        model.batchCreateNewEntryRow("entryentity", ts);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each lookup listener is attached only when the form actually has that control.
        BasedataEdit packageEdit = (BasedataEdit) getView().getControl("package");
        if (null != packageEdit) {
            packageEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit purlistEdit = (BasedataEdit) getView().getControl("purlist");
        if (null != purlistEdit) {
            purlistEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter qFilter;
        // 获取父页面项目
        final IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            // 没有父页面返回
            return;
        }
        final DynamicObject projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
        if (null == projectObj) {
            return;
        }
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key) {
            case "package":
                // Package lookup only lists packages whose project is the parent's project.
                qFilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(projectObj));
                final ListShowParameter packageShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                packageShowParameter.getListFilterParameter().setFilter(qFilter);
                break;
            case "purlist":
                qFilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(projectObj));
                // Purchase lists are limited to the parent's project and, in addition, to billtype
                // "1".
                qFilter.and("billtype", "=", "1");
                final ListShowParameter purlistShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                purlistShowParameter.getListFilterParameter().setFilter(qFilter);
                break;
            default:
                break;
        }
    }
}
