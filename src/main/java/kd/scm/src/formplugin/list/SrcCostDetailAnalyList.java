/*
 * Restricts the supplier cost detail analysis list to rows of opened purchase lists whose
 * parententryid is 0.
 */
package kd.scm.src.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.ProjectStatusEnums;

/**
 *
 * 供应商成本详情分析
 */

public class SrcCostDetailAnalyList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent evt) {
        // The filter goes into the event's filter list without calling super.setFilter. It
        // requires a project, a purchase list, an entry status at or above the OPENED value and a
        // parententryid of 0.
        List<QFilter> qFilters = evt.getQFilters();
        QFilter qfilter = new QFilter("project", ">", 0);
        qfilter.and("purlist", ">", 0);
        qfilter.and("purlist.entrystatus", ">=", ProjectStatusEnums.OPENED.getValue());
        qfilter.and("parententryid", "=", 0);
        qFilters.add(qfilter);
    }
}
