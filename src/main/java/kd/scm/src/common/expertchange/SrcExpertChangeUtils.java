/*
 * Lets an expert edit their own expert record through a change bill. createOrOpenChangeBill reuses
 * the current user's open change bill, or makes one by copying the audited expert's shared fields.
 * createChangeEntry rebuilds the entry of changed fields by comparing the bill with the stored
 * expert. autoAuditAfterSubmit writes each field listed in that entry back to the expert and marks
 * the bill audited, so a field missing from the entry is not written back. deleteChangeBill
 * removes a bill that is still only saved.
 */
package kd.scm.src.common.expertchange;

import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 专家变更：专家（src_expert）本人申请修改自己的资料（src_myexpertchg），提交即审核，审核后新值写回专家库
 */
public class SrcExpertChangeUtils {

    private static final String EXPERT = "src_expert";
    private static final String CHANGE = "src_myexpertchg";
    /** The fields of a change bill that are its own, not the expert's data. */
    private static final Set<String> OWN_FIELDS = kd.scm.pds.common.util.PdsCommonUtils.buildSet("id", "billno", "user",
            "status", "billstatus", "expert", "entryentity", "number");

    /** The current user's objects (an expert or a change bill) in those statuses. */
    public static QFilter getExpertFilterByCurrentUser(Set<String> statuses) {
        // Both experts and change bills carry user and status fields, so one filter serves queries
        // on either entity.
        return new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("status", "in", statuses);
    }

    /**
     * Opens the current user's change bill that is not audited yet; without one, a new change bill
     * holding the expert's data is saved and opened.
     */
    public static void createOrOpenChangeBill(IFormView view, AfterDoOperationEventArgs args) {
        // An open bill is one in the saved or submitted state. Reusing it means a user who has one
        // is not given a second.
        DynamicObject open = QueryServiceHelper.queryOne(CHANGE, "id",
                getExpertFilterByCurrentUser(kd.scm.pds.common.util.PdsCommonUtils.buildSet(BillStatusEnum.SAVE.getVal(),
                        BillStatusEnum.SUBMIT.getVal())).toArray());
        Object changeId;
        if (open != null) {
            changeId = open.getLong("id");
        } else {
            // Only an audited expert record can be changed; without one the user is told they are
            // not an expert and nothing opens.
            DynamicObject expertObj = QueryServiceHelper.queryOne(EXPERT, "id",
                    getExpertFilterByCurrentUser(kd.scm.pds.common.util.PdsCommonUtils.buildSet(BillStatusEnum.AUDIT.getVal())).toArray());
            if (expertObj == null) {
                view.showTipNotification(ResManager.loadKDString("您不是专家库的专家，无法进行此操作。", "SrcExpertChangeUtils_0", "scm-src-common"));
                return;
            }
            DynamicObject expert = BusinessDataServiceHelper.loadSingle(expertObj.getLong("id"), EXPERT);
            DynamicObject change = BusinessDataServiceHelper.newDynamicObject(CHANGE);
            // Each expert field not in OWN_FIELDS is copied. The new bill starts with the expert's
            // current values, so the later comparison finds no difference until the user edits.
            for (String field : expert.getDataEntityType().getProperties().keySet()) {
                if (!OWN_FIELDS.contains(field)) {
                    change.set(field, expert.get(field));
                }
            }
            // The bill's own fields are set after the copy. They are the link to the expert, the
            // same user so the user filter finds the bill again, and the saved state that makes it
            // open.
            change.set("expert", expert);
            change.set("user", expert.get("user"));
            change.set("status", BillStatusEnum.SAVE.getVal());
            // The bill is saved before the page opens so that it can be opened by its primary key.
            SaveServiceHelper.save(new DynamicObject[] {change});
            changeId = change.getPkValue();
        }
        OpenFormUtils.openBillPage(view, CHANGE, changeId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
    }

    /** The change entry lists each field whose value differs from the expert's: field, old and new value. */
    public static void createChangeEntry(IFormView view, BeforeDoOperationEventArgs args) {
        // getDataEntity(true) gives the bill with its entries, including the values currently on
        // the form.
        DynamicObject change = view.getModel().getDataEntity(true);
        DynamicObject expert = change.getDynamicObject("expert") == null ? null
                : BusinessDataServiceHelper.loadSingle(change.getDynamicObject("expert").getPkValue(), EXPERT);
        DynamicObjectCollection rows = change.getDynamicObjectCollection("entryentity");
        // The entry is cleared first so each call rebuilds the list; without an expert it stays
        // empty.
        rows.clear();
        if (expert == null) {
            return;
        }
        for (String field : change.getDataEntityType().getProperties().keySet()) {
            // The bill's own fields and entry properties (those with an item type) are skipped, so
            // only plain and reference fields are compared.
            if (OWN_FIELDS.contains(field) || change.getDataEntityType().getProperty(field).getItemType() != null) {
                continue;
            }
            // Both sides go through text, so references compare by primary key and null compares
            // equal to an empty string. For example, a field holding "a" on the expert and "b" on
            // the bill gives one row with old value a and new value b.
            String oldValue = text(expert.get(field));
            String newValue = text(change.get(field));
            if (!oldValue.equals(newValue)) {
                DynamicObject row = rows.addNew();
                row.set("fieldname", field);
                row.set("oldvalue", oldValue);
                row.set("newvalue", newValue);
            }
        }
        // Refreshes the grid so the rebuilt rows show on the form.
        view.updateView("entryentity");
    }

    /** A change bill still saved is deleted and its page closes. */
    public static void deleteChangeBill(IFormView view, AfterDoOperationEventArgs args) {
        DynamicObject change = BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), CHANGE);
        // A missing bill and any bill past the saved state get the same tip, and submitted or
        // audited bills are kept.
        if (change == null || !BillStatusEnum.SAVE.getVal().equals(change.getString("status"))) {
            view.showTipNotification(ResManager.loadKDString("只能删除暂存的变更申请。", "SrcExpertChangeUtils_1", "scm-src-common"));
            return;
        }
        // The bill is deleted by id, then the page closes because its bill no longer exists.
        DeleteServiceHelper.delete(CHANGE, new QFilter("id", "=", change.getPkValue()).toArray());
        view.close();
    }

    /** The submitted change is audited at once: the expert takes the changed values. */
    public static void autoAuditAfterSubmit(IFormView view, AfterDoOperationEventArgs args) {
        DynamicObject change = BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), CHANGE);
        DynamicObject expert = BusinessDataServiceHelper.loadSingle(change.getDynamicObject("expert").getPkValue(), EXPERT);
        for (DynamicObject row : change.getDynamicObjectCollection("entryentity")) {
            // The new value is read from the reloaded bill by field name, not from the entry's
            // newvalue text, so references are written as objects.
            expert.set(row.getString("fieldname"), change.get(row.getString("fieldname")));
        }
        change.set("status", BillStatusEnum.AUDIT.getVal());
        change.set("billstatus", BillStatusEnum.AUDIT.getVal());
        // The expert and the bill are saved in one call.
        SaveServiceHelper.save(new DynamicObject[] {expert, change});
    }

    private static String text(Object value) {
        // A reference becomes the text of its primary key, null becomes "" and anything else its
        // toString; for example, a reference with key 100 gives "100".
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value == null ? "" : value.toString();
    }
}
