/*
 * Handles the quick purchase purchase-list edit page. In quick purchase mode, checked against
 * "src_decision", it registers an F7 listener on "itemsupplier" that limits choices to the
 * suppliers invited on the parent bill. After binding, it creates purchase list items when they
 * are needed and refreshes the parent page.
 */
package kd.scm.src.formplugin.edit;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBizItemUtils;
import kd.scm.src.common.util.SrcPurListUtil;
import kd.scm.src.common.util.SrcQuickPurUtil;

/**
 * 类: SrcPurListRequireQuickEdit
 * 包: kd.scm.src.formplugin.edit
 * 描述: 快速采购单据编辑界面
 */
public class SrcPurListRequireQuickEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is attached only in quick purchase mode; outside it the supplier F7 is
        // unfiltered.
        if (!SrcQuickPurUtil.isQuickPurchase(this.getView(),Collections.singletonList("src_decision"))){return;}
        BasedataEdit supplierEdit = this.getControl("itemsupplier");
        supplierEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 单据数据绑定完成后调用
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //需要时创建采购清单物料，并刷新父页面
        if (SrcBizItemUtils.isNeedCreatePurlistItem(this.getView())){
            // Items are created only when the helper reports they are needed, and the parent is
            // refreshed so it shows them.
            SrcBizItemUtils.createPurlistItem(this.getView());
            PdsCommonUtils.refreshParentView(this.getView());
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null){return;}
        // The quick purchase check is repeated when the selector opens, so the filter applies only
        // in that mode.
        if (!SrcQuickPurUtil.isQuickPurchase(this.getView(),Collections.singletonList("src_decision"))){return;}
        String keyName = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        switch (keyName){
            case "itemsupplier":
                // The parent's primary key is passed as a string, and the F7 list is limited to
                // ids in the returned invited supplier list.
                List<Long> supplierIds = SrcPurListUtil.getInviteSupplier(String.valueOf(parentView.getModel().getDataEntity().getPkValue()));
                QFilter qFilter = new QFilter("id","in",supplierIds);
                listShowParameter.getListFilterParameter().setFilter(qFilter);
            default:break;
        }
    }
}
