/*
 * After a sourcing contract is pushed down into protocol bills, maps each source contract entry id
 * to the id of the protocol holding it. It then asks a remote pmm service for the field values to
 * update per protocol and writes them onto the protocol header. Finally it copies the header's
 * effective and invalid dates into every row's price dates. The row copy runs after the header
 * update, so rows get the dates the service just set.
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
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @description 寻源合同下推协议转单插件
 */
public class SrcContract2PmmProtocolConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        BillEntityType tgtMainType = getTgtMainType();
        ExtendedDataEntitySet tgt = e.getTargetExtDataEntitySet();
        ExtendedDataEntity[] extendedDataEntities = tgt.FindByEntityKey(tgtMainType.toString());
        pmmProtocolDeal(extendedDataEntities);
    }

    private void pmmProtocolDeal(ExtendedDataEntity[] extendedDataEntities) {
        if (extendedDataEntities == null || extendedDataEntities.length == 0) {
            return;
        }
        // Keyed by srcbillentryid; when two rows carry the same source entry id, the later put
        // overwrites the earlier, so each entry maps to one protocol id.
        Map<Long, Long> srcContactEntryIdAndProtocolMap = new HashMap<>(extendedDataEntities.length);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity1");
            entryEntity.forEach(entry -> {
                Long l = srcContactEntryIdAndProtocolMap.put(entry.getLong("srcbillentryid"), dynamicObject.getLong("id"));
            });
        }
        // The result is keyed by protocol id, the same ids sent as map values, and each inner map
        // pairs a header field name with the value to set.
        Map<Long,Map<String, Object>> protocolInfoMap = (Map<Long, Map<String, Object>>) DispatchServiceHelper
                .invokeBizService("scm", "pmm","IPmmSrcContactToProtocolAfterConvertService"
                        ,"getUpdateFieldMap", new Object[] {srcContactEntryIdAndProtocolMap});

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            Map<String,Object> infoMap = protocolInfoMap.get(dynamicObject.getLong("id"));
            infoMap.forEach((key,value) -> {
                dynamicObject.set(key,value);
            });
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity1");
            for (DynamicObject row : entryEntity) {
                row.set("priceeffectdate",dynamicObject.getDate("effectdate"));
                row.set("priceinvaliddate",dynamicObject.getDate("invaliddate"));
            }
        }


    }

}
