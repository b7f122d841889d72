/*
 * Limits the purchase demand list to bills whose billstatus is C by adding that condition to the
 * filters the superclass already prepared.
 */
package kd.scm.src.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/*
 * 采购需求表列表界面
 */
public class SrcDemandNoList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        QFilter qFilter0 = new QFilter("billstatus", "=", "C");
        qFilterList.add(qFilter0);
    }


}
