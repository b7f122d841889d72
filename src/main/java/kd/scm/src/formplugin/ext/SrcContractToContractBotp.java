/*
 * Opens the platform's push-down dialog that turns this sourcing contract's rows into a purchase
 * contract, and builds the parameters that dialog needs. openBotp checks for the XK or EAS
 * integration config, openBotpListPage fills a modal form's custom parameters, and getBillIdInfo
 * supplies either the source bill and entry ids or a default rule. The page-cache key "source"
 * must already be written, as SrcContractToContractValidator.validate does, before the dialog
 * opens, because the caption switch reads it. When the dialog closes, the platform calls back into
 * the source plug-in under the key "botpList".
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

public class SrcContractToContractBotp {

    /**
     * 打开下推采购合同界面
     * @param plugIn 源单插件
     * @param formView 源单视图
     */
    public void openBotp(AbstractBillPlugIn plugIn, IFormView formView) {
        // Without either integration config the method does nothing, so no dialog appears.
        if (ApiConfigUtil.hasXKScmConfig() || ApiConfigUtil.hasEASScmConfig()) {
            // The source entity is fixed as "request" and the target as "contract" whatever data
            // source the rows came from; only the displayed source name varies below.
            openBotpListPage("request", "contract",plugIn, formView);
        }
    }

    /**
     * 打开botp下推界面
     *
     * @param sourceEntity 源单
     * @param targetEntity 目标单
     * @param plugIn       源单界面插件
     * @param view         源单界面
     */
    protected void openBotpListPage(String sourceEntity, String targetEntity,
                                    AbstractBillPlugIn plugIn, IFormView view) {
        // A null plug-in leaves no view to show the form from, so nothing opens.
        if (plugIn != null) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("pbd_common_botp");
            formShowParameter.setCustomParam("sourceentity", sourceEntity);
            // The value is the single reqsource shared by the checked rows, cached by the
            // validator; e.g. "3" gives the project-approval caption, while "2" or any unlisted
            // value falls to the purchase-request caption.
            String source = view.getPageCache().get("source");
            // 由不同数据来源下推时，在源单的名称要做相应的调整
            switch (source) {
                case "1":
                    formShowParameter.setCustomParam("sourceentityname",
                            ResManager.loadKDString("寻源申请", "SrcContractToContractBotp_3", "scm-src-formplugin"));
                    break;
                case "3":
                    formShowParameter.setCustomParam("sourceentityname",
                            ResManager.loadKDString("项目立项", "SrcContractToContractBotp_5", "scm-src-formplugin"));
                    break;
                case "4":
                    formShowParameter.setCustomParam("sourceentityname",
                            ResManager.loadKDString("项目启动", "SrcContractToContractBotp_6", "scm-src-formplugin"));
                    break;
                default:
                    formShowParameter.setCustomParam("sourceentityname",
                            ResManager.loadKDString("采购申请", "SrcContractToContractBotp_4", "scm-src-formplugin"));
                    break;
            }
            formShowParameter.setCustomParam("targetentity", targetEntity);
            formShowParameter.setCustomParam("targetentityname",ResManager.loadKDString("采购合同", "SrcContractToContractBotp_1", "scm-src-formplugin"));
            // 设置隐藏字段 补货类型
            List<String> element = new ArrayList<>(10);
            element.add("replenishtype");
            formShowParameter.setCustomParam("invisible", element);
            // 设置下推规则及筛选条件
            Map<String, Object> billInfoMap = getBillIdInfo(plugIn);
            formShowParameter.setCustomParam("customParams", billInfoMap);
            // The dialog's return data comes back to the plug-in's closed-callback handling under
            // the key "botpList".
            formShowParameter.setCloseCallBack(new CloseCallBack(plugIn, "botpList"));
            plugIn.getView().showForm(formShowParameter);
        }
    }

    /**
     * 获取所有源单的ID信息及各自选中行的信息
     *
     * @param plugIn 表单插件
     * @return 源单的ID信息及各自选中行的信息的Map
     */
    public Map<String, Object> getBillIdInfo(AbstractBillPlugIn plugIn) {
        // Stays empty when plugIn is null, so callers then get a map with neither a rule nor ids.
        Map<String, Object> dataMap = new HashMap<>(8);
        if (plugIn != null) {
            DynamicObjectCollection rows = plugIn.getView().getModel()
                    .getDataEntity(true).getDynamicObjectCollection("entryentity");
            Set<String> billIdSet = new HashSet<>();
            Set<String> sourceEntryIdSet = new HashSet<>();
            // Every entry row is scanned, not only the grid's selected ones.
            for (DynamicObject entry : rows) {
                String srcBillId = String.valueOf(entry.get("sourcebillid"));
                String sourceEntryId = String.valueOf(entry.get("sourceentryid"));
                String reqsource = String.valueOf(entry.get("reqsource"));
                // Only rows whose reqsource is "2" contribute; the sets drop duplicates, so three
                // rows pointing at bill 1001 give billIdSet {"1001"}.
                if (StringUtils.isNotEmpty(srcBillId) && "2".equals(reqsource)) {
                    billIdSet.add(srcBillId);
                }
                if (StringUtils.isNotEmpty(sourceEntryId) && "2".equals(reqsource)) {
                    sourceEntryIdSet.add(sourceEntryId);
                }
            }
            // With no source-"2" bill id the dialog gets the fixed rule "XH" instead of ids;
            // otherwise no rule is passed and only the two id sets go to the dialog.
            if (billIdSet.isEmpty()) {
                // 没有数据来源为2的源单时，使用默认的下推规则
                ComboItem ruleItem = new ComboItem();
                ruleItem.setValue("XH"); // 下推采购合同规则
                ruleItem.setCaption(new LocaleString(ResManager.loadKDString("下推采购合同", "SrcContractToContractBotp_2", "scm-src-formplugin")));
                dataMap.put("botprule", ruleItem);
            } else {
                dataMap.put("billId", billIdSet);
                dataMap.put("entryId", sourceEntryIdSet);
            }
        }
        return dataMap;
    }
}
