/*
 * Narrows the question list to questions whose project and question type match a business type the
 * current user is authorized for. getQFilter first reads the configured question filter, collects
 * the project IDs of the matching questions, then calls getMyTaskIds for the user's member records
 * in those projects and getMyTaskBiztypeSet to turn those records into "projectID_biztype" keys.
 * Each question row is matched against those keys to build the final id-in filter. Returning null
 * leaves the question list without this plugin's condition.
 */
package kd.scm.src.formplugin.filter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

public class SrcQuestiomFilterByBizType implements IExtFilterPlugin<ExtFilterContext> {
    
    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(ExtFilterContext context) {
        // The map comes from the "pds_extfilter" configuration for "src_question"; the QFilter is
        // expected under the key "qfilter".
        Map<String, Object> qfilterMap = FilterGridUtils.getQFilter("pds_extfilter", "src_question");
        if (qfilterMap.isEmpty()) {
            return null;
        }
        QFilter qfilter = (QFilter) qfilterMap.get("qfilter");
        if (null == qfilter) {
            return null;
        }
        // Loads only id, project id and question type for the configured questions; these three
        // fields feed the key match below.
        DynamicObjectCollection rows = QueryServiceHelper.query("src_question", "id,project.id,questype",
                qfilter.toArray());
        if (rows.size() == 0) {
            return null;
        }
        // A set removes repeated project IDs, since many questions can share one project.
        Set<Long> projectIds = rows.stream().map( e -> e.getLong("project.id")).collect(Collectors.toSet());
        Set<Long> myTaskIds = getMyTaskIds(projectIds);
        if (myTaskIds.size() == 0) {
            // When the user has no member record in any of these projects, an id-in filter over an
            // empty set is returned, so the filter matches no questions rather than returning
            // null.
            return getQFilterMap(new QFilter("id", "in", Collections.emptySet()), null);
        }
        Set<String> myTaskSet = getMyTaskBiztypeSet(myTaskIds);
        if (myTaskSet.size() == 0) {
            // When member records exist but none carries a business type, null is returned and
            // this plugin adds no restriction.
            return null;
        }
        Set<Long> questionIds = new HashSet<>(rows.size());
        for (DynamicObject row : rows) {
            // The key mirrors getMyTaskBiztypeSet's format: a question in project 1001 with
            // questype "A" gives "1001_A" and is kept only if that exact key is in myTaskSet.
            String key = row.getString("project.id") + '_' +  row.getString("questype");
            if (myTaskSet.contains(key)) {
                questionIds.add(row.getLong("id"));
            }
        }
        // If no row matched, questionIds is empty and the filter matches no questions.
        QFilter questionFilter = new QFilter("id", "in", questionIds) ;
        return getQFilterMap(questionFilter, null);
    }

    /**
     *  获取当前用户在各项目下可操作的业务类型，格式为“项目ID_业务类型”
     */
    private Set<String> getMyTaskBiztypeSet(Set<Long> myTaskIds) {
        // Guards against an empty ID set so no query runs with an empty in-list.
        if (myTaskIds.size() == 0) {
            return Collections.emptySet();
        }
        QFilter qfilters = new QFilter("entryid", "in", myTaskIds);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_member_biztype", "entryid.project.id,biztype.paramvalue", qfilters.toArray());
        if (rows.size() == 0) {
            return Collections.emptySet();
        }
        // Example: a record under project 1001 with paramvalue "A" yields "1001_A"; duplicates
        // across records collapse in the set.
        return rows.stream().map( e -> e.getString("entryid.project.id") + '_' + e.getString("biztype.paramvalue"))
                .collect(Collectors.toSet());
    }
    
    /**
     *  根据项目查找当前用户相关的成员授权记录ID
     */
    private Set<Long> getMyTaskIds(Set<Long> projectIds) {
        // Restricts the member-clarification records to the projects of the questions found by the
        // caller.
        QFilter projectFilter = new QFilter("project", "in", projectIds);
        long userId = RequestContext.get().getCurrUserId();
        QFilter userFilter = new QFilter("bidder", "=", userId);
        // The user matches a record as the bidder, as the creator of the record's project, or as
        // the creator of the record itself.
        userFilter.or("project.creator", "=", userId);
        userFilter.or("creator", "=", userId);
        // projectFilter.and(userFilter) requires the project condition together with any one of
        // the three user conditions.
        DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify", "id", projectFilter.and(userFilter).toArray());
        if (rows.size() == 0) {
            return Collections.emptySet();
        }
        return rows.stream().map( e -> e.getLong("id")).collect(Collectors.toSet());
    }
}
