// Stand-in for the host platform's conversion event before the source rows are chosen: a plug-in's
// own condition (filters, its expression and the text that tells the user why rows are left out).
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeBuildRowConditionEventArgs {

    private final List<QFilter> custQFilters = new ArrayList<>();
    private String custFilterDesc;

    public List<QFilter> getCustQFilters() {
        return custQFilters;
    }

    public String getCustFilterDesc() {
        return custFilterDesc;
    }

    public void setCustFilterDesc(String custFilterDesc) {
        this.custFilterDesc = custFilterDesc;
    }

    /** The condition as an expression: the stand-in's engine applies the filters alone and does not keep it. */
    public void setCustFilterExpression(String custFilterExpression) {
    }
}
