/*
 * Fills a fee-surplus form through FeeManageUtils before binding and lets users open the related
 * src_payment bill by clicking a row's project or remark link. Each grid row carries the payment
 * bill's id in entryid, which the click handler passes as the bill to show.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.common.util.BillFormUtil;
import kd.scm.pds.common.feemanage.FeeManageUtils;

/**
 * 收费结余信息编辑插件
 *
 */
public class SrcFeesurplusEdit extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * 界面数据绑定前事件
     *
     * @param eventobject the data bind event object of form
     */
    @Override
    public void beforeBindData(final EventObject eventobject) {
        super.beforeBindData(eventobject);
        FeeManageUtils.setSurplusFieldVisibleEdit(this.getView());
        FeeManageUtils.createSurplusEntryEntity(this.getView());
        // The rows the helper fills in would otherwise count as edits, so the changed flag is
        // cleared afterwards.
        this.getModel().setDataChanged(false);

    }

    /**
     * 界面注册事件
     *
     * @param e 事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);

    }

    /**
     * 链接点击事件
     *
     * @param e 事件对象
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        EntryGrid grid = (EntryGrid) e.getSource();
        String gridKey = grid.getKey();
        String property = e.getFieldName();
        // 返回当前行，单选情况下使用
        if ("entryentity".equals(gridKey) && ("project".equals(property) || "remark".equals(property))) {
            // The current row index stands for the clicked row, which holds under single
            // selection. The payment bill opens in a new main tab in view mode, with no extra
            // parameters.
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject entrobj = this.getModel().getEntryRowEntity("entryentity", rowIndex);
            if (null != entrobj) {
                this.getView()
                        .showForm(BillFormUtil.assembleShowBillFormParam(ENTITY_SRCPAYMENT, ShowType.MainNewTabPage,
                                OperationStatus.VIEW, entrobj.getLong(ENTRYID), new HashMap<>(), null));
            }
        }
    }

    /**
     * field declare
     */
    private static final String ENTITY_SRCPAYMENT = "src_payment";
    private static final String ENTRYID = "entryid";
}
