/*
 * Static helpers for win rules. They build the winner count map for a project and its package
 * rows, format sequence numbers as two-digit text, fetch the win-rule scheme from the rule
 * component of the bill view, and read the flow setting for checking share totals.
 */
package kd.scm.src.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 中标原则工具类
 */
public class SrcWinruleUtils {

    /**
     * 中标原则的中标供应商数量：项目的数量以项目ID为键，各标段的数量以标段ID为键
     */
    public static Map<Long, Integer> getWinruleWinerQtyMap(long projectId) {
        Map<Long, Integer> qtyMap = new HashMap<>(8);
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "winerqty", new QFilter("id", "=", projectId).toArray());
        // A missing project still gets its key, with 0, so callers can read the project entry
        // without a null check.
        qtyMap.put(projectId, projectObj == null ? 0 : projectObj.getInt("winerqty"));
        for (DynamicObject pkgRow : QueryServiceHelper.query("src_packagef7", "package.id,winerqty",
                new QFilter("project", "=", projectId).toArray())) {
            // Package IDs share the map with the project ID, and a later row with the same package
            // ID overwrites an earlier one.
            qtyMap.put(pkgRow.getLong("package.id"), pkgRow.getInt("winerqty"));
        }
        return qtyMap;
    }

    /**
     * 序号转文本：补零时一位数前补0（1为01），用于orderratio01至orderratio10等字段标识
     */
    public static String formatInt(int value, boolean fillZero) {
        // Example: (3, true) gives "03", (10, true) gives "10" and (-1, true) gives "-1", while a
        // false flag returns the plain number.
        return fillZero && value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * 项目中标原则组件（src_project_rule）上的中标原则方案（winrule），没有时为null；项目为父页面的单据，无父页面时为本页面的单据
     */
    public static DynamicObject getWinruleSchemeObj(kd.bos.form.IFormView view) {
        kd.bos.form.IFormView billView = view.getParentView() == null ? view : view.getParentView();
        DynamicObject ruleObj = kd.scm.pds.common.util.TemplateUtil.getComponentData(billView.getModel().getDataEntity().getPkValue(), "src_project_rule");
        return ruleObj == null ? null : ruleObj.getDynamicObject("winrule");
    }

    /**
     * 定标时是否校验各标的的中标份额之和为100%：项目寻源流程配置的参数 isValidateOrderRatio，默认校验
     */
    public static boolean isNeedValidateOrderRatio(long projectId) {
        return kd.scm.pds.common.util.ExtParameterUtils.convertToBoolen(
            SrcProjectUtil.getFlowConfigParam(projectId, "isValidateOrderRatio", Boolean.TRUE));
    }
}
