// Stand-in for the host platform's column of a list's filter panel: its field and default value.
package kd.bos.filter;

public class FilterColumn {

    private final String fieldName;
    private Object defaultValue;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
