// Replacement of the sourcing platform module's context of an extension filter: the form, the bill,
// its project, the filter's number and the caller's parameters.
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class ExtFilterContext {

    private IFormView view;
    private DynamicObject billObj;
    private DynamicObject projectObj;
    private String number;
    private Map<String, Object> paramMap = new HashMap<>();

    public void setView(IFormView view) {
        this.view = view;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }
}
