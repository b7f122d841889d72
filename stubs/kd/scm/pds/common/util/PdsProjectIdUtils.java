// Replacement of the sourcing platform module's project id lookups for the current user.
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;

public class PdsProjectIdUtils {

    /**
     * The projects of the current user's scoring tasks: "0" those with a task not yet scored, "1"
     * those with a scored task, anything else all of them.
     */
    public static Set<Long> getAllMyScoreProjectIds(String scoreStatus) {
        QFilter filter = new QFilter("scorer", "=", RequestContext.get().getCurrUserId());
        if ("0".equals(scoreStatus)) {
            filter.and("bizstatus", "!=", SrmScoreStatusEnum.SCORED.getValue());
        } else if ("1".equals(scoreStatus)) {
            filter.and("bizstatus", "=", SrmScoreStatusEnum.SCORED.getValue());
        }
        Set<Long> projectIds = new LinkedHashSet<>();
        for (DynamicObject task : QueryServiceHelper.query("src_scoretask", "project", filter.toArray())) {
            projectIds.add(task.getLong("project"));
        }
        return projectIds;
    }

    /** The projects of audited decisions (src_decision) that meet the filter (null for all). */
    public static Set<Long> getDecisionProjectIds(QFilter filter) {
        return getProjectIds("src_decision", filter);
    }

    /** The projects of audited project ends (src_projectend) that meet the filter (null for all). */
    public static Set<Long> getTerminatedProjectIds(QFilter filter) {
        return getProjectIds("src_projectend", filter);
    }

    /** The projects of audited supplier notices of winning (pds_noticesupplier, noticetype "1"). */
    public static Set<Long> getWinNoticeProjectIds(QFilter filter) {
        return getProjectIds("pds_noticesupplier", new QFilter("noticetype", "=", "1"), filter);
    }

    /** The projects of audited supplier notices of failing (pds_noticesupplier, noticetype "2"). */
    public static Set<Long> getFailNoticeProjectIds(QFilter filter) {
        return getProjectIds("pds_noticesupplier", new QFilter("noticetype", "=", "2"), filter);
    }

    private static Set<Long> getProjectIds(String entityName, QFilter... filters) {
        Set<Long> projectIds = new LinkedHashSet<>();
        QFilter[] all = java.util.Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = new QFilter("billstatus", "=", "C");
        for (DynamicObject bill : QueryServiceHelper.query(entityName, "project", all)) {
            projectIds.add(bill.getLong("project"));
        }
        return projectIds;
    }
}
