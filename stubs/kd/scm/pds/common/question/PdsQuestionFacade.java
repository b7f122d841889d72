// Replacement of the sourcing platform module's question-and-answer facade.
package kd.scm.pds.common.question;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.OpenFormUtils;

public class PdsQuestionFacade {

    /**
     * Opens the list of questions (entity given); from a bill (model given), those of its project.
     * isPurchaser says the list is opened on the purchaser's side.
     */
    public static void openQuestionList(IFormView view, IDataModel model, String entityName, boolean isPurchaser) {
        Map<String, Object> params = new HashMap<>();
        params.put("ispurchaser", isPurchaser);
        QFilter filter = model == null ? null : new QFilter("project", "=", model.getDataEntity().getPkValue());
        OpenFormUtils.openListPage(view, entityName, ShowType.MainNewTabPage, params, filter, null);
    }

    /**
     * Whether the questions selected (paramMap "billid") may be replied to: exactly one, still
     * unreplied (isreply), of the entity given.
     */
    public static PdsQuestionContext replySelectVerify(String entityName, Map<String, Object> paramMap) {
        PdsQuestionContext context = new PdsQuestionContext();
        List<?> billIds = (List<?>) paramMap.get("billid");
        if (billIds == null || billIds.size() != 1) {
            context.fail(ResManager.loadKDString("请选择一条疑问进行回复。", "PdsQuestionFacade_0", "scm-pds-common"));
            return context;
        }
        DynamicObject question = QueryServiceHelper.queryOne(entityName, "billno,isreply",
                new QFilter("id", "=", billIds.get(0)).toArray());
        if (question == null) {
            context.fail(ResManager.loadKDString("疑问不存在或已删除。", "PdsQuestionFacade_1", "scm-pds-common"));
        } else if (question.getBoolean("isreply")) {
            context.fail(String.format(ResManager.loadKDString("疑问%1$s已回复，不能重复回复。", "PdsQuestionFacade_2",
                    "scm-pds-common"), question.getString("billno")));
        }
        return context;
    }
}
