/*
 * Limits projects to those the current user created or is listed as a member of, unless the
 * "isbidderauth" parameter turns the check off. Member IDs come from SrcProjectMemberUtil for the
 * entity named in the context's "entityname" parameter.
 */
package kd.scm.src.formplugin.filter;

import java.util.Collections;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.src.common.util.SrcProjectMemberUtil;

/**
 * 根据项目成员权限过滤项目：仅创建人或项目成员可见
 */
public class SrcProjectFilterByBidder implements IFileSchemeFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        Object isbidderAuth = ParamUtil.getParamObj("0DUM2+6E41IA", "isbidderauth");
        // Only an explicit false disables the check; a missing parameter (null) still applies the
        // member filter. The cast throws if the parameter holds a non-Boolean value.
        if (null != isbidderAuth && !(Boolean) isbidderAuth) {
            return Collections.emptyMap();
        }
        // String.valueOf turns a missing "entityname" entry into the text "null" instead of
        // throwing.
        String entityKey = String.valueOf(context.getParamMap().get("entityname"));
        // OR keeps a project when either the creator is the current user or its id is among the
        // member ID list for this entity.
        QFilter filter = new QFilter("creator", "=", RequestContext.get().getCurrUserId())
                .or("id", "in", SrcProjectMemberUtil.getProjMemberIDListByBizObj(entityKey));
        return getQFilterMap(filter, null);
    }
}
