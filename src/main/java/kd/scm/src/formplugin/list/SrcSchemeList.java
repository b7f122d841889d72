/*
 * Filters the scheme list by the schemetype custom parameter and by whether rows belong to a
 * project. After the indexlib operation it opens the src_index list in a new main tab.
 */
package kd.scm.src.formplugin.list;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcSchemeList extends AbstractListPlugin {

	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		// A missing schemetype defaults to "1". A blank value or "1" goes through
		// ExtFilterUtils.getStringFilter, and any other value becomes an exact equality filter.
		String schemeType = PdsCommonUtils.object2String(params.get("schemetype"), "1");
		if (StringUtils.isBlank(schemeType) || schemeType.equals("1")) {
			e.getQFilters().add(ExtFilterUtils.getStringFilter("schemetype", schemeType));
		} else {
			e.getQFilters().add(new QFilter("schemetype", "=", schemeType));
		}
		
		BillList list = (BillList) this.getView().getControl("billlistap");
		String entityName = list.getEntityType().getName();
		// On the src_scheme entity, only rows whose projectid is 0 or null are listed. Any other
		// entity using this plugin lists only rows whose projectid is above 0.
		if ("src_scheme".equals(entityName)) {
			e.getQFilters()
					.add(new QFilter("projectid", "=", 0).or("projectid", "is null", 0l));
		} else {
			e.getQFilters().add(new QFilter("projectid", ">", 0));
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		String op_key = evt.getOperateKey();
		switch (op_key) {
		case "indexlib":
			OpenFormUtils.openListPage(this.getView(), "src_index", ShowType.MainNewTabPage, null, null, null);
			break;
		default:
			;
		}
	}
}
