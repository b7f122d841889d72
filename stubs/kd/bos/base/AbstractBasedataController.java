// Stand-in for the host platform's base data controller: it builds the filter of an F7 over a base
// data entity; the standard filter keeps the enabled objects.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.query.QFilter;

public class AbstractBasedataController {

    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
        event.addQFilter(new QFilter("enable", "=", "1"));
    }
}
