/*
 * Entry points for the negotiation form. Each public stage method builds an ExtPluginContext from
 * the view and runs the extension plugins registered under the simple name of one stage interface:
 * init, prepare data, verify, add bill or pre-save. All stages except setDefaultValue return the
 * context for the caller to inspect. The two filter methods turn the project's automatic
 * negotiation filter scheme into a QFilter, and then into the set of matching line ids.
 */
package kd.scm.src.formplugin.negotiate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 议价单服务类
 *
 */
public class SrcNegotiateFacade {

    /**
     * 设置默认值
     *
     * @param view
     * @param operationKey 操作标识 例如保存-(save)
     */
    public static void setDefaultValue(IFormView view, String operationKey) {
        ExtPluginContext context = createContext(view, operationKey);
        // Init and pre-save pass true as the third argument to executeExtplugin; the other stages
        // pass false.
        ExtPluginFactory.executeExtplugin(ISrcNegotiateInit.class.getSimpleName(), context, true);
    }

    /**
     * 准备数据
     *
     * @param view
     * @param operationKey
     * @return
     */
    public static ExtPluginContext prepareData(IFormView view, String operationKey) {
        ExtPluginContext context = createContext(view, operationKey);
        ExtPluginFactory.executeExtplugin(ISrcNegotiatePrepareData.class.getSimpleName(), context, false);
        return context;
    }

    /**
     * 添加谈判前校验
     *
     * @param view
     * @param operationKey
     * @return
     */
    public static ExtPluginContext addNegBillVerify(IFormView view, String operationKey) {
        ExtPluginContext context = createContext(view, operationKey);
        ExtPluginFactory.executeExtplugin(ISrcNegotiateVerify.class.getSimpleName(), context, false);
        return context;
    }

    /**
     * 添加谈判
     *
     * @param view
     * @param operationKey
     * @return
     */
    public static ExtPluginContext addNegBill(IFormView view, String operationKey) {
        ExtPluginContext context = createContext(view, operationKey);
        ExtPluginFactory.executeExtplugin(ISrcNegotiateAddNegBill.class.getSimpleName(), context, false);
        return context;
    }

    /**
     * 保存前处理
     *
     * @param view
     * @param operationKey
     * @return
     */
    public static ExtPluginContext beforeSaveHandle(IFormView view, String operationKey) {
        ExtPluginContext context = createContext(view, operationKey);
        ExtPluginFactory.executeExtplugin(ISrcNegotiatePreSave.class.getSimpleName(), context, true);
        return context;
    }

    /**
     * The bill is the parent view's data entity, not this view's. On non-project bills, the
     * project id and object come from the bill's project field; on a project bill they come from
     * the bill itself. billId is read from this view's own parentid field.
     */
    private static ExtPluginContext createContext(IFormView view, String operationKey) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        context.setOperationKey(operationKey);
        context.setBillObj(view.getParentView().getModel().getDataEntity());
        long projectId = 0L;
        // 非立项界面
        if (PdsCommonUtils.isNotProjectBill(context.getView().getParentView().getEntityId())) {
            // 取单据上的项目id
            projectId = view.getParentView().getModel().getDataEntity().getLong("project.id");
            context.setProjectObj(view.getParentView().getModel().getDataEntity().getDynamicObject("project"));
        }
        else {
            // 立项界面
            projectId = view.getParentView().getModel().getDataEntity().getLong("id");
            context.setProjectObj(view.getParentView().getModel().getDataEntity());
        }
        context.setProjectId(projectId);
        // 当前界面的父单据id
        long billId = context.getView().getModel().getDataEntity().getLong("parentid");
        context.setBillId(billId);
        return context;
    }

    /**
     * 获取自动发谈判筛选方案过滤条件
     *
     * @param projectId 项目id
     * @return 筛选方案过滤条件
     */
    public static QFilter getNegExtFilter(long projectId) {
        QFilter qfilters = new QFilter("id", "=", projectId);
        qfilters.and("extfilter", ">", 0);
        // Reads the filter scheme number from the project's comparison config, keeping only
        // configs whose extfilter is set.
        DynamicObject cfgObj = QueryServiceHelper.queryOne("src_compare_config", "extfilter.number", qfilters.toArray());
        String filterNumber = null;
        if (null != cfgObj) {
            // negotiate001 is used when no config is found, or as object2String's default when the
            // number is absent.
            filterNumber = PdsCommonUtils.object2String(cfgObj.get("extfilter.number"), "negotiate001");
        }
        else {
            filterNumber = "negotiate001";
        }
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("projectid", projectId);
        // The scheme is evaluated with projectid as a parameter, then narrowed to this project's
        // lines. A null result is returned as is and means no usable scheme.
        QFilter qfilter = ExtFilterUtils.getExtQFilters("pds_extfilter", filterNumber, null, paramMap);
        if (null != qfilter) {
            qfilter.and("project", "=", projectId);
        }
        return qfilter;
    }

    /**
     * 获取符合条件的标的id
     *
     * @param qfilter 筛选方案条件
     * @return 标的id
     */
    public static Set<Long> getNegExtFilterPurlistIds(QFilter qfilter) {
        // A null filter or no matching src_purlistf7 rows gives an empty immutable set rather than
        // null. Repeated ids collapse in the result set.
        if (null == qfilter) {
            return Collections.emptySet();
        }

        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "id", qfilter.toArray());
        if (rows.size() == 0) {
            return Collections.emptySet();
        }

        return rows.stream().map((e) -> e.getLong("id")).collect(Collectors.toSet());
    }

}
