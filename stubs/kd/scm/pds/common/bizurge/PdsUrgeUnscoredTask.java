// Replacement of the sourcing platform module's preset urge point "score tasks not finished": the
// project's score tasks (src_scoretask) not yet scored; urging sends each scorer a message.
package kd.scm.pds.common.bizurge;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SendMessageUtils;

public class PdsUrgeUnscoredTask implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        QFilter filter = new QFilter("project", "=", context.getProjectId())
                .and("bizstatus", "!=", SrmScoreStatusEnum.SCORED.getValue());
        DynamicObjectCollection tasks = QueryServiceHelper.query("src_scoretask", "id,scorer.name", filter.toArray(), "id");
        Set<String> scorers = new LinkedHashSet<>();
        tasks.forEach(task -> scorers.add(task.getString("scorer.name")));
        Map<String, Object> fields = new HashMap<>(2);
        fields.put("count", tasks.size());
        context.getParamMap2().put("fieldid", fields);
        context.setMessage(String.format(ResManager.loadKDString("%1$s条评分任务未完成：%2$s", "PdsUrgeUnscoredTask_0", "scm-pds-common"),
                tasks.size(), String.join("、", scorers)));
        context.setVerifyOk(true);
        if (PdsCommonUtils.object2Boolean(context.getParamMap().get("issend"))) {
            for (DynamicObject task : tasks) {
                SendMessageUtils.sendMessage("src_scoretask", task.getLong("id"), "src_scoretask_urge");
            }
        }
    }
}
