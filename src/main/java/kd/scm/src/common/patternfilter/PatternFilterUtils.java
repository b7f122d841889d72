package kd.scm.src.common.patternfilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 评审方案（src_pattern）过滤：方案不限项目或限定为组件所在单据的项目
 */
public class PatternFilterUtils {

    /** 评审方案的排序：匹配字段多者优先，再按优先级，再按最近修改 */
    private static final String ORDER_BY = "matchfield desc,priority,modifytime desc";

    /**
     * The patterns the component's bill may use: those of no project or of the bill's project (the
     * parent bill's project, or the parent itself where it is the project); null without a parent bill.
     */
    public static QFilter getSchemeFilter(IFormView view) {
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return null;
        }
        kd.bos.dataentity.entity.DynamicObject parentBill = parentView.getModel().getDataEntity();
        long projectId = SrmCommonUtil.getPkValue(parentBill.getDynamicObject("project") != null
                ? parentBill.getDynamicObject("project") : parentBill);
        return new QFilter("project", "=", 0L).or("project", "=", projectId);
    }

    /** An empty scheme takes the first pattern the bill may use, in the patterns' order. */
    public static void setSchemeDefaultValue(IFormView view) {
        QFilter filter = getSchemeFilter(view);
        if (filter == null || view.getModel().getValue("scheme") != null) {
            return;
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("src_pattern", "id,matchfield,priority,modifytime",
                filter.toArray(), ORDER_BY);
        if (!rows.isEmpty()) {
            DynamicObject first = rows.get(0);
            view.getModel().setValue("scheme", first.getLong("id"));
        }
    }
}
