/*
 * Handles the close of the push-down dialog when the target is an EAS purchase contract. callBack
 * packs the dialog's return data, the current bill's primary key and the entry ids cached under
 * "selectRows" into a three-element list, runs the integration flow
 * "KD_SRM_SRC_CONTRACT_TO_CONTRACT(EAS)" through the isc dispatch service, and hands the reply to
 * dealResult, which shows a success or error notification. The view is refreshed after every
 * attempt that reaches the service call.
 */
package kd.scm.src.formplugin.ext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 下推eas采购合同的关闭回调
 */
public class SrcContractToEasContractCloseCallBack implements IExtendPlugin {
    // 日志对象
    private static final Log log = LogFactory.getLog(SrcContractToEasContractCloseCallBack.class);

    /**
     * 关闭回调
     *
     * @param plugIn 当前插件
     * @param evet 回调事件
     */
    public void callBack(AbstractBillPlugIn plugIn, ClosedCallBackEvent evet) {
        Object returnData = evet.getReturnData();
        // A dialog closed without data, or an empty returned map, means nothing was pushed, so
        // neither the service call nor the refresh happens.
        if (returnData == null || plugIn == null) {
            return;
        }
        Map<String, Object> result = (Map<String, Object>) returnData;
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        String selectRows = plugIn.getPageCache().get("selectRows");
        List<Long> arrayList = null;
        try {
            // The ids were written as a JSON array by the contract validator; if parsing fails the
            // error is only logged and null goes in as the third input element.
            arrayList = JacksonJsonUtil.fromJSON(selectRows, ArrayList.class);
        } catch (IOException e) {
            log.error("selectRows JacksonJsonUtil format exception" + e.getMessage());
        }
        Object pkValue = plugIn.getView().getModel().getDataEntity().getPkValue();
        List<Object> values = new ArrayList<>();
        values.add(pkValue);
        // Built in this order: return data, a one-item list holding the bill's primary key, then
        // the selected entry ids.
        List<Object> input = new ArrayList<>();
        input.add(result);
        input.add(values);
        input.add(arrayList);

        // 调用对接平台服务,调用方案接口
        try {
            Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("isc", "iscb",
                    "IscFlowService", "execute", new Object[]{"KD_SRM_SRC_CONTRACT_TO_CONTRACT(EAS)", input});
            // 处理返回json
            dealResult(resultMap, plugIn);
        } catch (Exception e) {
            plugIn.getView().showErrorNotification(e.getMessage());
        }
        // Runs after both a handled reply and a caught exception, so the form is refreshed either
        // way.
        plugIn.getView().invokeOperation("refresh");

    }

    /**
     * 处理返回结果
     *
     * @param resultMap 返回结果
     * @param plugIn 当前插件
     */
    protected void dealResult(Map<String, Object> resultMap, AbstractBillPlugIn plugIn) {
        if (plugIn == null || resultMap == null) {
            return;
        }
        // 处理output
        LinkedHashMap<String, Object> outputMap = (LinkedHashMap) resultMap.get("output");
        if (outputMap == null) {
            return;
        }
        // 处理返回resResultMap
        LinkedHashMap<String, Object> resResultMap = (LinkedHashMap) outputMap.get("resResultMap");
        if (resResultMap == null) {
            return;
        }
        // 公共错误
        if (resResultMap.get("error") != null) {
            plugIn.getView().showErrorNotification(
                    ResManager.loadKDString("下推eas采购合同失败，详细信息请登录eas系统查看日志。",
                            "SrcContractToEasContractCloseCallBack_1", "scm-src-formplugin"));
            return;
        }
        String billId = plugIn.getView().getModel().getDataEntity(true).getString("id");
        LinkedHashMap<String, Object> reInfoMap = (LinkedHashMap) resResultMap.get(billId);
        // A per-bill code of 200 is success; any other code shows the message the flow returned
        // for this bill.
        if ((int) reInfoMap.get("code") != 200) {
            plugIn.getView().showErrorNotification((String) reInfoMap.get("message"));
            return;
        }
        plugIn.getView().showSuccessNotification(ResManager.loadKDString("下推eas采购合同成功。",
                "SrcContractToEasContractCloseCallBack_0", "scm-src-formplugin"));
    }

}
