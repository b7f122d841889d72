/*
 * Narrows the list to rows whose source type number equals the sourcetype custom parameter passed
 * when the list was shown. Without that parameter, no source type filter is added.
 */
package kd.scm.src.formplugin.list;

import java.util.Map;
import java.util.Objects;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class SrcProjectFilterList extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		Object sourceType = params.get("sourcetype");
		if (Objects.nonNull(sourceType)) {
			e.getQFilters().add(new QFilter("sourcetype.number", "=", sourceType));
		}
	}

}
