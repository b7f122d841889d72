/*
 * Opens the business query, business urge and conform query pages, and runs the plugins of
 * intervention points. The three page openers share openPage, which acts only when the operation
 * part of opkey matches its own. getExtPluginNames finds the points registered for an operation,
 * and bizUrgeQueryAndSend runs one point's plugin against a project. It returns the context so the
 * caller can read what the plugin put in it.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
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
        // String.valueOf turns a missing opkey into "null", which matches no operation, so nothing
        // opens.
        String[] opKeys = String.valueOf(paramMap.get("opkey")).split("\\|");
        if (!operation.equals(opKeys[0])) {
            return;
        }
        // Example: "businessurge|my_page" opens my_page, while "businessurge|", "businessurge| "
        // and "businessurge" all open src_businessurge.
        String formId = opKeys.length > 1 && !opKeys[1].trim().isEmpty() ? opKeys[1].trim() : defaultFormId;
        // The whole paramMap, opkey included, is handed to the page, which opens in a new main
        // tab.
        OpenFormUtils.openDynamicPage(view, formId, ShowType.MainNewTabPage, paramMap, null);
    }

    /**
     * 操作（opkey 竖线前的部分）的干预点（src_intferepoint：名称 name、插件 pluginname），按 id 顺序
     */
    public static DynamicObjectCollection getExtPluginNames(String opKey) {
        // Only the part before the first bar is used, the same part that openPage matches on.
        String operation = opKey.split("\\|")[0];
        return QueryServiceHelper.query("src_intferepoint", "id,name,pluginname",
                new QFilter("opkey", "=", operation).toArray(), "id");
    }

    /**
     * 对项目执行一个干预点的插件（pluginname：注册的编号或类名）：插件查出待处理事项，在 paramMap2 的 fieldid 中给出数量 count，
     * 消息为提醒内容；isSend 为 true 时插件同时发送催办消息。返回插件的上下文
     */
    public static ExtPluginContext bizUrgeQueryAndSend(DynamicObject projectObj, long pointId,
            String pluginName, boolean isSend) {
        ExtPluginContext context = new ExtPluginContext();
        context.setProjectObj(projectObj);
        // The project serves as both the project and the bill of the context.
        context.setBillObj(projectObj);
        // A null project runs the plugin with project id 0.
        context.setProjectId(projectObj == null ? 0L : projectObj.getLong("id"));
        context.getParamMap().put("pointid", pointId);
        // pointid and issend travel to the plugin through the context's paramMap.
        context.getParamMap().put("issend", isSend);
        ExtPluginFactory.executeExtplugin(pluginName, context, true, pluginName);
        return context;
    }
}
