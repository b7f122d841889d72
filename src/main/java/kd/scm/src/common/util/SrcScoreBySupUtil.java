/*
 * Builds the per-supplier column keys and row lookup keys of the score-by-supplier form, reads its
 * suppliers from the form parameter, indexes the parent's score rows, and runs extension plugins.
 * Every key joins its parts with "_". Supplier order follows the parameter map's key order, kept
 * through LinkedHashSet.
 */
package kd.scm.src.common.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 按供应商评分：每个供应商一列“是否符合”（prefixcheckbox_供应商）和一列“评估值”（prefixtext_供应商），
 * 每行一个评分指标，行分组键 groupkey 为“标包ID_指标ID”。
 */
public class SrcScoreBySupUtil {

    /**
     * Both prefixes are joined to a supplier key with "_" to form a column key.
     */
    private static final String CHECKBOX_PREFIX = "prefixcheckbox";
    private static final String TEXT_PREFIX = "prefixtext";

    /**
     * For example, supKey "1001" gives "prefixcheckbox_1001".
     */
    public static String getCheckBoxKey(String supKey) {
        return CHECKBOX_PREFIX + "_" + supKey;
    }

    public static String getTextKey(String supKey) {
        return TEXT_PREFIX + "_" + supKey;
    }

    /** 各供应商在该前缀下的列标识，按供应商顺序 */
    public static String[] getSupFieldKey(Map<String, String> supMap, String prefix) {
        // The column order follows the key order of the given map.
        return supMap.keySet().stream().map(supKey -> prefix + "_" + supKey).toArray(String[]::new);
    }

    /** 表单参数 supplier（供应商 → 名称）中各供应商的评估值列 */
    public static Set<String> getSupKeySet(IFormView view) {
        // The insertion-ordered set keeps the order of the suppliers' columns.
        Set<String> supKeySet = new LinkedHashSet<>();
        getSupKeys(view).forEach(supKey -> supKeySet.add(getTextKey(supKey)));
        return supKeySet;
    }

    /** 行的分组键加供应商：按供应商评分行的 groupkey + "_" + 供应商 */
    public static String getRowGroupKey(DynamicObject row, String supKey) {
        // For example, groupkey "10_20" and supplier "30" give "10_20_30", the same shape as the
        // keys of getParentEntryMap.
        return row.getString("groupkey") + "_" + supKey;
    }

    /** 父页面（评分助手）评分分录按“标包ID_指标ID_供应商ID”索引的行 */
    public static Map<String, DynamicObject> getParentEntryMap(IFormView parentView) {
        Map<String, DynamicObject> entryMap = new HashMap<>();
        // With no parent view, the map is empty.
        if (parentView == null) {
            return entryMap;
        }
        for (DynamicObject row : parentView.getModel().getEntryEntity("score_entry")) {
            // If two rows share a key, the later row replaces the earlier one.
            entryMap.put(row.getLong("package.id") + "_" + row.getLong("index.id") + "_" + row.getLong("supplier.id"), row);
        }
        return entryMap;
    }

    /** 依次执行扩展编码下登记的全部处理插件 */
    public static void excuteExtPlugin(kd.scm.pds.common.extplugin.ExtPluginContext context, String number) {
        kd.scm.pds.common.extplugin.ExtPluginFactory.executeExtplugin(number, context, true);
    }

    /** 表单参数 supplier（供应商 → 名称）中的供应商，按其顺序 */
    @SuppressWarnings("unchecked")
    public static Set<String> getSupKeys(IFormView view) {
        Set<String> supKeys = new LinkedHashSet<>();
        Object supObject = view.getFormShowParameter().getCustomParam("supplier");
        // A missing or non-Map parameter gives an empty set; keys are turned to text with
        // String.valueOf.
        if (supObject instanceof Map) {
            ((Map<Object, Object>) supObject).keySet().forEach(supKey -> supKeys.add(String.valueOf(supKey)));
        }
        return supKeys;
    }
}
