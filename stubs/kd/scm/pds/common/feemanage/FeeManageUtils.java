// Replacement of the sourcing platform module's fee management: which handling a supplier's payment
// (src_payment) allows in its pay status, the handling page, and the payment's new status.
package kd.scm.pds.common.feemanage;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsParameterUtils;

public class FeeManageUtils {

    /** The pay statuses in which each handling is allowed. */
    private static final Map<String, List<PayStatusEnums>> ALLOWED = new HashMap<>();

    /** The dimensions a supplier's surplus may be kept by, beside the supplier. */
    private static final List<String> SURPLUS_FIELDS = Arrays.asList("org", "feeitem", "source", "currency", "surplustype");

    /** The pay status each handling leaves. */
    private static final Map<String, PayStatusEnums> RESULT = new HashMap<>();

    static {
        ALLOWED.put("confirm", Arrays.asList(PayStatusEnums.TOCONFIRM));
        ALLOWED.put("reject", Arrays.asList(PayStatusEnums.TOCONFIRM));
        ALLOWED.put("exempt", Arrays.asList(PayStatusEnums.TOPAY, PayStatusEnums.TOCONFIRM));
        ALLOWED.put("return", Arrays.asList(PayStatusEnums.CONFIRMED));
        ALLOWED.put("transfer", Arrays.asList(PayStatusEnums.CONFIRMED));
        ALLOWED.put("carryover", Arrays.asList(PayStatusEnums.CONFIRMED));
        RESULT.put("confirm", PayStatusEnums.CONFIRMED);
        RESULT.put("reject", PayStatusEnums.REJECTED);
        RESULT.put("exempt", PayStatusEnums.EXEMPT);
        RESULT.put("return", PayStatusEnums.RETURNED);
        RESULT.put("transfer", PayStatusEnums.TRANSFERRED);
        RESULT.put("carryover", PayStatusEnums.CARRIEDOVER);
    }

    /**
     * Whether the payment's pay status allows the handling; if not, the view tells why. Confirm and
     * reject need a paid payment awaiting confirmation, exempt one not yet confirmed, return,
     * transfer and carry-over a confirmed one.
     */
    public static boolean verifyPayStatus(String opKey, DynamicObject paymentObj, IFormView view) {
        if (paymentObj == null) {
            view.showTipNotification(ResManager.loadKDString("款项不存在或已删除。", "FeeManageUtils_0", "scm-pds-common"));
            return false;
        }
        String payStatus = paymentObj.getString("paystatus");
        if (!isButtonVisible(opKey, payStatus)) {
            view.showTipNotification(String.format(ResManager.loadKDString("款项状态为%1$s，不能执行该操作。", "FeeManageUtils_1",
                    "scm-pds-common"), payStatus));
            return false;
        }
        return true;
    }

    /** Whether a payment's button of that handling shows: only in the pay statuses that allow it. */
    public static boolean isButtonVisible(String opKey, String payStatus) {
        List<PayStatusEnums> allowed = ALLOWED.get(opKey);
        return allowed == null || allowed.stream().anyMatch(status -> status.getValue().equals(payStatus));
    }

    /** The surplus list leaves out the columns of the surplus dimensions the parameters do not keep. */
    public static void setSurplusFieldVisibleList(BeforeCreateListColumnsArgs args) {
        Set<String> kept = PdsParameterUtils.getSurplusFieldSet();
        args.getListColumns().removeIf(column -> SURPLUS_FIELDS.contains(column.toString()) && !kept.contains(column.toString()));
    }

    /** Opens the handling page (src_paymenthandle) of the payment with its amounts, supplier and vouchers. */
    public static void openPaymentHandlePage(String opKey, DynamicObject paymentObj, IFormView view) {
        Map<String, Object> params = new LinkedHashMap<>(16);
        params.put("opkey", opKey);
        params.put("entryid", paymentObj.getPkValue());
        params.put("amount", paymentObj.getBigDecimal("amount"));
        params.put("payamount", paymentObj.getBigDecimal("payamount"));
        params.put("paydate", paymentObj.getDate("paydate"));
        params.put("suppliertype", paymentObj.getString("suppliertype"));
        params.put("supplier", paymentObj.getLong("supplier.id"));
        params.put("currency", paymentObj.getLong("currency.id"));
        params.put("usesurplus", paymentObj.getBigDecimal("usesurplus"));
        params.put("feeamount", paymentObj.getBigDecimal("feeamount"));
        params.put("voucher", MultiBasedataUtils.getBasedataIdSet(paymentObj, "voucher").stream().collect(Collectors.toList()));
        OpenFormUtils.openDynamicPage(view, "src_paymenthandle", ShowType.Modal, params, null);
    }

