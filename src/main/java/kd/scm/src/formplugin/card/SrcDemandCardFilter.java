/*
 * Supplies the extra filter for the demand-list card query: only the list permission filter for
 * src_demand, returned in the map form built by getQFilterMap.
 */
package kd.scm.src.formplugin.card;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 需求清单卡片查询的过滤条件
 *
 */
public class SrcDemandCardFilter implements IExtFilterPlugin<ExtFilterContext> {

	public Map<String, Object> getQFilter(ExtFilterContext context) {
		
		QFilter filter = PdsCommonUtils.setListPermissionFilter("src_demand", "0DUM2+6E41IA");
		return getQFilterMap(filter, null);
	}

}
