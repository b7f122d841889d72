// Replacement of the sourcing platform module's source flow helpers: the flow configuration
// (pds_flowconfig) of a project's source type lists its business nodes.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

public class PdsFlowConfigUtils {

    /** Whether the flow of the project's source type holds the node of that number. */
    public static boolean existsSpecificNode(DynamicObject project, String nodeNumber) {
        QFilter filter = new QFilter("id", "=", SrmCommonUtil.getPkValue(project.getDynamicObject("srctype")));
        filter.and("entryentity.biznode.number", "=", nodeNumber);
        return QueryServiceHelper.exists("pds_flowconfig", filter.toArray());
    }
}
