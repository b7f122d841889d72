// Replacement of the sourcing platform module's expert filters: which experts (src_expert: user,
// expertclass, isenable) may be invited, by an expert filter scheme (src_expert_scheme: number, expertclass).
package kd.scm.pds.common.expertfilter.expertfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ExpertFilterUtils {

    /** The kind of expert invitation the application is set to (src_parameter: inviteexperttype), or null for none. */
    public static String inviteExpertType() {
        DynamicObject row = QueryServiceHelper.queryOne("src_parameter", "inviteexperttype",
                new QFilter("inviteexperttype", "is not null", null).toArray());
        return row == null ? null : row.getString("inviteexperttype");
    }

    /** The F7 of a user field lists only the users who are enabled experts. */
    public static void setExpertF7Filter(BeforeF7SelectEvent evt, DynamicObject billObj, String filterKey, Map<String, Object> paramMap) {
        List<Long> userIds = new ArrayList<>();
        QueryServiceHelper.query("src_expert", "user.id", new QFilter("isenable", "=", Boolean.TRUE).toArray())
                .forEach(row -> userIds.add(row.getLong("user.id")));
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(new QFilter("id", "in", userIds));
    }

    /** The enabled experts of the expert class the scheme of that number names, in the order of their ids. */
    public static List<Long> getAllExpertIds(DynamicObject billObj, String schemeNumber, Map<String, Object> paramMap) {
        List<Long> expertIds = new ArrayList<>();
        DynamicObject scheme = QueryServiceHelper.queryOne("src_expert_scheme", "expertclass.id",
                new QFilter("number", "=", schemeNumber).toArray());
        if (scheme == null) {
            return expertIds;
        }
        QFilter filter = new QFilter("isenable", "=", Boolean.TRUE).and("expertclass", "=", scheme.getLong("expertclass.id"));
        QueryServiceHelper.query("src_expert", "id", filter.toArray(), "id").forEach(row -> expertIds.add(row.getLong("id")));
        return expertIds;
    }
}
