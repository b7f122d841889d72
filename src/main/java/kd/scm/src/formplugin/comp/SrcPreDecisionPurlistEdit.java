/*
 * Bill plugin that, after data binding, hides the three pre-decision columns preresult,
 * preorderratio and precfmqty, and reuses their display names as the titles of the result,
 * orderratio and cfmqty columns in entryentity. This happens only when the parent form is an
 * src_predecision bill whose status is neither audit nor closed. The time spent in afterBindData
 * is written to BizLog in milliseconds.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.logging.BizLog;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.LowTimer;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcPreDecisionPurlistEdit extends AbstractBillPlugIn {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        LowTimer timer = new LowTimer();
        if (this.isNeedSetEntryGrid()) {
            this.setEntryGridVisible();
            this.setEntryGridTitle();
        }
        BizLog.log("###afterBindData costtime:" + timer.msValue());
    }

    // region to do after bind data
    private void setEntryGridVisible() {
        getView().setVisible(false, "preresult", "preorderratio", "precfmqty");
    }

    private void setEntryGridTitle() {
        // 预成交情况
        ComboEdit preresultEdit = this.getView().getControl("preresult");
        // Display names are read from the hidden controls' properties, so hiding them does not
        // affect the titles taken from them.
        String preResultName = preresultEdit.getProperty().getDisplayName().toString();
        // Each hidden column's label becomes the title of its counterpart in the entry grid, for
        // example preresult's name on the result column.
        PdsCommonUtils.setEntryGridTitle(getView(), "entryentity", "result", preResultName);

        // 预定比例%
        DecimalEdit preRatioEdit = this.getView().getControl("preorderratio");
        String preRatioName = preRatioEdit.getProperty().getDisplayName().toString();
        PdsCommonUtils.setEntryGridTitle(getView(), "entryentity", "orderratio", preRatioName);

        // 预确认数量
        DecimalEdit preCfmQtyEdit = this.getView().getControl("precfmqty");
        String preCfmQtyName = preCfmQtyEdit.getProperty().getDisplayName().toString();
        PdsCommonUtils.setEntryGridTitle(getView(), "entryentity", "cfmqty", preCfmQtyName);
    }

    /**
     * Returns true only when a parent view exists, its entity is src_predecision, and its
     * billstatus is neither audit nor closed; a form opened without a parent keeps its layout.
     */
    private boolean isNeedSetEntryGrid() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return false;
        }
        String entityId = parentView.getEntityId();
        if (!"src_predecision".equals(entityId)) {
            return false;
        }
        String billStatus = parentView.getModel().getDataEntity().getString("billstatus");
        // 审核或关闭状态不处理，其他状态隐藏预成交字段
        if (BillStatusEnum.AUDIT.getVal().equals(billStatus)
            || BillStatusEnum.CLOSED.getVal().equals(billStatus)) {
            return false;
        }

        return true;

    }


    // endregion

}
