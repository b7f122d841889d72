/*
 * On submit, drops every entryentity row whose packfiletype and bidattach are both empty before
 * the bill is submitted, then redraws the form so the removed rows vanish.
 */
package kd.scm.src.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.util.StringUtils;

public class SrcBidDocAssClearRowEdit extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "submit":
                deleteInvalidRows();
                break;
            default:
                break;
        }
    }

    /**
     *@description 删除无效的投标附件行，删除明细行中“当附件为空时清除该行”
     */
    private void deleteInvalidRows() {
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");

        // 集合为空或没有明细行，则直接返回
        if (rows == null || rows.size() == 0) {
            return;
        }
        // 移除文件类型和附件均为空的行
        rows.removeIf(row -> StringUtils.isEmpty(row.getString("packfiletype")) && StringUtils.isEmpty(row.getString("bidattach")));
        // Rows were removed from the model only; this redraw makes the grid match.
        this.getView().updateView();
    }
}
