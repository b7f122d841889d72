// Replacement of the sourcing platform module's source type helpers: a project's source type
// (srctype) is its flow configuration (pds_flowconfig).
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SrcTypeUtil {

    /** The source type of that id, with its nodes, or null. */
    public static DynamicObject getSrcTypeObjById(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, "pds_flowconfig");
    }
}
