/*
 * Restricts the quote comparison list to rows whose project id and purlist id are both above 0,
 * then adds the per-user filter supplied by SrcAnalyFacade.
 */
package kd.scm.src.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;

/**
 * 询比价工具
 *
 */

public class SrcQuoteTendencyList extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> qFilters = e.getQFilters();
		QFilter filters = new QFilter("project.id", ">", 0l).and("purlist.id", ">", 0l);
		qFilters.add(filters);
		qFilters.add(SrcAnalyFacade.getCompareToolFilterByUserId());
	}

}
