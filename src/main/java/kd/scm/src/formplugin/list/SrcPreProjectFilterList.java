/*
 * When the list is opened with the custom parameter ispreproject read as true, only records whose
 * ispreproject field is true are listed; otherwise the filters are left as the platform set them.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcPreProjectFilterList extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		boolean isPreProject = PdsCommonUtils
				.object2Boolean(PdsCommonUtils.getCustomParamValue(this.getView(), "ispreproject"));
		if (isPreProject) {
			e.getQFilters().add(new QFilter("ispreproject", "=", true));
		}
	}

}
