/*
 * After demands are converted into purchase lists, fills the exchange rate and tax rate of each
 * list row through a shared utility, handling one target bill at a time.
 */
package kd.scm.src.formplugin.botp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.scm.pds.common.util.SrcExchangeRateUtils;

/**
 * 寻源需求转采购清单插件
 */
public class SrcDemand2PurlistConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        //获取目标单据主实体
        BillEntityType tgtMainType = getTgtMainType();
        ExtendedDataEntitySet tgt = e.getTargetExtDataEntitySet();

        ExtendedDataEntity[] entities = tgt.FindByEntityKey(tgtMainType.toString());
        for (int i = 0; i < entities.length; i++) {
            DynamicObject bill = entities[i].getDataEntity();
            setDefaultExchangeRate(bill.getDynamicObjectCollection("entryentity"));
        }
    }

    /**
     * 采购清单设置默认的汇率和税率
     * @param cols 采购清单明细
     */
    private void setDefaultExchangeRate(DynamicObjectCollection cols){

        // The message builder and cache are created per bill, so values cached for one bill's rows
        // are reused by its later rows but are not carried over to the next bill.
        StringBuilder currMsgSb = new StringBuilder();
        Map<String,Object> cacheMap = new HashMap<>(8);
        // Each row is updated in place through the object passed to the utility.
        for (DynamicObject col : cols) {
            //设置行汇率和税率
            SrcExchangeRateUtils.getExchangeRate(col,currMsgSb, cacheMap);
        }
    }
}
