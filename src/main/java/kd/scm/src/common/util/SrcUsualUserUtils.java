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
        DynamicObject bill = loadOrCreate(view.getEntityId());
        DynamicObjectCollection users = bill.getDynamicObjectCollection("entryentity");
        Set<Object> known = knownUsers(users);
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

    /** The current user's usual-user bill of the form entity, a new one when missing. */
    private static DynamicObject loadOrCreate(String entityId) {
        long billId = getBillId(entityId);
        DynamicObject bill = billId == 0L ? null : BusinessDataServiceHelper.loadSingle(billId, "src_usualuser");
        if (bill == null) {
            bill = BusinessDataServiceHelper.newDynamicObject("src_usualuser");
            bill.set("entityname", entityId);
            bill.set("creator", BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user"));
        }
        return bill;
    }

    /** The users the usual-user rows already hold. */
    private static Set<Object> knownUsers(DynamicObjectCollection users) {
        Set<Object> known = new HashSet<>();
        users.forEach(row -> known.add(row.getDynamicObject("user") == null ? null : row.getDynamicObject("user").getPkValue()));
        return known;
    }

    private static QFilter filter(String entityId) {
        return new QFilter("entityname", "=", entityId).and("creator", "=", RequestContext.get().getCurrUserId());
    }

    /** The members of the form's entry rows (bidder) are added to the current user's usual users of the form entity (the bill is made when missing). */
    public static void addToUsualUser(IFormView view) {
        DynamicObject bill = loadOrCreate(view.getEntityId());
        DynamicObjectCollection users = bill.getDynamicObjectCollection("entryentity");
        Set<Object> known = knownUsers(users);
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            DynamicObject user = row.getDynamicObject("bidder");
            if (user != null && known.add(user.getPkValue())) {
                DynamicObject usual = users.addNew();
                usual.set("user", user);
                usual.set("bizrole", row.get("bizrole"));
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    /** The row's member (bidder) brings the user's position, department, phone and email into the row. */
    public static void getUserInfo(IFormView view, int row) {
        DynamicObject member = view.getModel().getEntryRowEntity("entryentity", row);
        DynamicObject bidder = member.getDynamicObject("bidder");
        DynamicObject user = bidder == null ? null : BusinessDataServiceHelper.loadSingle(bidder.getPkValue(), "bos_user");
        for (String field : new String[] {"position", "dept", "phone", "email"}) {
            Object value = user == null ? null : user.get(field);
            view.getModel().setValue(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value, row);
        }
    }

    /** The users of the experts that are not enabled (src_expert, enable not "1"). */
    public static Set<Long> getUnEnabledScorerIds() {
        Set<Long> ids = new HashSet<>();
        QueryServiceHelper.query("src_expert", "user.id", new QFilter("enable", "!=", "1").toArray())
                .forEach(row -> ids.add(row.getLong("user.id")));
        return ids;
    }

    /**
     * The scorers picked (the selected rows of the entry, else all its rows) are handed back to the
     * configuration form as user ids and the picker closes; without any the picker stays open.
     */
    public static void createScorerEntryData(IFormView view) {
        java.util.List<Object> userIds = new java.util.ArrayList<>();
        for (DynamicObject row : pickedRows(view)) {
            if (row.getDynamicObject("bidder") != null) {
                userIds.add(row.getDynamicObject("bidder").getPkValue());
            }
        }
        if (userIds.isEmpty()) {
            view.showTipNotification(kd.bos.dataentity.resource.ResManager.loadKDString("请选择评分人。", "SrcUsualUserUtils_0", "scm-src-common"));
            return;
        }
        view.returnDataToParent(userIds);
        view.close();
    }

    /**
     * The members picked (the selected rows of the entry, else all its rows) are added to the
     * entry of the parent form (bidder, bizrole and the user's details), each user once, and the
     * picker closes; without any the picker stays open.
     */
    public static void createMemberEntryData(IFormView view) {
        IFormView parent = view.getParentView();
        Set<Object> known = new HashSet<>();
        parent.getModel().getEntryEntity("entryentity").forEach(row -> known.add(row.getLong("bidder.id")));
        int added = 0;
        for (DynamicObject row : pickedRows(view)) {
            DynamicObject bidder = row.getDynamicObject("bidder");
            if (bidder != null) {
                added++;
                if (known.add(bidder.getLong("id"))) {
                    int index = parent.getModel().createNewEntryRow("entryentity");
                    parent.getModel().setValue("bidder", bidder.getPkValue(), index);
                    parent.getModel().setValue("bizrole", row.getDynamicObject("bizrole") == null ? null
                            : row.getDynamicObject("bizrole").getPkValue(), index);
                    getUserInfo(parent, index);
                }
            }
        }
        if (added == 0) {
            view.showTipNotification(kd.bos.dataentity.resource.ResManager.loadKDString("请选择成员。", "SrcUsualUserUtils_1", "scm-src-common"));
            return;
        }
        parent.updateView("entryentity");
        view.close();
    }

    /** The picker's rows picked: its selected rows, else all its rows, in row order. */
    private static java.util.List<DynamicObject> pickedRows(IFormView view) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        int[] selected = ((kd.bos.form.control.EntryGrid) view.getControl("entryentity")).getSelectRows();
        java.util.List<DynamicObject> picked = new java.util.ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            final int row = i;
            if (selected == null || selected.length == 0 || java.util.Arrays.stream(selected).anyMatch(s -> s == row)) {
                picked.add(rows.get(i));
            }
        }
        return picked;
    }
}
