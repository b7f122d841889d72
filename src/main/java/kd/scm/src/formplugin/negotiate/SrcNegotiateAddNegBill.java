/*
 * Extension handler that adds a negotiation bill for the project from the quote rows selected in
 * the view. process delegates to addNegBill, which first runs createNegotiateBill. Only if the
 * context still reports success does it refresh the project's bid-opening status, show the
 * viewnegbill control and set a success message. createNegotiateBill either creates a new
 * src_negotiatebill or adds the selected quotes to the existing non-replenishment bill. It then
 * records the bill id in the page cache under billid, or passes the collected error text to
 * getUnSuccedResult.
 */
package kd.scm.src.formplugin.negotiate;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 *  添加议价
 */
public class SrcNegotiateAddNegBill implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        this.addNegBill(context);
    }

    protected void addNegBill(ExtPluginContext context) {
        createNegotiateBill(context);
        if (context.isSucced()) {
            // 设置项目开标状态
            SrcBidOpenFacade.setProjectOpenStatus(context.getProjectId());
            context.getView().setVisible(Boolean.TRUE, "viewnegbill");
            context.setMessage(ResManager.loadKDString("添加议价成功", "SrcNegotiateAddNegBill_0", "scm-src-formplugin"));
        }
    }

    private void createNegotiateBill(ExtPluginContext context) {
        String billId = "";
        // 谈判轮次
        String turns = "";
        // 单据实体标识
        String formId = "src_negotiatebill";
        String pkValue = String.valueOf(context.getProjectId());
        StringBuilder errorMessage = new StringBuilder();
        DynamicObject multiquotebill = null;
        // 获取选中的报价数据
        Map<String, List<DynamicObject>> selectData = SrcNegotiateUtil.getQuoteData(context.getView());
        // 只取非补充要求的议价单
        QFilter qfilter = new QFilter("project.id", "=", context.getProjectId()).and("isreplenish", "=", "0");
        // Only the project's non-replenishment bill returned by getQuoteBill is considered. Null
        // means no negotiation exists yet, so the first round is created in the else branch with
        // empty turns.
        multiquotebill = SrcNegotiateUtil.getQuoteBill(formId, qfilter);
        if (multiquotebill != null) {
            billId = multiquotebill.getString("id");
            String bizstatus = multiquotebill.getString("bizstatus");
            String billstatus = multiquotebill.getString("billstatus");
            Date deadline = multiquotebill.getDate("deadline");
            boolean isDead = false;
            // 判断截止日期是否已过
            if (deadline != null && TimeServiceHelper.now().after(deadline)) {
                isDead = true;
            }
            // 业务状态为已审核或已关闭时，直接新建议价单
            if (StringUtils.equals(bizstatus, BillStatusEnum.AUDIT.getVal())
                    || StringUtils.equals(bizstatus, BillStatusEnum.CLOSED.getVal()) || isDead) {
                turns = multiquotebill.getString("turns");
                billId = SrcNegotiateUtil.createNegotiateBill(multiquotebill, selectData, formId, pkValue, turns,
                        errorMessage);
            }
            else {
                // For a bill still in progress, only offline negotiation by line or by package can
                // start a new round, and only when billstatus is C. Online types and offline bills
                // not at C instead get the selected quotes added to the existing bill, and billId
                // keeps that bill's id.
                String negotiateType = multiquotebill.getString("negotiatetype");
                if (SrcNegotiatetypeEnums.OFFLINE_PURLIST.getValue().equals(negotiateType)
                        || SrcNegotiatetypeEnums.OFFLINE_PACKAGE.getValue().equals(negotiateType)) {
                    if (StringUtils.equals(billstatus, "C")) {
                        turns = multiquotebill.getString("turns");
                        // 线下议价且上一单已审核时新增议价单
                        billId = SrcNegotiateUtil.createNegotiateBill(multiquotebill, selectData, formId, pkValue, turns,
                                errorMessage);
                    }
                    else {
                        SrcNegotiateUtil.setMultiquotecomdata(multiquotebill, selectData);
                    }
                }
                else {
                    SrcNegotiateUtil.setMultiquotecomdata(multiquotebill, selectData);
                }
            }
        }
        else {
            // 首次谈判(新建议价)逻辑
            billId = SrcNegotiateUtil.createNegotiateBill(multiquotebill, selectData, formId, pkValue, turns,
                    errorMessage);
        }
        // createNegotiateBill reports problems by appending to errorMessage, so any text here
        // means failure and the page cache is left unchanged.
        if (errorMessage.length() > 0) {
            getUnSuccedResult(context, errorMessage.toString());
        }
        else {
            IPageCache pageCache = context.getView().getPageCache();
            pageCache.put("billid", billId);
        }
    }

}
