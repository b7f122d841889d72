/*
 * Opens the platform's push-down selection dialog with the "request" source and "order" target
 * entities. openBotp only proceeds when the XK or EAS API configuration exists. openBotpListPage
 * builds a modal form parameter and calls getBillIdInfo to attach either the source bill and entry
 * ids or a preset rule. The dialog caption depends on the "source" value that
 * SrcContractToOrderValidator.validate puts in the page cache, so that validation is expected to
 * run first. Closing the dialog calls back into the bill plugin under the action id "botpList".
 */
package kd.scm.src.formplugin.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.scm.common.util.ApiConfigUtil;

public class SrcContractToOrderBotp {

    public void openBotp(AbstractBillPlugIn srcBillPlugIn,IFormView srcBillView){
        //判断是否由参数配置
        if (ApiConfigUtil.hasXKScmConfig()  || ApiConfigUtil.hasEASScmConfig()){
            String targetEntity = "order";
            String sourceEntity = "request";
            this.openBotpListPage(sourceEntity, targetEntity,srcBillPlugIn,srcBillView);
        }
    }

    protected void openBotpListPage(String sourceEntity, String targetEntity,AbstractBillPlugIn srcBillPlugIn,IFormView srcBillView) {// 弹出下推列表界面
        // A null plugin skips the dialog entirely, because both the callback target and the view
        // that shows the form come from it.
        if (srcBillPlugIn != null) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("pbd_common_botp");
            formShowParameter.setCustomParam("sourceentity", sourceEntity);
            // The cached value is the request source that the validator found common to all
            // checked rows. "1", "3" and "4" get their own captions, and every other value falls
            // to the default caption.
            String source = srcBillView.getPageCache().get("source");
            switch(source){
                case "1":
                    formShowParameter.setCustomParam("sourceentityname", ResManager.loadKDString("寻源申请", "SrcContractToOrderBotp_3", "scm-src-formplugin", new Object[0]));
                    break;
                case "3":
                    formShowParameter.setCustomParam("sourceentityname", ResManager.loadKDString("项目立项", "SrcContractToOrderBotp_5", "scm-src-formplugin", new Object[0]));
                    break;
                case "4":
                    formShowParameter.setCustomParam("sourceentityname", ResManager.loadKDString("项目启动", "SrcContractToOrderBotp_6", "scm-src-formplugin", new Object[0]));
                    break;
                default:
                    formShowParameter.setCustomParam("sourceentityname", ResManager.loadKDString("采购申请", "SrcContractToOrderBotp_4", "scm-src-formplugin", new Object[0]));
                    break;
            }
            formShowParameter.setCustomParam("targetentity", targetEntity);
            formShowParameter.setCustomParam("targetentityname", ResManager.loadKDString("采购订单", "SrcContractToOrderBotp_1", "scm-src-formplugin", new Object[0]));
            // The "invisible" list names the dialog fields to hide, here only "replenishtype".
            List<String> element = new ArrayList<>(10);
            element.add("replenishtype");
            formShowParameter.setCustomParam("invisible",element);
            Map<String, Object> billInfoMap = this.getBillIdInfo(srcBillPlugIn);
            formShowParameter.setCustomParam("customParams", billInfoMap);
            // The bill plugin recognises this dialog's return data by the action id "botpList".
            formShowParameter.setCloseCallBack(new CloseCallBack(srcBillPlugIn, "botpList"));
            srcBillPlugIn.getView().showForm(formShowParameter);
        }
    }

    public Map<String, Object> getBillIdInfo(AbstractBillPlugIn srcBill) {
        Map<String, Object> dataMap = new HashMap<>(8);
        if (srcBill != null) {
            DynamicObjectCollection rows = srcBill.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            Set<String> billIdSet = new HashSet<>();
            Set<String> sourceEntryIdSet = new HashSet<>();
            // Only rows with reqsource "2" contribute ids. String.valueOf turns a missing id into
            // the text "null", which passes isNotEmpty. Example: rows with reqsource "2", "2" and
            // "1" and bill ids 100, 100 and 200 give billIdSet {100}.
            for(DynamicObject entry:rows){
                String srcBillId = String.valueOf(entry.get("sourcebillid"));
                String sourceEntryId = String.valueOf(entry.get("sourceentryid"));
                String reqsource = String.valueOf(entry.get("reqsource"));
                if (StringUtils.isNotEmpty(srcBillId) && "2".equals(reqsource)) {
                    billIdSet.add(srcBillId);
                }
                if (StringUtils.isNotEmpty(sourceEntryId) && "2".equals(reqsource)) {
                    sourceEntryIdSet.add(sourceEntryId);
                }
            }
            // Both sets fill from the same rows, so they are empty together. With no qualifying
            // row the dialog gets a preset rule item with value "XH" instead of ids, and the two
            // map layouts never mix.
            if (billIdSet.isEmpty()){
                ComboItem ruleItem = new ComboItem();
                ruleItem.setValue("XH");
                ruleItem.setCaption(new LocaleString(ResManager.loadKDString("下推采购订单", "SrcContractToOrderBotp_2", "scm-src-formplugin", new Object[0])));
                dataMap.put("botprule", ruleItem);
            } else {
                dataMap.put("billId", billIdSet);// 带入源单id
                dataMap.put("entryId", sourceEntryIdSet);// 带入源单分录id
            }
        }
        // A null plugin yields an empty map.
        return dataMap;
    }
}
