/*
 * Fills default exchange rate table, currency and local currency on the "entryentity" rows of an
 * embedded page whose parent form holds org and currency. Defaults are applied to the last row
 * when data is created, to each added row, and to every row before save. The rate table and
 * currency are written only when the row's value is empty, while the local currency is always
 * overwritten. Both defaults come from the parent's data entity and are 0 when the parent is
 * missing, is the form designer, or lacks that control.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.BizLog;
import kd.scm.pds.common.util.SrcExchangeRateUtils;
import kd.scm.src.common.util.SrcAppCache;

/**
 * 采购清单--竞价供应商区域，编辑页面汇率设置功能
 *
 */
public class SrcPurListExchangeRateEdit extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 新建时为最后一行设置默认值
        int index = getModel().getEntryRowCount("entryentity") - 1;
        if (index >= 0) {
            BizLog.log("###SrcPurListExchangeRateEdit afterCreateNewData setDefaultVal.");
            setDefaultValue(index, getDefaultRateTableId(), getDefaultCurrencyId());
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs evt) {
        if (Objects.equals(evt.getEntryProp().getName(), "entryentity")) {
            int index = evt.getInsertRow();
            // An insert row of -1 falls back to the entry's current row; if that is also negative,
            // the row is skipped.
            if (index == -1) { index = getModel().getEntryCurrentRowIndex("entryentity"); }
            if (index >= 0) {
                //设置默认值
                setDefaultValue(index, getDefaultRateTableId(), getDefaultCurrencyId());
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String operateKey = ((AbstractOperate)evt.getSource()).getOperateKey();
        switch (operateKey) {
            case "save":
                // Before saving, every row gets the defaults again, which refills rate tables or
                // currencies cleared after the rows were added.
                setDefaultValue();
                break;
        }
    }

    /**
     * 设置默认值：汇率表、币别、本位币
     */
    private void setDefaultValue() {
        int count = getModel().getEntryRowCount("entryentity");
        // The defaults are looked up once and reused for every row, instead of once per row.
        long rateTableId = getDefaultRateTableId();
        long currencyId = getDefaultCurrencyId();
        for (int index = 0; index < count; index++) {
            //设置默认值
            setDefaultValue(index, rateTableId, currencyId);
        }
    }

    private void setDefaultValue(int index, long rateTableId, long currencyId) {
        //设置汇率表
        setDefaultRateTableId(index, rateTableId);
        //设置币别
        setDefaultCurrency(index, currencyId);
        //设置本位币
        setDefaultLocCurrency(index, currencyId);
    }

    /**
     * 设置汇率表
     *
     * @param index 行索引
     */
    private void setDefaultRateTableId(int index, long rateTableId) {
        Object rateTable = getModel().getValue("exratetable", index);
        if (null == rateTable) {
            getModel().setValue("exratetable", rateTableId, index);
        }
    }

    /**
     * 设置币别
     *
     * @param index 行索引
     */
    private void setDefaultCurrency(int index, long currencyId) {
        Object currency = getModel().getValue("currency", index);
        if (null == currency) {
            getModel().setValue("currency", currencyId, index);
        }
    }

    /**
     * 设置本位币
     *
     * @param index 行索引
     */
    private void setDefaultLocCurrency(int index, long currencyId) {
        //本位币默认值
        getModel().setValue("loccurr", currencyId, index);
    }

    /**
     * 获取默认汇率表ID
     *
     * @return long 汇率表ID
     */
    private long getDefaultRateTableId() {
        // Without an org control on the parent, 0 is returned, and an empty row then receives 0 as
        // its rate table.
        if (!isExistsData("org")) { return 0; }
        // The parent view is non-null here because isExistsData has already checked it.
        DynamicObject dataObj = getView().getParentView().getModel().getDataEntity();
        //获取采购组织的默认汇率表ID
        return SrcExchangeRateUtils.getRateTableIdByOrg(dataObj.getLong("org.id"));
    }

    /**
     * 获取默认币别ID
     *
     * @return long
     */
    private long getDefaultCurrencyId() {
        if (!isExistsData("currency")) { return 0; }
        DynamicObject dataObj = getView().getParentView().getModel().getDataEntity();
        //获取币别
        long currencyId = dataObj.getLong("currency.id");
        if (currencyId == 0) {
            DynamicObject baseObj = SrcAppCache.getOtherCompObjByCache(this.getView(), null, "src_project_base");
            if (null != baseObj) {
                currencyId = baseObj.getLong("currency.id");
            }
        }
        return currencyId;
    }

    /**
     * 判断父页面是否存在某个字段控件
     *
     * @param fieldName 字段标识
     */
    private boolean isExistsData(String fieldName) {
        IFormView parentView = getView().getParentView();
        if (Objects.isNull(parentView)) { return false; }
        //在表单设计器中时不处理
        if (Objects.equals("ide_formdesigner", parentView.getEntityId())) { return false; }

        // Only the presence of the control is checked, not whether the field holds a value.
        Control control = parentView.getControl(fieldName);
        if (Objects.isNull(control)) { return false; }

        return true;
    }

}
