/*
 * Replaces the list's initial operation with a modal src_surplusinit form that adjusts an opening
 * balance. A fee-management helper decides which surplus columns the list shows.
 */
package kd.scm.src.formplugin.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.common.util.BillFormUtil;
import kd.scm.pds.common.feemanage.FeeManageUtils;

public class SrcFeesurplusList extends AbstractListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate)args.getSource()).getOperateKey();
        switch (opKey) {
        case "initial":// 期初调整
            // This case always cancels the operation, so only the modal form does the work.
            args.setCancel(true);
            final BillList list = (BillList)this.getView().getControl("billlistap");
            Object[] objects = list.getSelectedRows().getPrimaryKeyValues();
            Map<String, Object> paraMap = new HashMap<>(1);
            // With no selection the form receives id 0, and with one row it receives that row's
            // key. With two or more rows a tip is shown and the method returns before showForm.
            if (objects == null || objects.length == 0) {
                paraMap.put("id", 0L);
            } else {
                if (objects.length > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("每次只能调整一笔余额，请选择一条记录。", "SrcFeesurplusList_0", "scm-src-formplugin", new Object[0]));
                    return;
                }
                paraMap.put("id", objects[0]);
            }
            this.getView().showForm(
                BillFormUtil.assembleShowDynamicFormParam("src_surplusinit", paraMap, null, ShowType.Modal));
            break;
        default:
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // The helper runs after the superclass has prepared the column arguments.
        FeeManageUtils.setSurplusFieldVisibleList(args);

    }

}
