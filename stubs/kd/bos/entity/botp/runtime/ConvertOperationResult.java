// Stand-in for the host platform's result of a push: success, message and the target bills made.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a push's outcome: success starts true, message empty, and the collection getters hand out
 * the live lists, sets and map, which callers fill.
 */
public class ConvertOperationResult {

    private boolean success = true;
    private String message = "";
    private Date finishedTime;
    private final List<String> cachePageIds = new ArrayList<>();
    private final Map<String, String> cacheTargetObjStr = new HashMap<>();
    private final Set<Object> targetBillIds = new LinkedHashSet<>();
    private final Set<Object> dataMutexSrcBillIds = new HashSet<>();
    private final List<Object> billReports = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(Date finishedTime) {
        this.finishedTime = finishedTime;
    }

    public List<String> getCachePageIds() {
        return cachePageIds;
    }

    public Map<String, String> getCacheTargetObjStr() {
        return cacheTargetObjStr;
    }

    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }

    public Set<Object> getDataMutexSrcBillIds() {
        return dataMutexSrcBillIds;
    }

    public List<Object> getBillReports() {
        return billReports;
    }
}
