// Replacement of the purchase-mall module's service that completes protocols pushed from sourcing
// contracts: a protocol takes its validity from the contract its rows came from.
package kd.scm.pmm.common.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Store;

public class IPmmSrcContactToProtocolAfterConvertService {

    /**
     * For each protocol (by the contract entry ids its rows came from), the header values to set:
     * effectdate and invaliddate from the contract's startdate and enddate.
     */
    public Map<Long, Map<String, Object>> getUpdateFieldMap(Map<Long, Long> contractEntryIdToProtocolId) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject contract : Store.all("src_contract")) {
            for (Object value : contract.getDataEntityType().getProperties().keySet().stream().map(contract::get).toArray()) {
                if (!(value instanceof DynamicObjectCollection)) {
                    continue;
                }
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    Long protocolId = contractEntryIdToProtocolId.get(row.getLong("id"));
                    if (protocolId != null) {
                        Map<String, Object> values = result.computeIfAbsent(protocolId, k -> new HashMap<>());
                        values.put("effectdate", contract.getDate("startdate"));
                        values.put("invaliddate", contract.getDate("enddate"));
                    }
                }
            }
        }
        contractEntryIdToProtocolId.values().forEach(id -> result.putIfAbsent(id, new HashMap<>()));
        return result;
    }
}
