/*
 * Hides from the supplier invitation list every bill whose sourcetype is one of two fixed ids,
 * using a not-in condition added to the superclass filters.
 */
package kd.scm.src.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 供应商邀约列表插件
 *
 */
public class SrcInviteSupplierList extends AbstractListPlugin
{

    @Override
    public void setFilter(final SetFilterEvent e)
    {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        // 排除指定的两种来源类型
        List<Long> sourcetypeList= new ArrayList<>();
        // The ids are parsed into Long values so that the not-in list holds numbers rather than
        // strings.
        sourcetypeList.add(Long.parseLong("768575916518446080"));
        sourcetypeList.add(Long.parseLong("802751420603347968"));
        qFilters.add(new QFilter("sourcetype", "not in", sourcetypeList));
    }

}
