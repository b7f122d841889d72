package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 业务查询、业务催办、确认查询：操作标识（opkey）为 "操作|页面" 时打开竖线后的页面，否则打开该操作的默认页面；
 * 参数为 opkey、entityname、projectid
 */
public class SrcBizUrgeUtils {

    /** 业务查询 */
    public static void businessQuery(IFormView view, Map<String, Object> paramMap, DynamicObject billObj) {
        openPage(view, paramMap, billObj, "businessquery", "src_businessquery");
    }

    /** 业务催办：打开催办页面，查询项目的待处理事项 */
    public static void businessUrge(IFormView view, Map<String, Object> paramMap, DynamicObject billObj) {
        openPage(view, paramMap, billObj, "businessurge", "src_businessurge");
    }

    /** 确认查询：打开流程一致性查询页面 */
    public static void conformQuery(IFormView view, Map<String, Object> paramMap, DynamicObject billObj) {
        openPage(view, paramMap, billObj, "conformquery", "src_conformquery");
    }

    private static void openPage(IFormView view, Map<String, Object> paramMap, DynamicObject billObj, String operation,
            String defaultFormId) {
        String[] opKeys = String.valueOf(paramMap.get("opkey")).split("\\|");
        if (!operation.equals(opKeys[0]) || billObj == null) {
            return;
        }
        String formId = opKeys.length > 1 && !opKeys[1].trim().isEmpty() ? opKeys[1].trim() : defaultFormId;
        OpenFormUtils.openDynamicPage(view, formId, ShowType.MainNewTabPage, paramMap, null);
    }
}
