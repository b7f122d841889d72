/*
 * Runs the follow-up for the business query, business urge and confirm query operations after one
 * of them succeeds on a bid bill.
 */
package kd.scm.src.formplugin.edit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.bizurge.SrcBizUrgeUtils;

/**
 * 业务查询、业务催办、确认查询操作处理
 * 
 */
public class SrcBidBillBusinessQuery extends AbstractBillPlugIn {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // The operation key may carry extra parts separated by '|'; only the first part selects
        // the operation, while the full key is passed on as opkey.
        String[] operateKeys = operateKey.split("\\|");
        if(!"businessquery".equals(operateKeys[0])
                && !"businessurge".equals(operateKeys[0])
                && !"conformquery".equals(operateKeys[0])) {
            return;
        }
        if(null != result && result.isSuccess()) {
            Map<String, Object> paramMap = new HashMap<>(4);
            paramMap.put("opkey", operateKey);
            paramMap.put("entityname", this.getView().getEntityId());
            paramMap.put("projectid", SrmCommonUtil.getPkValue(getModel().getDataEntity()));
            DynamicObject billObj = this.getModel().getDataEntity(true);
            // All three helpers get the same parameter map and bill, whichever of the three keys
            // matched.
            SrcBizUrgeUtils.businessQuery(this.getView(), paramMap, billObj);
            SrcBizUrgeUtils.businessUrge(this.getView(), paramMap, billObj);
            SrcBizUrgeUtils.conformQuery(this.getView(), paramMap, billObj);
        }
    }

}
