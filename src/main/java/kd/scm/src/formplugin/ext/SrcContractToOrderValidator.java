/*
 * Checks the bill's entries before the purchase-order push and records what the later push steps
 * read. validate walks either the selected grid rows or, when none are selected, every row. Each
 * row must pass the SupplierUtil supplier checks, the quantity check in validateQty and the
 * single-request-source rule in validateReqSource, and problems cancel the operation through args.
 * After the checks it caches the common request source under "source" and the selected entry ids
 * as JSON under "selectRows", which SrcContractToOrderBotp and SrcContractToOrderCloseCallBack
 * read back. The returned code is "XK" when the XK configuration exists and "EAS" otherwise.
 */
package kd.scm.src.formplugin.ext;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 返回拼装弹出框标准id 例如: XK 星空 EAS
 */
public class SrcContractToOrderValidator implements IExtendPlugin{
    public String validate(IFormView srcBillView,BeforeDoOperationEventArgs args) {
        StringBuilder sb = new StringBuilder();
        if (srcBillView != null) {
            EntryGrid grid = (EntryGrid)srcBillView.getControl("entryentity");
            int[] selectRows =  grid.getSelectRows();

            // selectMap maps a grid row index to its position in the selection, so entry ids are
            // stored in selection order. For selected rows 4 then 1, row 4's id goes to slot 0 and
            // row 1's id to slot 1.
            Map<Integer,Integer> selectMap = new HashMap<>(selectRows.length);
            DynamicObjectCollection entryentity = srcBillView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

            for(int i=0; i< selectRows.length; i++){
                selectMap.put(selectRows[i],i);
            }
            boolean isSelect =false;
            // With nothing selected this array has length zero, so "selectRows" caches an empty
            // list while every row is still validated.
            long[] selectEntryId = new long[selectRows.length];//选中的分录主键id
            boolean flag = true;
            String source = "";
            if(selectRows != null && selectRows.length > 0) {
                isSelect=true;
            }
            for(int i =0; i< entryentity.size() ; i++){
                DynamicObject info = entryentity.get(i);
                if(isSelect && !selectMap.containsKey(i)){
                    continue;
                }
                if (isSelect) {
                    long entryId = info.getLong("id");//分录主键id
                    selectEntryId[selectMap.get(i)] = entryId;
                }
                // The first row whose supplier fails isBdSupplier ends the loop. Later rows are
                // not checked, and neither cache is written.
                flag = SupplierUtil.isBdSupplier(info);
                if (!flag) {
                    break;
                }
                boolean isQZGYS = SupplierUtil.isQZGYS(info.getLong("supplier_id"));
                if (isQZGYS) {
                    // Each flagged row adds its own line with the row's seq, and checking of that
                    // row continues.
                    sb.append(MessageFormat.format(ResManager.loadKDString("第{0}行供应商为潜在供应商。",
                            "SrcContractToOrderValidator_3", "scm-src-formplugin", new Object[0]), info.getInt("seq"))).append("\r\n");
                }

                //数量校验
                this.validateQty(srcBillView,info,sb);

                String reqsource = info.getString("reqsource");
                //请求来源
                source = this.validateReqSource(args,source,reqsource);
                // A mixed source stops validation at once with its own message, and anything
                // already collected in sb is not shown.
                if (args.isCancel()) {
                    srcBillView.showErrorNotification(ResManager.loadKDString("多种数据来源的申请单无法下推采购订单。", "SrcContractToOrderValidator_1", "scm-src-formplugin", new Object[0]));
                    return "";
                }
            }
            // All collected row messages are shown together and cancel the operation.
            if (!StringUtils.isBlank(sb.toString())) {
                args.setCancel(true);
                srcBillView.showErrorNotification(sb.toString());
            }
            if (!flag) {
                srcBillView.showErrorNotification(ResManager.loadKDString("先维护正式供应商数据后再关联生成采购订单。",
                        "SrcContractToOrderValidator_2", "scm-src-formplugin", new Object[0]));
                return "";
            }
            srcBillView.getPageCache().put("source",source);
            srcBillView.getPageCache().put("selectRows", JacksonJsonUtil.toJSON(selectEntryId));
        }
        // The code is returned even when the view is null and no checks ran.
        if (ApiConfigUtil.hasXKScmConfig()) {
            return "XK";
        } else {
            return "EAS";
        }
    }

    /**
     * 验证请求来源，不能一起下推采购订单
     * @param args
     * @param source
     * @param reqsource
     * @return
     */
    protected String validateReqSource(BeforeDoOperationEventArgs args,String source,String reqsource) {
        // A blank source means no earlier row set one, so the current value is adopted. If the
        // first row's value is blank, the next row's value becomes the reference and no cancel
        // results.
        if (StringUtils.isBlank(source)) {
            return reqsource;
        } else {
            if (!source.equals(reqsource)) {
                args.setCancel(true);
            }
        }
        return source;
    }

    /**
     * 数量校验
     * @param srcBillView
     * @param info
     * @param sb
     */
    protected void validateQty(IFormView srcBillView,DynamicObject info,StringBuilder sb) {
        boolean iscontrolqty = true;
        boolean isEas = ApiConfigUtil.hasEASScmConfig();
        if (info != null && srcBillView != null) {
            BigDecimal qty;
            BigDecimal orderqty;
            // With EAS configured, the base-unit quantities and the row's own iscontrolqty flag
            // are used. Otherwise the plain quantities are compared and control stays on.
            if(isEas){
                qty = info.getBigDecimal("cfmbaseqty"); // 数量
                orderqty = info.getBigDecimal("orderbaseqty"); // 关联订单数量
                iscontrolqty = info.getBoolean("iscontrolqty");
            }else {
                qty = info.getBigDecimal("qty"); // 数量
                orderqty = info.getBigDecimal("orderqty"); // 关联订单数量
            }

            // subtract is the quantity still free for ordering; for qty 10 and orderqty 4 it is 6.
            BigDecimal subtract = qty.subtract(orderqty);
            //星空：下推后关联订单数量大于定标数量的申请单不允许下推采购订单
            showMessage(subtract,iscontrolqty,sb,isEas, info);
        }
    }

    private void showMessage(BigDecimal subtract,boolean iscontrolqty,StringBuilder sb,boolean isEas, DynamicObject info){
        //2、下推不控制数量
        if (!iscontrolqty || subtract.compareTo(BigDecimal.ZERO) > 0 || isEas) {
            return;
        }
        //1.星空：下推后关联订单数量大于定标数量的申请单不允许下推采购订单
        sb.append(MessageFormat.format(ResManager
                .loadKDString(
                        "第{0}行,数量不符合下推规则，请确保下推后关联订单数量小于等于定标数量。",
                        "SrcContractToOrderValidator_4",
                        "scm-src-formplugin", new Object[0]),
                info.getInt("seq")))
                .append("\r\n");
    }
}
