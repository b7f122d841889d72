// Replacement of the sourcing platform module's helpers of an expert's records (attendance, work,
// award, punishment): the projects the expert assessed and their bid-opening times.
package kd.scm.pds.common.expertitem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsExpertItemUtils {

    /**
     * The project F7 offers the projects the record's expert scored in (src_scoretask of the
     * expert's user); with no expert chosen, every project.
     */
    public static void setProjectFilter(IFormView view, BeforeF7SelectEvent evt) {
        DynamicObject expert = (DynamicObject) view.getModel().getValue("expert");
        if (expert == null) {
            return;
        }
        Set<Long> projectIds = new HashSet<>();
        for (DynamicObject task : QueryServiceHelper.query("src_scoretask", "project",
                new QFilter("scorer", "=", expert.getLong("user.id")).toArray())) {
            projectIds.add(task.getLong("project"));
        }
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter()
                .setFilter(new QFilter("id", "in", projectIds));
    }

    /** The bid openings (src_bidopen) of the record's project, earliest first. */
    public static DynamicObject[] getProjectInfo(IFormView view) {
        DynamicObject project = (DynamicObject) view.getModel().getValue("project");
        if (project == null) {
            return new DynamicObject[0];
        }
        return BusinessDataServiceHelper.load("src_bidopen", "biztype,opentime,signintime",
                new QFilter("project", "=", project.getPkValue()).toArray(), "opentime");
    }

    /** The record's business type is the first opening's. */
    public static void setBizType(IFormView view, DynamicObject[] rows) {
        view.getModel().setValue("biztype", rows.length == 0 ? null : rows[0].get("biztype"));
    }

    /** The assessment starts (datefrom) at the earliest opening. */
    public static void setBidAssessTime(IFormView view, DynamicObject[] rows) {
        view.getModel().setValue("datefrom", rows.length == 0 ? null : rows[0].getDate("opentime"));
    }

    /** The expert signs in (signdatefrom) at the earliest opening's sign-in time. */
    public static void setSigninTime(IFormView view, DynamicObject[] rows) {
        view.getModel().setValue("signdatefrom", rows.length == 0 ? null : rows[0].getDate("signintime"));
    }

    /** Attendance (attendresult): 1 on time, 2 signed in after the start, 3 not signed in. */
    public static void setAttendResult(IFormView view) {
        Date start = (Date) view.getModel().getValue("datefrom");
        Date signIn = (Date) view.getModel().getValue("signdatefrom");
        String result = signIn == null ? "3" : start != null && signIn.after(start) ? "2" : "1";
        view.getModel().setValue("attendresult", result);
    }

    /** The hours of assessment (assesshours) from sign-in to sign-out, two decimals; 0 without both. */
    public static void setAssessHours(IFormView view) {
        Date from = (Date) view.getModel().getValue("signdatefrom");
        Date to = (Date) view.getModel().getValue("signdateto");
        BigDecimal hours = from == null || to == null ? BigDecimal.ZERO
                : BigDecimal.valueOf(to.getTime() - from.getTime()).divide(BigDecimal.valueOf(3600000L), 2, RoundingMode.HALF_UP);
        view.getModel().setValue("assesshours", hours);
    }
}
