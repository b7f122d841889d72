/*
 * Limits the "my task" list to rows where the current user is the bidder, any of bidder1 to
 * bidder5, the row's creator or the project's creator. When a pkId custom parameter is given, the
 * list is further limited to that project.
 */
package kd.scm.src.formplugin.list;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 寻源我的任务
 *
 */
public class SrcMyTaskListFilter extends AbstractListPlugin {
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> qFilters = e.getQFilters();
		// 获取当前登录用户
		long userId = RequestContext.get().getCurrUserId();
		QFilter qFilter = new QFilter("bidder", "=", userId);
		qFilter.or("project.creator", "=", userId);
		qFilter.or("creator", "=", userId);
		qFilter.or("bidder1", "=", userId);
		qFilter.or("bidder2", "=", userId);
		qFilter.or("bidder3", "=", userId);
		qFilter.or("bidder4", "=", userId);
		qFilter.or("bidder5", "=", userId);
		// pkId must be a numeric string when present, because Long.parseLong throws on anything
		// else.
		String pkId = (String) this.getView().getFormShowParameter().getCustomParam("pkId");
		if (StringUtils.isNotEmpty(pkId)) {
			qFilter.and("project", "=", Long.parseLong(pkId));
		}
		qFilters.add(qFilter);
	}

}
