/*
 * Builds the scope of a price comparison. It limits the rows of src_analysetool to those the
 * current user may see, narrows them to one project if asked, and collects the distinct ids and
 * compare-item numbers found there as the choices of each filter. getFormShowPara runs this
 * collection and packs the resulting context as JSON for the page.
 */
package kd.scm.src.common.calc.analy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.util.SrcProjectMemberUtil;

/**
 * 比价分析：比价工具（src_analysetool，每行为一个供应商对一个标的的报价）的取数范围与筛选项
 */
public class SrcAnalyFacade {

    /**
     * 打开比价分析页面的参数：analyse 为分析上下文（JSON），项目ID大于0时只分析该项目
     */
    public static Map<String, Object> getFormShowPara(long projectId) {
        SrcAnalyContext context = new SrcAnalyContext();
        context.setBillId(projectId);
        // A project id of 0 or less sets no filter, so every row the user can see is collected.
        if (projectId > 0) {
            context.setQfilter(new QFilter("project", "=", projectId));
        }
        initAnalyContext(context);
        Map<String, Object> params = new HashMap<>(2);
        params.put("analyse", SerializationUtils.toJsonString(context));
        return params;
    }

    /**
     * 按上下文的取数条件和当前用户可见范围汇总比价行的项目、标段、品类、供应商ID和比价项编码，作为各筛选项的可选范围
     */
    public static void initAnalyContext(SrcAnalyContext context) {
        QFilter filter = getCompareToolFilterByUserId();
        if (context.getQfilter() != null) {
            // The caller's condition is joined with "and", so it can only narrow the user's
            // visible rows.
            filter = filter.and(context.getQfilter());
        }
        for (DynamicObject row : QueryServiceHelper.query("src_analysetool",
                "project.id,package.id,category.id,supplier.id,compkey.number", filter.toArray())) {
            addId(context.getProjectSet(), row.getLong("project.id"));
            addId(context.getPackageSet(), row.getLong("package.id"));
            addId(context.getCategorySet(), row.getLong("category.id"));
            addId(context.getSupplierSet(), row.getLong("supplier.id"));
            // Rows without a compare item add no number; ids of 0 are dropped by addId.
            if (row.getString("compkey.number") != null) {
                context.getCompkeySet().add(row.getString("compkey.number"));
            }
        }
    }

    private static void addId(Set<Long> ids, long id) {
        if (id > 0) {
            ids.add(id);
        }
    }

    /**
     * 当前用户可见的比价行：其创建的项目，或其为项目成员的项目
     */
    public static QFilter getCompareToolFilterByUserId() {
        // Example: a user who created project 1 and is a member of project 2 sees the comparison
        // rows of both.
        return new QFilter("project.creator", "=", RequestContext.get().getCurrUserId())
                .or("project.id", "in", SrcProjectMemberUtil.getProjMemberIDListByBizObj("src_project"));
    }
}
