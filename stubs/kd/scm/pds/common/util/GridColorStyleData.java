// Replacement of the sourcing platform module's grid colour request: the rows of an entry whose field
// holds one of the values given are shown in a background colour.
package kd.scm.pds.common.util;

import java.util.Set;

import kd.bos.form.IFormView;

public class GridColorStyleData {

    private IFormView view;
    private String entryName;
    private String fieldName;
    private Set<String> condition;
    private String backColor;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Set<String> getCondition() {
        return condition;
    }

    public void setCondition(Set<String> condition) {
        this.condition = condition;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
