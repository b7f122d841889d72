/*
 * Refills a fee-standard sub-form on a change bill from the fee configuration stored for the
 * parent's project. reloadBillData copies the header fields and writes a readable summary into
 * remark, and reloadEntryData rebuilds the package rows. Both load src_paymanage_cfg using the
 * project's primary key as the configuration key. Both do nothing when there is no parent view or
 * no stored configuration.
 */
package kd.scm.src.formplugin.edit;

import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.formplugin.edit.PdsChgCompReloadDataTpl;

/**
 * 收费标准基本信息（采购变更）
 *
 */
public class SrcFeeConfigChgEdit extends PdsChgCompReloadDataTpl {

    /**
     * 加载收费标准信息
     */
    @Override
    protected void reloadBillData() {
        setFeeConfig();
    }

    /**
     * 加载收费标段分录
     */
    @Override
    protected void reloadEntryData() {
        createEntryEntity();
    }

    /**
     * 加载收费标段
     */
    private void createEntryEntity() {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        DynamicObject projectObj = parentView.getModel().getDataEntity()
                .getDynamicObject("project");
        if (null == projectObj) {
            return;
        }
        // The configuration is loaded by the project id itself, so a project maps to at most one
        // configuration record.
        DynamicObject feeCfgObj = BusinessDataServiceHelper.loadSingle(projectObj.getLong("id"), "src_paymanage_cfg");
        if (null == feeCfgObj) {
            return;
        }
        DynamicObjectCollection entryentity = feeCfgObj.getDynamicObjectCollection("entrypackage");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are cleared first so that repeated reloads don't append duplicates; the
        // new rows are then written in one batch.
        model.deleteEntryData("entrypackage");
        int i = 0;
        TableValueSetter ts = new TableValueSetter();
        for (DynamicObject entry : entryentity) {
            // Row index i and seq move together, with seq starting at one: three configured
            // packages give rows 0, 1 and 2 with seq 1, 2 and 3. Reference fields are copied as
            // primary keys and amounts as stored.
            ts.set("package", entry.get("package.id"), i);
            ts.set("packfeeitem", entry.get("packfeeitem.id"), i);
            ts.set("packfeeamount", entry.get("packfeeamount"), i);
            ts.set("packdocamount", entry.get("packdocamount"), i);
            ts.set("seq", i + 1, i);
            i++;
        }
        model.batchCreateNewEntryRow("entrypackage", ts);
    }

    /**
     * 设置收费标准信息
     *
     */
    private void setFeeConfig() {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        DynamicObject feeCfgObj = BusinessDataServiceHelper.loadSingle(
                SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("project")),
                "src_paymanage_cfg");
        if (null != feeCfgObj) {
            // Reference fields are set by id; remark gets a one-line summary built from the same
            // record.
            model.setValue("feeway", feeCfgObj.getLong("feeway.id"));
            model.setValue("feeitem", feeCfgObj.getLong("feeitem.id"));
            model.setValue("currency", feeCfgObj.getLong("currency.id"));
            model.setValue("feeamount", feeCfgObj.get("feeamount"));
            model.setValue("docamount", feeCfgObj.get("docamount"));
            model.setValue("remark", getMessage(feeCfgObj));
        }
    }

    /**
     * 获取提示信息
     *
     * @param feeCfgObj 收费标准配置
     */
    private String getMessage(DynamicObject feeCfgObj) {
        StringBuilder message = new StringBuilder();
        message.append(String.format(
                ResManager.loadKDString("收费方式：%s", "SrcFeeConfigChgEdit_14", "scm-src-formplugin", new Object[0]),
                feeCfgObj.getString("feeway.name")));
        // A fee way numbered FEEWAY_FREE yields only the fee-way part. Every other fee way adds
        // the fee item and the currency, joined with full-width commas.
        if (!FEEWAY_FREE.equals(feeCfgObj.getString("feeway.number"))) {
            message.append("，");
            message.append(ResManager.loadKDString("收费项：", "SrcFeeConfigChgEdit_9", "scm-src-formplugin", new Object[0]));
            message.append(feeCfgObj.getString("feeitem.name"));
            message.append("，");
            message.append(String.format(
                    ResManager.loadKDString("币别：%s", "SrcFeeConfigChgEdit_15", "scm-src-formplugin", new Object[0]),
                    feeCfgObj.getString("currency.name")));
            if (FEEWAY_TOTAL.equals(feeCfgObj.getString("feeway.number"))) {
                // Under FEEWAY_TOTAL, FEEITEM_ALL lists both amounts, FEEITEM_BOND only feeamount
                // and FEEITEM_BOOK only docamount; any other item lists neither. Amounts are
                // rounded half-up to two places, so 1234.565 prints as 1234.57.
                if (FEEITEM_ALL.equals(feeCfgObj.getString("feeitem.id"))
                        || FEEITEM_BOND.equals(feeCfgObj.getString("feeitem.id"))) {
                    message.append("，");
                    message.append(String.format(ResManager.loadKDString("投标保证金：%s", "SrcFeeConfigChgEdit_16",
                            "scm-src-formplugin", new Object[0]), feeCfgObj.getBigDecimal("feeamount").setScale(2, RoundingMode.HALF_UP)));
                }
                if (FEEITEM_ALL.equals(feeCfgObj.getString("feeitem.id"))
                        || FEEITEM_BOOK.equals(feeCfgObj.getString("feeitem.id"))) {
                    message.append("，");
                    message.append(String.format(
                            ResManager.loadKDString("标书费：%s", "SrcFeeConfigChgEdit_17", "scm-src-formplugin",
                                    new Object[0]),
                            feeCfgObj.getBigDecimal("docamount").setScale(2, RoundingMode.HALF_UP)));
                }
            } else {
                // Any other non-free fee way gets a fixed note instead of per-package amounts,
                // which stay in the entry rows.
                message.append("，");
                message.append(
                        ResManager.loadKDString("按标段收费(收费明细省略)", "SrcFeeConfigChgEdit_13", "scm-src-formplugin",
                                new Object[0]));
            }
        }
        return message.toString();
    }

    /**
     * field declare
     */
    private static final String FEEWAY_FREE = "C020701";
    private static final String FEEWAY_TOTAL = "C020702";
    private static final String FEEITEM_ALL = "775220440363722752";
    private static final String FEEITEM_BOND = "775220031326809088";
    private static final String FEEITEM_BOOK = "775219867547625472";
}
