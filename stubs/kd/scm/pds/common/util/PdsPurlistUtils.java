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

    /** The purchase lists of the project with a quote row (src_purlistf7) in one of the statuses. */
    public static Set<Long> getValidPurilstIds(long projectId, Set<String> statuses) {
        return new HashSet<>(getValidPurilstCount(projectId, statuses).keySet());
    }

    /** The number of quote rows (src_purlistf7) of the project in one of the statuses, by purchase list. */
    public static java.util.Map<Long, Integer> getValidPurilstCount(long projectId, Set<String> statuses) {
        QFilter filter = new QFilter("project", "=", projectId).and("entrystatus", "in", statuses);
        java.util.Map<Long, Integer> counts = new java.util.LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("src_purlistf7", "purlist.id", filter.toArray())) {
            counts.merge(row.getLong("purlist.id"), 1, Integer::sum);
        }
        return counts;
    }

    /** The original purchase lists of the project (src_purlistf7 rows without supplier: not a quote). */
    public static QFilter getOriginalPurlistQFilter(long projectId) {
        return new QFilter("project", "=", projectId).and("supplier", "=", 0L);
    }
}
