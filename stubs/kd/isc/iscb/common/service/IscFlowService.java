// Stand-in for the integration platform's flow service, which hands bills to another purchasing
// system. That system is not here: the stand-in prints the call and answers that each bill handed
// over (the second input item, a list of bill ids) was accepted (code 200).
package kd.isc.iscb.common.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.standin.HostRunner;

public class IscFlowService {

    public Map<String, Object> execute(String scheme, List<Object> input) {
        HostRunner.print("isc: " + scheme + " " + input);
        LinkedHashMap<String, Object> resResultMap = new LinkedHashMap<>();
        for (Object billId : (List<?>) input.get(1)) {
            LinkedHashMap<String, Object> info = new LinkedHashMap<>();
            info.put("code", 200);
            resResultMap.put(String.valueOf(billId), info);
        }
        LinkedHashMap<String, Object> output = new LinkedHashMap<>();
        output.put("resResultMap", resResultMap);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("output", output);
        return result;
    }
}
