package kd.scm.src.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 常用评分人：每个用户在每个配置表单（entityname）上有一张常用人单据 src_usualuser，分录 entryentity 的 user 为常用评分人
 */
public class SrcUsualUserUtils {

    /** The current user's usual-user bill for the form entity, 0 for none. */
    public static long getBillId(String entityId) {
        DynamicObject bill = QueryServiceHelper.queryOne("src_usualuser", "id", filter(entityId).toArray());
        return bill == null ? 0L : bill.getLong("id");
    }

    /** The scorers of the form's entry rows are added to the current user's usual users of the form entity (the bill is made when missing). */
    public static void addToUsualScorer(IFormView view) {
        String entityId = view.getEntityId();
        DynamicObject bill = BusinessDataServiceHelper.loadSingle("src_usualuser", "id", filter(entityId).toArray());
        if (bill == null) {
            bill = BusinessDataServiceHelper.newDynamicObject("src_usualuser");
            bill.set("entityname", entityId);
            bill.set("creator", BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user"));
        }
        DynamicObjectCollection users = bill.getDynamicObjectCollection("entryentity");
        Set<Object> known = new HashSet<>();
        users.forEach(row -> known.add(row.getDynamicObject("user") == null ? null : row.getDynamicObject("user").getPkValue()));
        boolean added = false;
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            for (DynamicObject scorer : row.getDynamicObjectCollection("scorer")) {
                DynamicObject user = scorer.getDynamicObject("fbasedataid");
                if (user != null && known.add(user.getPkValue())) {
                    users.addNew().set("user", user);
                    added = true;
                }
            }
        }
        if (added || bill.getLong("id") == 0L) {
            SaveServiceHelper.save(new DynamicObject[] {bill});
        }
    }

    private static QFilter filter(String entityId) {
        return new QFilter("entityname", "=", entityId).and("creator", "=", RequestContext.get().getCurrUserId());
    }
}