    /**
     * Records the handling on the payment (entryid): its new pay status, the confirmer, date and
     * opinion, the amount returned, transferred or carried over, and the second vouchers.
     */
    public static void updatePaymentStatus(Map<String, Object> dataMap) {
        String opKey = (String) dataMap.get("opkey");
        DynamicObject payment = BusinessDataServiceHelper.loadSingle(PdsCommonUtils.object2Long(dataMap.get("entryid")), "src_payment");
        if (payment == null || RESULT.get(opKey) == null) {
            throw new IllegalStateException(ResManager.loadKDString("款项不存在或操作无效。", "FeeManageUtils_2", "scm-pds-common"));
        }
        payment.set("paystatus", RESULT.get(opKey).getValue());
        payment.set("cfmopinion", dataMap.get("cfmopinion"));
        payment.set("cfm", dataMap.get("cfm"));
        payment.set("cfmdate", dataMap.get("cfmdate"));
        payment.set("surplustype", dataMap.get("surplustype"));
        String amountField = "return".equals(opKey) ? "returnamount" : "transfer".equals(opKey) ? "transferamount"
                : "carryover".equals(opKey) ? "carryoveramount" : null;
        if (amountField != null) {
            payment.set(amountField, dataMap.get(amountField));
        }
        Object vouchers = dataMap.get("voucher2");
        if (vouchers instanceof Collection) {
            DynamicObjectCollection rows = payment.getDynamicObjectCollection("voucher2");
            rows.clear();
            for (Object id : (Collection<?>) vouchers) {
                rows.addNew().set("fbasedataid", BusinessDataServiceHelper.loadSingle(id, "bd_attachment"));
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {payment});
    }

    /** The surplus form hides the fields of the surplus dimensions the parameters do not keep. */
    public static void setSurplusFieldVisibleEdit(IFormView view) {
        Set<String> kept = PdsParameterUtils.getSurplusFieldSet();
        for (String field : SURPLUS_FIELDS) {
            view.setVisible(kept.contains(field), field);
        }
    }

    /**
     * The surplus form's entry (entryentity) lists the payments that make the supplier's surplus in
     * the kept dimensions: each carried-over payment adds its carried-over amount, each payment that
     * used the surplus takes its amount off (project, remark, entryid, amount).
     */
    public static void createSurplusEntryEntity(IFormView view) {
        DynamicObject surplus = view.getModel().getDataEntity();
        kd.bos.orm.query.QFilter filter = new kd.bos.orm.query.QFilter("supplier", "=", surplus.getLong("supplier.id"));
        for (String field : PdsParameterUtils.getSurplusFieldSet()) {
            if (SURPLUS_FIELDS.contains(field) && surplus.get(field) != null) {
                Object value = surplus.get(field);
                filter.and(field, "=", value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        view.getModel().deleteEntryData("entryentity");
        for (DynamicObject payment : BusinessDataServiceHelper.load("src_payment", "id", filter.toArray())) {
            boolean carried = PayStatusEnums.CARRIEDOVER.getValue().equals(payment.getString("paystatus"));
            java.math.BigDecimal used = payment.getBigDecimal("usesurplus");
            if (!carried && used.signum() == 0) {
                continue;
            }
            int row = view.getModel().createNewEntryRow("entryentity");
            view.getModel().setValue("project", payment.getLong("project.id"), row);
            view.getModel().setValue("remark", payment.getString("billno"), row);
            view.getModel().setValue("entryid", payment.getPkValue(), row);
            view.getModel().setValue("amount", carried ? payment.getBigDecimal("carryoveramount") : used.negate(), row);
        }
    }

    /**
     * The number of the surplus the form's values make (src_feesurplus billno): the supplier's id
     * and those of the kept dimensions, joined by "_" in the order of SURPLUS_FIELDS.
     */
    public static String buildSurplusBillNo(kd.bos.entity.datamodel.IDataModel model) {
        Set<String> kept = PdsParameterUtils.getSurplusFieldSet();
        StringBuilder billNo = new StringBuilder(String.valueOf(PdsCommonUtils.object2Long(model.getValue("supplier"))));
        for (String field : SURPLUS_FIELDS) {
            if (kept.contains(field)) {
                Object value = model.getValue(field);
                billNo.append('_').append(value instanceof DynamicObject ? PdsCommonUtils.object2Long(value)
                        : PdsCommonUtils.object2String(value, ""));
            }
        }
        return billNo.toString();
    }

    /** The surplus amount of that number, zero where none is kept yet. */
    public static java.math.BigDecimal getSurplusAmount(String billNo) {
        DynamicObject surplus = BusinessDataServiceHelper.loadSingle("src_feesurplus", "surplusamount",
                new kd.bos.orm.query.QFilter("billno", "=", billNo).toArray());
        return surplus == null ? java.math.BigDecimal.ZERO : surplus.getBigDecimal("surplusamount");
    }

    /**
     * The initial surplus the form enters ("surplusamount") is recorded: a carried-over payment of
     * that amount for the supplier in the kept dimensions, added to its surplus (created if none).
     */
    public static void createPaymentEntryInit(kd.bos.entity.datamodel.IDataModel model) {
        java.math.BigDecimal amount = PdsCommonUtils.object2BigDecimal(model.getValue("surplusamount"));
        if (model.getValue("supplier") == null || amount.signum() == 0) {
            throw new IllegalStateException(ResManager.loadKDString("请录入供应商及结余金额。", "FeeManageUtils_3", "scm-pds-common"));
        }
        String billNo = buildSurplusBillNo(model);
        DynamicObject payment = BusinessDataServiceHelper.newDynamicObject("src_payment");
        payment.set("billno", "INIT-" + billNo);
        payment.set("paystatus", PayStatusEnums.CARRIEDOVER.getValue());
        payment.set("carryoveramount", amount);
        DynamicObject surplus = BusinessDataServiceHelper.loadSingle("src_feesurplus", "id",
                new kd.bos.orm.query.QFilter("billno", "=", billNo).toArray());
        if (surplus == null) {
            surplus = BusinessDataServiceHelper.newDynamicObject("src_feesurplus");
            surplus.set("billno", billNo);
        }
        for (String field : new String[] {"supplier", "org", "feeitem", "source", "currency", "surplustype", "createorg", "suppliertype"}) {
            payment.set(field, model.getValue(field));
            surplus.set(field, model.getValue(field));
        }
        surplus.set("surplusamount", getSurplusAmount(billNo).add(amount));
        SaveServiceHelper.save(new DynamicObject[] {payment, surplus});
    }
}
