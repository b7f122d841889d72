/*
 * After a successful business query, urge or conform-query operation on the list, gathers the
 * operation key, entity name and selected project and hands them to SrcBizUrgeUtils. A single
 * selected row is required unless the full operation key is in getNoSelectOpKeys.
 */
package kd.scm.src.formplugin.list;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.src.common.bizurge.SrcBizUrgeUtils;

/**
 * 业务质疑/催办列表界面插件
 */

public class SrcBidBillBusinessQueryList extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Only the part before the first "|" decides whether this handler applies; e.g.
        // "businessquery|pds_referencequery" yields "businessquery".
        String[] operateKeys = operateKey.split("\\|");

        // Any other operation returns right away so unrelated list operations are untouched.
        if (!"businessquery".equals(operateKeys[0]) && !"businessurge".equals(operateKeys[0])
                && !"conformquery".equals(operateKeys[0])) {
            return;
        }
        // A failed or missing operation result skips all follow-up.
        if (null != result && result.isSuccess()) {
            BillList list = (BillList) this.getView().getControl("billlistap");
            String entityName = list.getEntityType().getName();

            // The exemption compares the whole key, so "businessquery" alone still needs exactly
            // one selected row while "businessquery|pds_referencequery" does not.
            if (!getNoSelectOpKeys().contains(operateKey) && (list.getSelectedRows().size() == 0 || list.getSelectedRows().size() > 1)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一个项目进行处理。", "SrcBidBillBusinessQueryList_1", "scm-src-formplugin", new Object[0]));
                return;
            }
            // The map carries the full operation key, not just its first part, so the helpers can
            // tell variants apart.
            Map<String, Object> paramMap = new HashMap<>(4);
            paramMap.put("opkey", operateKey);
            paramMap.put("entityname", entityName);
            long billId = ListSelectUtils.selectOne(this.getView());
            paramMap.put("projectid", billId);
            // The bill is loaded by the selected ID from the list's own entity, so it matches what
            // the user picked.
            DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, entityName);
            // All three helpers are called in order with the same map and bill.
            SrcBizUrgeUtils.businessQuery(this.getView(),paramMap, billObj);
            SrcBizUrgeUtils.businessUrge(this.getView(),paramMap, billObj);
            SrcBizUrgeUtils.conformQuery(this.getView(),paramMap, billObj);
        }
    }

    /**
     * Builds a fresh set on each call; it holds the one key that may run without a selection.
     */
    public Set<String> getNoSelectOpKeys() {
        Set<String> noSelectOpKeys = new HashSet<>(4);
        noSelectOpKeys.add("businessquery|pds_referencequery");
        return noSelectOpKeys;
    }
}
