// Replacement of the sourcing platform module's context of a mobile data handler: the mobile form,
// the bill shown, the entry to fill, the suffix of its fields, the fields left unformatted and the rows.
package kd.scm.pds.common.mob;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class PdsMobDataContext {

    private final IFormView view;
    private final DynamicObject billObj;
    private String suffix = "";
    private String entryEntity;
    private Set<String> excludedFields = new HashSet<>();
    private DynamicObject[] rows;

    public PdsMobDataContext(IFormView view, DynamicObject billObj) {
        this.view = view;
        this.billObj = billObj;
    }

    public IFormView getView() {
        return view;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public Set<String> getExcludedFields() {
        return excludedFields;
    }

    public void setExcludedFields(Set<String> excludedFields) {
        this.excludedFields = excludedFields;
    }

    public DynamicObject[] getRows() {
        return rows;
    }

    public void setRows(DynamicObject[] rows) {
        this.rows = rows;
    }
}
