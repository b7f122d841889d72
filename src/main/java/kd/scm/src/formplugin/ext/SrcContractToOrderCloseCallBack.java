/*
 * Handles the data returned when the push-down dialog closes and passes it to the execute method
 * of IscFlowService under the flow name "KD_SRM_SRC_CONTRACT_TO_ORDER(XK)". callBack builds a
 * three-element input from three parts: the dialog's result map, the current bill's primary key,
 * and the entry ids that SrcContractToOrderValidator cached under "selectRows". It then invokes
 * the service through DispatchServiceHelper. dealResult maps the returned per-entry errors back
 * onto the bill's entries and shows either the joined errors or a success message. The bill is
 * refreshed after every call that reaches the service, whether it returned or threw.
 */
package kd.scm.src.formplugin.ext;

import java.io.IOException;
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
 * 采购合同下推星空采购订单CloseCallBack
 */
public class SrcContractToOrderCloseCallBack implements IExtendPlugin {

    private static final Log log = LogFactory.getLog(SrcContractToOrderCloseCallBack.class);

    public void callBack(AbstractBillPlugIn srcBillPlugIn, ClosedCallBackEvent evet) {
        Object returnData = evet.getReturnData();
        if (returnData == null || srcBillPlugIn == null) {
            return;
        }
        // The return data is cast to a map, and an empty map stops here just like a null one.
        Map<String, Object> result = (Map<String, Object>) returnData;
        if(CollectionUtils.isEmpty(result)){
            return;
        }

        // The cached JSON is the array of selected entry ids. On a parse error only a log line is
        // written, and a null list is sent as the third input element.
        String selectRows = srcBillPlugIn.getPageCache().get("selectRows");
        List<Long> arrayList = null;
        try{
            arrayList = JacksonJsonUtil.fromJSON(selectRows, ArrayList.class);
        }catch(IOException e){
            log.error("selectRows JacksonJsonUtil format exception"+e.getMessage());
        }
        Object pkValue = srcBillPlugIn.getView().getModel().getDataEntity().getPkValue();
        List<Object> values = new ArrayList<Object>();
        values.add(pkValue);

        // The service reads its input by position: the dialog result, then a one-element list
        // holding the bill id, then the selected entry ids.
        List<Object> input = new ArrayList<Object>();
        input.add(result);
        input.add(values);
        input.add(arrayList);
        try {
            Map<String,Object> resultMap = (Map<String,Object>)DispatchServiceHelper.invokeBizService("isc", "iscb",
                    "IscFlowService", "execute", new Object[]{"KD_SRM_SRC_CONTRACT_TO_ORDER(XK)", input });
            this.dealResult(resultMap, srcBillPlugIn);
        } catch (Exception e) {
            srcBillPlugIn.getView().showErrorNotification(e.getMessage());
        }
        // Runs after both success and failure so the form shows whatever state the service left.
        srcBillPlugIn.getView().invokeOperation("refresh");
    }

    /**
     * Expects resultMap.output.resResultMap, keyed by entry id, each value with an optional
     * "error". If output or resResultMap is missing it returns with no notification, as it does
     * for a null resultMap.
     */
    protected void dealResult(Map<String,Object> resultMap, AbstractBillPlugIn srcBillPlugIn) {
        StringBuilder stringBuilder = new StringBuilder();
        if (srcBillPlugIn != null && resultMap != null){
            if(resultMap != null) {
                LinkedHashMap<String,Object> outputMap = (LinkedHashMap<String,Object>)resultMap.get("output");
                if(outputMap == null){
                    return;
                }
                LinkedHashMap<String,Object> resResultMap = (LinkedHashMap<String,Object>)outputMap.get("resResultMap");
                if(resResultMap == null){
                    return;
                }
                DynamicObjectCollection rows = srcBillPlugIn.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                // Only entries present in resResultMap under their id are checked, and the rest
                // are skipped. Example: with entries 11 and 12 and resResultMap {11: {error:
                // "x"}}, the text "x" plus a line break is shown as an error.
                for(DynamicObject entry:rows){
                    LinkedHashMap<String,String> infos = (LinkedHashMap<String,String>)resResultMap.get(entry.getString("id"));
                    if (infos == null){
                        continue;
                    }
                    String error = infos.get("error");
                    if (StringUtils.isNotBlank(error)){
                        stringBuilder.append(error).append("\r\n");
                    }
                }
            }
            // If no entry carried a non-blank error, including when no id matched, the success
            // message is shown.
            if (StringUtils.isNotBlank(stringBuilder.toString())){
                srcBillPlugIn.getView().showErrorNotification(stringBuilder.toString());
            } else {
                srcBillPlugIn.getView().showSuccessNotification(ResManager.loadKDString("下推星空采购订单成功。", "SrcContractToOrderCloseCallBack_0", "scm-src-formplugin", new Object[0]));
            }

        }
    }
}
