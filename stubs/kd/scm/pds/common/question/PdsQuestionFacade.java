// Replacement of the sourcing platform module's question-and-answer facade.
package kd.scm.pds.common.question;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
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
}
