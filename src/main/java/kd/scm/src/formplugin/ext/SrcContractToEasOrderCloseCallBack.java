/*
 * Handles the close of the push-down dialog when the target is an EAS purchase order, in the same
 * way as the contract callback but through the flow "KD_SRM_SRC_CONTRACT_TO_ORDER(EAS)". callBack
 * builds the three-element input from the dialog's return data, the bill's primary key and the
 * cached "selectRows" entry ids, calls the isc dispatch service and then refreshes the view.
 * dealResult reports per-row failures: it looks up each entry row's id in the bill's reply map and
 * joins the failing rows' messages.
 */
package kd.scm.src.formplugin.ext;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 下推eas采购订单的关闭回调
 */
public class SrcContractToEasOrderCloseCallBack implements IExtendPlugin {
    // 日志对象
    private static final Log log = LogFactory.getLog(SrcContractToEasOrderCloseCallBack.class);

    /**
     * 关闭回调
     *
     * @param plugIn 当前插件
     * @param evet 回调事件
     */
    public void callBack(AbstractBillPlugIn plugIn, ClosedCallBackEvent evet) {
        Object returnData = evet.getReturnData();
        // Nothing returned from the dialog means nothing to push; the method exits before the
        // service call and the refresh.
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
            // A parse failure is only logged, and the flow then gets null as its selected-id
            // element.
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
                    "IscFlowService", "execute", new Object[]{"KD_SRM_SRC_CONTRACT_TO_ORDER(EAS)", input});
            // 处理返回json
            dealResult(resultMap, plugIn);
        } catch (Exception e) {
            // A failure in the call or in dealResult shows only the exception message, and the
            // refresh below still runs.
            plugIn.getView().showErrorNotification(e.getMessage());
        }
        plugIn.getView().invokeOperation("refresh");
    }

    /**
     * 处理返回结果
     *
     * @param resultMap 返回结果
     * @param plugIn 当前插件
     */
    protected void dealResult(Map<String, Object> resultMap, AbstractBillPlugIn plugIn) {
        // Per-row errors are collected here. The success message shows whenever none were
        // collected. Nothing is shown when resultMap is null.
        StringBuilder stringBuilder = new StringBuilder();
        // Every early return below, including a missing output or resResultMap level, ends without
        // the success message.
        if (plugIn == null) {
            return;
        }
        if (resultMap == null) {
            return;
        }
        if (resultMap != null) {
            // 处理output
            LinkedHashMap<String, Object> outputMap = (LinkedHashMap<String, Object>) resultMap.get("output");
            if (outputMap == null) {
                return;
            }
            // 处理返回resResultMap
            LinkedHashMap<String, Object> resResultMap = (LinkedHashMap<String, Object>) outputMap.get("resResultMap");
            if (resResultMap == null) {
                return;
            }
            // 公共错误
            String errorInfo = (String) resResultMap.get("error");
            // A general error replaces any per-row report with one message pointing to the EAS
            // log.
            if (errorInfo != null) {
                plugIn.getView().showErrorNotification(
                        ResManager.loadKDString("下推eas采购订单失败，详细信息请登录eas系统查看日志。",
                                "SrcContractToEasOrderCloseCallBack_1", "scm-src-formplugin"));
                return;
            }
            // 处理明细错误
            DynamicObjectCollection rows = plugIn.getView().getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");
            String billId = plugIn.getView().getModel().getDataEntity(true).getString("id");
            // Holds one map per entry id for this bill; each value may carry an "error" text.
            LinkedHashMap<String, Object> reInfoMap = (LinkedHashMap<String, Object>) resResultMap.get(billId);
            // All entry rows are checked, not only the pushed ones; a row with no reply entry or a
            // blank error counts as pushed. E.g. rows with seq 1 and 3 failing give two lines,
            // each "row N failed to push." followed by its error text.
            for (DynamicObject entry : rows) {
                LinkedHashMap<String, String> infos = (LinkedHashMap<String, String>) reInfoMap.get(entry.getString("id"));
                if (infos != null) {
                    String error = infos.get("error");
                    if (StringUtils.isNotBlank(error)) {
                        stringBuilder.append(MessageFormat.format(
                                ResManager.loadKDString("第{0}行下推失败。", "SrcContractToEasOrderCloseCallBack_2",
                                        "scm-src-formplugin"), entry.getInt("seq")));
                        stringBuilder.append(error).append("\r\n");
                    }
                }
            }
        }
        // The success message appears only when no matched row came back with an error.
        if (StringUtils.isNotBlank(stringBuilder.toString())) {
            plugIn.getView().showErrorNotification(stringBuilder.toString());
        } else {
            plugIn.getView().showSuccessNotification(ResManager.loadKDString("下推eas采购订单成功。",
                    "SrcContractToEasOrderCloseCallBack_0", "scm-src-formplugin"));
        }
    }

}
