/*
 * Supplies the extra filter for the sourcing-project card query. When the isbidderauth parameter
 * is missing or true, rows are limited to projects the current user created or is recorded as a
 * member of. That condition is joined by AND with the src_project list permission filter, and the
 * result is returned through getQFilterMap.
 */
package kd.scm.src.formplugin.card;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcProjectMemberUtil;

public class SrcProjectCardFilter implements IExtFilterPlugin<ExtFilterContext>  {
	
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		
		QFilter qfilter = null;
		Object isbidderAuth = ParamUtil.getParamObj("0DUM2+6E41IA", "isbidderauth");
		// A missing parameter is treated like true, so the creator-or-member restriction applies
		// by default.
		if(null == isbidderAuth || (Boolean) isbidderAuth) {
			qfilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId())
					.or("id","in",SrcProjectMemberUtil.getProjMemberIDListByBizObj("src_project"));
		}
		
		// 权限过滤
		QFilter permissionFilter = PdsCommonUtils.setListPermissionFilter("src_project", "0DUM2+6E41IA");
		return getQFilterMap(PdsCommonUtils.joinFilterByAnd(new QFilter[]{qfilter, permissionFilter}), null);
	}

	
}
