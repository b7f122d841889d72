// Stand-in for the host platform's parameters of a list to show (an F7 selection list).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String billFormId;

    /** The entity whose objects the list shows. */
    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** Whether several rows may be picked. */
    public void setMultiSelect(boolean multiSelect) {
        setCustomParam("multiselect", multiSelect);
    }
}
