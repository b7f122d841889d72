/*
 * Rejects the operation when the quotes on the form are out of date. Quotes queried for the view
 * are compared with every entry row, and a row that matches a quote on both purchase-list id and
 * supplier id is stale when its turns differ or that quote is already decided.
 */
package kd.scm.src.formplugin.negotiate;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * 校验是否是最新的报价单，如果不是，不允许操作
 */
public class SrcNegotiateVerifyNewQuote implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        verifyNewQuote(context);
    }

    protected void verifyNewQuote(ExtPluginContext context) {
        Map<String, DynamicObject> entryId_entryMap = SrcNegotiateUtil.queryQuote(context.getView());
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");
        // An empty query result skips the comparison altogether.
        if (!CollectionUtils.isEmpty(entryId_entryMap)){
            entryId_entryMap.forEach((entryId, obj) -> {
                // Example: a row at turns 2 against a quote at turns 3 for the same item and
                // supplier fails; at equal turns it fails only when the quote is marked decided.
                rows.forEach(row -> {
                    //同一标的和供应商的报价轮次已变化或已定标，则提示存在最新报价信息
                    if(Objects.equals(obj.getString("purlist.id"),row.getString("purlist.id"))
                            && Objects.equals(obj.getString("supplier.id"),row.getString("supplier.id"))
                            && (!Objects.equals(row.getString("turns"),obj.getString("turns")) || obj.getBoolean("isdecision"))){
                        getUnSuccedResult(context, ResManager.loadKDString("存在最新报价信息，请刷新单据后重试。", "SrcNegotiateVerifyNewQuote_0", "scm-src-formplugin", new Object[0]));
                    }
                });

            });
        }

    }
}
