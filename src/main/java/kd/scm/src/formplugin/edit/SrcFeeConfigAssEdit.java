/*
 * Drives a fee-standard sub-form shown inside a parent bill. The chosen fee way and fee item
 * decide which amount fields are visible and mandatory, and the header fee item is copied into
 * every package row. The plugin also narrows the fee-way lookup for some parent bills and refuses
 * a submit when charging is by package but no package rows exist. afterBindData and
 * propertyChanged both go through setVisibleByFeewayOrFeeitem, which resets every controlled field
 * before switching some back on, so repeated calls leave no stale fields shown. afterBindData,
 * beforeF7Select and beforeDoOperation do nothing when there is no parent view.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 收费标准设置-组件
 */
public class SrcFeeConfigAssEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * 界面数据绑定前事件
     *
     * @param evt the data bind event object of form
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
    }

    /**
     * 界面数据绑定后事件
     *
     * @param e 事件对象
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Without a parent view nothing is set up here, so the visibility the form already had and
        // the package rows stay untouched.
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        setVisibleByFeewayOrFeeitem();

        // 手动设置标段的相应收费项值为主收费项的值
        DynamicObject feeItemObj = this.getModel().getDataEntity().getDynamicObject("feeitem");
        if (Objects.nonNull(feeItemObj)) {
            DynamicObjectCollection rows = this.getModel().getEntryEntity("entrypackage");
            for (int i = 0; i < rows.size(); i++) {
                this.getModel().setValue("packfeeitem", feeItemObj.getPkValue(), i);
            }
        }
    }

    /**
     * 属性变更事件
     *
     * @param e 事件对象
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            // Only a change of feeway or feeitem affects the layout; changes to other fields are
            // ignored.
            case "feeway":
                setVisibleByFeewayOrFeeitem();
                break;
            case "feeitem":
                // Unlike feeway, a feeitem change also has to update the package rows.
                setVisibleByFeewayOrFeeitem();
                //设置明细中的收费项为主收费项
                setEntryFeeitem();
            default:
                break;
        }
    }

    /**
     * 改变收费项时设置明细中的收费项为主收费项
     */
    private void setEntryFeeitem(){
        // A null or empty entry collection skips the lookup of the header feeitem key; otherwise
        // every row index from 0 to size-1 gets the same key.
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entrypackage");
        if(null != rows && rows.size()!=0){
            long feeitemId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("feeitem"));
            for (int index = 0; index < rows.size(); index++) {
                this.getModel().setValue("packfeeitem", feeitemId,index);
            }
        }
    }
    /**
     * 根据收费方式和收费项显示相应的字段
     */
    private void setVisibleByFeewayOrFeeitem() {
        // Every controlled field is first hidden and made optional, so each branch below only
        // switches on what it needs. A null feeway, or one equal to FEEWAY_FREE, ends here with
        // everything hidden.
        setAllVisible(false);
        setAllMustInput(this.getView(), false);
        String feeway = this.getModel().getDataEntity().getString("feeway.number");
        // feeitem is compared by its primary key as a string, while feeway is compared by its
        // number.
        String feeitem = this.getModel().getDataEntity().getString("feeitem.id");
        if (null != feeway && !FEEWAY_FREE.equals(feeway)) {
            // FEEWAY_TOTAL shows header-level amounts. Any other non-free fee way, including
            // FEEWAY_PACKAGE, takes the else branch, which shows the fs_package panel and the
            // per-row amounts. Example: feeway FEEWAY_TOTAL with feeitem FEEITEM_BOND leaves
            // feeitem, currency and feeamount visible and mandatory, and docamount hidden.
            if (FEEWAY_TOTAL.equals(feeway)) {
                this.getView().setVisible(true, new String[] {"feeitem", "currency"});
                PdsCommonUtils.setFieldMastInput(this.getView(), "feeitem", true);
                PdsCommonUtils.setFieldMastInput(this.getView(), "currency", true);
                if (FEEITEM_BOOK.equals(feeitem)) {
                    this.getView().setVisible(true, new String[] {"docamount"});
                    PdsCommonUtils.setFieldMastInput(this.getView(), "docamount", true);
                } else if (FEEITEM_BOND.equals(feeitem)) {
                    this.getView().setVisible(true, new String[] {"feeamount"});
                    PdsCommonUtils.setFieldMastInput(this.getView(), "feeamount", true);
                } else {
                    this.getView().setVisible(true, new String[] {"feeamount", "docamount"});
                    PdsCommonUtils.setFieldMastInput(this.getView(), "feeamount", true);
                    PdsCommonUtils.setFieldMastInput(this.getView(), "docamount", true);
                }
            } else {
                this.getView().setVisible(true, new String[] {"feeitem", "currency", "fs_package"});
                PdsCommonUtils.setFieldMastInput(this.getView(), "feeitem", true);
                PdsCommonUtils.setFieldMastInput(this.getView(), "currency", true);
                if (FEEITEM_BOOK.equals(feeitem)) {
                    this.getView().setVisible(true, new String[] {"packdocamount"});
                    PdsCommonUtils.setFieldMastInput(this.getView(), "packdocamount", true);
                } else if (FEEITEM_BOND.equals(feeitem)) {
                    this.getView().setVisible(true, new String[] {"packfeeamount"});
                    PdsCommonUtils.setFieldMastInput(this.getView(), "packfeeamount", true);
                } else {
                    this.getView().setVisible(true, new String[] {"packfeeamount", "packdocamount"});
                    PdsCommonUtils.setFieldMastInput(this.getView(), "packfeeamount", true);
                    PdsCommonUtils.setFieldMastInput(this.getView(), "packdocamount", true);
                }
            }
        }
    }

    /**
     * 界面注册事件
     *
     * @param e 事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast assumes feeway is a basedata field, and the null check covers a form without
        // that control. Only the feeway lookup gets this listener, so other lookups open
        // unfiltered.
        BasedataEdit feeway = (BasedataEdit) this.getControl("feeway");
        if (feeway != null) {
            feeway.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 收费方式过滤
     *
     * @param arg0 事件对象
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent arg0) {
        String fieldName = arg0.getProperty().getName();
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        if ("feeway".equals(fieldName)) {
            // Filtering applies only inside src_paymanage and src_bidchange. A bid change reads
            // managetype through its project, while a pay-manage bill reads it from its own
            // header.
            String entityId = parentView.getEntityId();
            if (!"src_paymanage".equals(entityId) && !"src_bidchange".equals(entityId)) {
                return;
            }
            String managetype = null;
            if ("src_bidchange".equals(entityId)) {
                managetype = parentView.getModel().getDataEntity().getString("project.managetype");
            } else {
                managetype = parentView.getModel().getDataEntity().getString("managetype");
            }
            // For managetype "1" or "3", the lookup list hides the fee way numbered
            // FEEWAY_PACKAGE, so charging by package can't be picked. Any other value, including
            // null, leaves the list unfiltered.
            if ("1".equals(managetype) || "3".equals(managetype)) {
                QFilter qFilter = new QFilter("number", "!=", FEEWAY_PACKAGE);
                ListShowParameter listShowParameter = (ListShowParameter) arg0.getFormShowParameter();
                listShowParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
    }

    /**
     * 设置收费项相关字段显示状态
     *
     * @param isVisible 布尔值
     */
    private void setAllVisible(boolean isVisible) {
        // Covers feeitem, currency, both header amounts, the fs_package panel and both per-row
        // amounts; setVisibleByFeewayOrFeeitem relies on this full list to clear any earlier
        // state.
        this.getView().setVisible(isVisible, new String[] {"feeitem"});
        this.getView().setVisible(isVisible, new String[] {"currency"});
        this.getView().setVisible(isVisible, new String[] {"feeamount"});
        this.getView().setVisible(isVisible, new String[] {"docamount"});
        this.getView().setVisible(isVisible, new String[] {"fs_package"});
        this.getView().setVisible(isVisible, new String[] {"packfeeamount"});
        this.getView().setVisible(isVisible, new String[] {"packdocamount"});
    }

    /**
     * 设置收费项必录状态
     *
     * @param view 表单视图
     * @param isMustInput 布尔值
     */
    private void setAllMustInput(IFormView view, boolean isMustInput) {
        // Same fields as setAllVisible except fs_package, which is only shown or hidden and never
        // made mandatory.
        PdsCommonUtils.setFieldMastInput(view, "feeitem", isMustInput);
        PdsCommonUtils.setFieldMastInput(view, "currency", isMustInput);
        PdsCommonUtils.setFieldMastInput(view, "feeamount", isMustInput);
        PdsCommonUtils.setFieldMastInput(view, "docamount", isMustInput);
        PdsCommonUtils.setFieldMastInput(view, "packfeeamount", isMustInput);
        PdsCommonUtils.setFieldMastInput(view, "packdocamount", isMustInput);
    }

    /**
     * 操作点击前事件
     *
     * @param beforeDoOperationEvt 事件对象
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEvt) {
        super.beforeDoOperation(beforeDoOperationEvt);
        // The event source is cast to AbstractOperate to read the operation key; only "submit" is
        // checked.
        String operateKey = ((AbstractOperate) beforeDoOperationEvt.getSource()).getOperateKey();
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        switch (operateKey) {
            case "submit":
                // 按标段收费时标段不能为空
                String feeway = this.getModel().getDataEntity().getString("feeway.number");
                if (null != feeway && !FEEWAY_FREE.equals(feeway)) {
                    // Only charging by FEEWAY_PACKAGE needs package rows; FEEWAY_TOTAL and
                    // FEEWAY_FREE submit whatever the entry holds. Setting cancel stops the submit
                    // and shows the localized message.
                    if (FEEWAY_PACKAGE.equals(feeway)) {
                        DynamicObjectCollection rows = this.getModel().getEntryEntity("entrypackage");
                        if (rows.size() == 0) {
                            beforeDoOperationEvt.setCancel(true);
                            beforeDoOperationEvt.setCancelMessage(ResManager.loadKDString("标段为空，不能提交。", "SrcFeeConfigAssEdit_0", "scm-src-formplugin", new Object[0]));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * field declare
     */
    private static final String FEEWAY_FREE = "C020701";
    private static final String FEEWAY_TOTAL = "C020702";
    private static final String FEEWAY_PACKAGE = "C020703";
    /**
     * FEEITEM_BOND and FEEITEM_BOOK are compared with the string form of feeitem.id, so they hold
     * primary key values, whereas the FEEWAY_* constants are matched against feeway.number.
     */
    private static final String FEEITEM_BOND = "775220031326809088";
    private static final String FEEITEM_BOOK = "775219867547625472";
}
