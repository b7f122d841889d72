/*
 * Checks the contract's entry rows before a push-down and records what the push-down dialog and
 * close callbacks later read from the page cache. validate walks either the selected grid rows or,
 * when none are selected, every row; it stops on a row whose supplier is not a registered one,
 * collects potential-supplier warnings, and uses validateReqSource to require one shared data
 * source. When it gets through, it caches the agreed source under "source" and the selected entry
 * ids as JSON under "selectRows", then names the integration target.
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

public class SrcContractToContractValidator implements IExtendPlugin {

    /**
     * Returns "XK" when the XK config exists, otherwise "EAS"; an empty string means the check
     * stopped after showing a notification.
     */
    public String validate(IFormView view, BeforeDoOperationEventArgs args) {
        StringBuilder sb = new StringBuilder();
        if (view != null) {
            int[] selectRows = ((EntryGrid) view.getControl("entryentity")).getSelectRows();
            // Maps each selected row index to its position in the selection, e.g. selectRows {4,
            // 1} gives {4→0, 1→1}, so row 1's id lands in selectEntryId[1] and the cached ids keep
            // the selection order.
            Map<Integer, Integer> selectMap = new HashMap<>(selectRows.length);
            DynamicObjectCollection entryentity = view.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");

            for ( int i = 0; i < selectRows.length; i++ ) {
                selectMap.put(selectRows[i], i);
            }
            // Has length 0 when nothing is selected, so "selectRows" is cached as an empty JSON
            // array even though every row was checked.
            long[] selectEntryId = new long[selectRows.length];
            boolean flag = true;
            String source = "";
            boolean isSelect = false;
            if (selectRows != null && selectRows.length > 0) {
                isSelect = true;
            }
            for ( int i = 0; i < entryentity.size(); i++ ) {
                DynamicObject info = entryentity.get(i);
                // With no selection every row is validated; otherwise only the selected rows are.
                if (!isSelect || selectMap.containsKey(i)) {
                    if (isSelect) {
                        long entryId = info.getLong("id");
                        selectEntryId[selectMap.get(i)] = entryId; //取选择行数据
                    }
                    // 判断是否已建档供应商
                    flag = SupplierUtil.isBdSupplier(info);
                    if (!flag) {
                        break;
                    }
                    // 若该条分录关联的供应商为潜在供应商，记录提示信息
                    if (SupplierUtil.isQZGYS(info.getLong("supplier_id"))) {
                        sb.append(MessageFormat.format(
                                ResManager.loadKDString("第{0}行供应商为潜在供应商。",
                                        "SrcContractToContractValidator_4",
                                        "scm-src-formplugin"), info.getInt("seq")))
                                .append("\r\n");
                    }

                    // 校验多个数据来源提示不允许下推
                    String reqsource = info.getString("reqsource");
                    // The first non-blank reqsource becomes the reference; e.g. rows with "1",
                    // "1", "2" pass twice and cancel on the third, which returns "" at once
                    // without caching anything.
                    source = validateReqSource(args, source, reqsource);
                    if (args.isCancel()) {
                        view.showErrorNotification(ResManager.loadKDString("多种数据来源的申请单无法下推合同。",
                                "SrcContractToContractValidator_1", "scm-src-formplugin"));
                        return "";
                    }
                }
            }
            // Cancelling here still lets the page cache be written and the target name returned,
            // unless a non-registered supplier was also found.
            if (!StringUtils.isBlank(sb.toString())) {
                args.setCancel(true);
                view.showErrorNotification(sb.toString());
            }
            // Reached when the loop broke on a row whose supplier is not registered; nothing is
            // cached.
            if (!flag) {
                view.showErrorNotification(ResManager.loadKDString("先维护正式供应商数据后再关联生成合同。",
                        "SrcContractToContractValidator_2", "scm-src-formplugin"));
                return "";
            }
            view.getPageCache().put("source", source);
            view.getPageCache().put("selectRows", JacksonJsonUtil.toJSON(selectEntryId));
        }
        if (ApiConfigUtil.hasXKScmConfig()) {
            return "XK";
        }
        return "EAS";
    }

    /**
     * 校验多个数据来源提示不允许下推
     *
     * @param args event参数
     * @param source 当前source
     * @param reqSource 行信息里的source
     * @return 校验后source
     */
    protected String validateReqSource(BeforeDoOperationEventArgs args, String source, String reqSource) {
        // Blank means no row has set the source yet, so the row's value is adopted as the
        // reference.
        if (StringUtils.isBlank(source)) {
            return reqSource;
        } else {
            // A mismatch only flags the event; the caller checks isCancel and reports. The stored
            // source is kept, so each later row is compared with the first value.
            if (!source.equals(reqSource)) {
                args.setCancel(true);
            }
            return source;
        }
    }

    /**
     * 校验数量
     *
     * @param view 当前视图
     * @param info 分录数据
     * @param sb 提示信息
     */
    protected void validateQty(IFormView view, DynamicObject info, StringBuilder sb) {
        if (info != null && view != null) {
            BigDecimal qty = info.getBigDecimal("cfmbaseqty");
            BigDecimal orderqty = info.getBigDecimal("contractbaseqty");
            boolean iscontrolqty = info.getBoolean("iscontrolqty");
            // Remaining quantity is the confirmed base quantity minus the base quantity already on
            // contracts; e.g. 10 − 10 = 0 adds the message when quantity control is on, as does
            // any negative result.
            BigDecimal subtract = qty.subtract(orderqty);
            if (iscontrolqty && subtract.compareTo(BigDecimal.ZERO) <= 0) {
                sb.append(MessageFormat.format(
                        ResManager.loadKDString("第{0}行,定标基本数量不符合下推规则，请确保下推后关联合同基本数量小于等于定标基本数量。",
                                "SrcContractToContractValidator_3",
                                "scm-src-formplugin"), info.getInt("seq"))).append("\r\n");
            }
        }
    }

}
