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

    /**
     * The next node of the bill's flow after the node of the bill's own entity: the flow is the
     * rows of its main flow entry, each followed by the rows of its sub flow entry. Null where the
     * bill's node is the last or is not in the flow. With reload, the stored bill is read first.
     */
    public static DynamicObject getChildrenNode(DynamicObject billObj, boolean reload) {
        DynamicObject bill = reload ? kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(billObj.getPkValue(),
                billObj.getDataEntityType().getName()) : billObj;
        java.util.List<DynamicObject> nodes = new java.util.ArrayList<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entrymainflow")) {
            nodes.add(row);
            nodes.addAll(row.getDynamicObjectCollection("entrysubflow"));
        }
        String entityKey = billObj.getDataEntityType().getName();
        for (int i = 0; i < nodes.size() - 1; i++) {
            DynamicObject node = nodes.get(i);
            boolean isSub = node.getDataEntityType() instanceof kd.bos.entity.SubEntryType;
            if (entityKey.equals(node.getString(isSub ? "subbizobject" : "bizobject"))) {
                return nodes.get(i + 1);
            }
        }
        return null;
    }
}
