// Replacement of the sourcing platform module's extension registry: the state that the handlers of
// one number share while ExtPluginFactory runs them. A context starts succeeded and verified.
package kd.scm.pds.common.extplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;

/**
 * A mutable holder with a getter and setter per field, through which one handler's outcome
 * (succed, verifyOk, message) reaches the next; with runAll false, ExtPluginFactory stops once
 * succed is false. paramMap and paramMap2 are created with the context and have no setters, so
 * handlers share data by adding entries to them. pluginNumber has no setter and is
 * package-private, and ExtPluginFactory assigns it before each handler runs.
 */
public class ExtPluginContext {
    String pluginNumber;
    private IFormView view;
    private String operationKey;
    private String entityId;
    private long projectId;
    private DynamicObject projectObj;
    private long billId;
    private DynamicObject billObj;
    private boolean succed = true;
    private boolean verifyOk = true;
    private String message;
    private final Map<String, Object> paramMap = new HashMap<>();
    private final Map<String, Object> paramMap2 = new HashMap<>();
    private Map<String, Object> objMap3;
    private QFilter qfilters;
    private int index;
    private int[] selectIndexs;
    private DynamicObject[] rows;
    private List<DynamicObject> sourceObjs;
    private Set<String> compKeys;
    private Set<String> excludedFields;
    private DynamicObject extFilterObj;
    private TableValueSetter ts;
    private String sourceBill;
    private EventObject eventObj;
    private PropertyChangedArgs propertyChangeArgs;
    private HyperLinkClickEvent hyperLinkClickEvent;
    private BeforeDoOperationEventArgs beforeDoOperationEventArgs;
    private AfterDoOperationEventArgs afterDoOperationEventArgs;

    /** The number under which the registry runs the current handler. */
    public String getPluginNumber() {
        return pluginNumber;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public DynamicObject getProjectObj() {
        return projectObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public boolean isVerifyOk() {
        return verifyOk;
    }

    public void setVerifyOk(boolean verifyOk) {
        this.verifyOk = verifyOk;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public Map<String, Object> getParamMap2() {
        return paramMap2;
    }

    public Map<String, Object> getObjMap3() {
        return objMap3;
    }

    public void setObjMap3(Map<String, Object> objMap3) {
        this.objMap3 = objMap3;
    }

    public QFilter getQfilters() {
        return qfilters;
    }

    public void setQfilters(QFilter qfilters) {
        this.qfilters = qfilters;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int[] getSelectIndexs() {
        return selectIndexs;
    }

    public void setSelectIndexs(int[] selectIndexs) {
        this.selectIndexs = selectIndexs;
    }

    public void setRows(DynamicObject[] rows) {
        this.rows = rows;
    }

    /** The rows handed to the handlers (such as a bill's entry rows). */
    public DynamicObject[] getRows() {
        return rows;
    }

    public List<DynamicObject> getSourceObjs() {
        return sourceObjs;
    }

    public void setSourceObjs(List<DynamicObject> sourceObjs) {
        this.sourceObjs = sourceObjs;
    }

    public Set<String> getCompKeys() {
        return compKeys;
    }

    public void setCompKeys(Set<String> compKeys) {
        this.compKeys = compKeys;
    }

    public Set<String> getExcludedFields() {
        return excludedFields;
    }

    public void setExcludedFields(Set<String> excludedFields) {
        this.excludedFields = excludedFields;
    }

    public DynamicObject getExtFilterObj() {
        return extFilterObj;
    }

    public void setExtFilterObj(DynamicObject extFilterObj) {
        this.extFilterObj = extFilterObj;
    }

    public TableValueSetter getTs() {
        return ts;
    }

    public void setTs(TableValueSetter ts) {
        this.ts = ts;
    }

    public void setSourceBill(String sourceBill) {
        this.sourceBill = sourceBill;
    }

    public PropertyChangedArgs getPropertyChangeArgs() {
        return propertyChangeArgs;
    }

    public void setEventObj(EventObject eventObj) {
        this.eventObj = eventObj;
    }

    public void setPropertyChangeArgs(PropertyChangedArgs propertyChangeArgs) {
        this.propertyChangeArgs = propertyChangeArgs;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public void setHyperLinkClickEvent(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public BeforeDoOperationEventArgs getBeforeDoOperationEventArgs() {
        return beforeDoOperationEventArgs;
    }

    public void setBeforeDoOperationEventArgs(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        this.beforeDoOperationEventArgs = beforeDoOperationEventArgs;
    }

    public void setAfterDoOperationEventArgs(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        this.afterDoOperationEventArgs = afterDoOperationEventArgs;
    }

    public AfterDoOperationEventArgs getAfterDoOperationEventArgs() {
        return afterDoOperationEventArgs;
    }
}
