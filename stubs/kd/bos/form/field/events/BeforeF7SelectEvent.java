// Stand-in for the host platform's event before an F7 selection list opens.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.CancelEventArgs;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private final IDataEntityProperty property;
    private final int row;
    private final FormShowParameter formShowParameter;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private String sourceMethod;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.row = row;
        this.formShowParameter = formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** How the selection started: null for the user's click, "setItemByNumber" for a value set by number in code. */
    public String getSourceMethod() {
        return sourceMethod;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }
}
