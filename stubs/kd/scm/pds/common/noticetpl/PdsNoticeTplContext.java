// Replacement of the sourcing platform module's notice template context: the template and the bill it is filled from.
package kd.scm.pds.common.noticetpl;

import kd.bos.dataentity.entity.DynamicObject;

public class PdsNoticeTplContext {

    private final DynamicObject noticeTpl;
    private final DynamicObject billObj;

    public PdsNoticeTplContext(DynamicObject noticeTpl, DynamicObject billObj) {
        this.noticeTpl = noticeTpl;
        this.billObj = billObj;
    }

    public DynamicObject getNoticeTpl() {
        return noticeTpl;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }
}
