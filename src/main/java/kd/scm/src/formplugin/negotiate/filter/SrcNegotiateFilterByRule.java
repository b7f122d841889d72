/*
 * Turns the negotiation rule in a project's compare configuration into a query filter on sysresult
 * or rank. getQFilter passes that filter, which may be null, together with null to getQFilterMap.
 */
package kd.scm.src.formplugin.negotiate.filter;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsParameterUtils;

public class SrcNegotiateFilterByRule implements IExtFilterPlugin<ExtFilterContext> {

	private static final long serialVersionUID = 1L;

	public Map<String, Object> getQFilter(ExtFilterContext context) {
		return getQFilterMap(getQFilterByNegRule(context), null);
	}
	
	private QFilter getQFilterByNegRule(ExtFilterContext context) {

		// 项目id
		long projectId = PdsCommonUtils.object2Long(context.getParamMap().get("projectid")); 
		
		// The configuration record is found by an id equal to the project id; if none is found, no
		// filter is built.
		QFilter compareFilter = new QFilter("id", "=", projectId);
	 
		DynamicObject compareConfig = QueryServiceHelper.queryOne("src_compare_config", "negotiaterule,topsupplier",compareFilter.toArray());
		
		if (null == compareConfig) {
			return null;
		}
		 
		String negotiateRule = PdsCommonUtils.object2String(compareConfig.get("negotiaterule"),"3");
		int topSupplier = compareConfig.getInt("topsupplier");
		Set<String> resultSet = PdsParameterUtils.getResultValueSet();
		QFilter qfilter = null;
		// Rule "1" keeps rows whose sysresult is in the configured result set. Rule "2" keeps rows
		// ranked at most topsupplier, so 3 keeps ranks 1 to 3. Any other value, including the "3"
		// fallback, gives no filter.
		switch (negotiateRule) {
		case "1":
			qfilter = new QFilter("sysresult", "in", resultSet);
			break;
		case "2":
			qfilter = new QFilter("rank", "<=", topSupplier);
			break;
		default:
			break;
		}
		return qfilter;
	}

}
