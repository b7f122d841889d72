// Replacement of the sourcing platform module's purchase list helpers.
package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;

public class PdsPurlistUtils {

    /** The purchase lists of the project that have ended: rows whose status is invalid. */
    public static Set<Long> getPurilstEndIds(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId).and("entrystatus", "=", ProjectStatusEnums.INVALID.getValue());
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("src_purlistf7", "purlist.id", filter.toArray())) {
            ids.add(row.getLong("purlist.id"));
        }
        return ids;
    }
}
