/*
 * Base-data F7 controller that keeps the parent's core filter and then narrows the selectable
 * records to those whose isbizitem is "0".
 */
package kd.scm.src.formplugin.filter;

import kd.bos.base.AbstractBasedataController;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.query.QFilter;

public class SrcPurlistF7BizItemFilter extends AbstractBasedataController {

    private static final long serialVersionUID = 1L;

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
        // The parent call runs first so its conditions stay in place; the extra condition below
        // only narrows them further.
        super.buildBaseDataCoreFilter(event);
        event.addQFilter(new QFilter("isbizitem", "=", "0"));
    }
}
