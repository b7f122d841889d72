/*
 * Edits a filter bill that matches experts against a chosen base-data entity. On bind and whenever
 * basedata changes, it records the entity number and fills the field combos from that entity and
 * from pds_selectexpert. Picking a query or value field stores that field's property type on the
 * same entry row. On save it validates embedded entry controls, saves the grid condition, then
 * stores the computed match fields.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.supplierscheme.ISupplierScheme;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 *  专家匹配-集合筛选编辑器
 */
public class SrcExpertFilterEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FilterGridUtils.setEntityNumber(this.getView());
        PdsCommonUtils.setIsvId(this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        // Row index and new value come from the first change-set entry only; they matter for the
        // entry-level fields handled below.
        int index = evt.getChangeSet()[0].getRowIndex();
        Object newValue = evt.getChangeSet()[0].getNewValue();
        switch (key) {
            case "basedata":
                FilterGridUtils.setEntityNumber(this.getView());
                setBaseDataCombListValue();
                PdsCommonUtils.setCombListValue(this.getView(), "pds_selectexpert", "displayfields");
                break;
            case "fieldname":
                // Copies the chosen field into fieldid on the same row so both columns hold the
                // same value.
                this.getModel().setValue("fieldid", this.getModel().getValue("fieldname"), index);
                break;
            case "queryfield":
                // Query fields are typed against the selected base-data entity, while value fields
                // below are always typed against pds_selectexpert.
                ExtFilterUtils.setPropertyType(this.getView(), this.getModel().getDataEntity().getString(
                        "basedata.number"), newValue, "queryfieldtype", index);
                break;
            case "valuefield":
                ExtFilterUtils.setPropertyType(this.getView(), "pds_selectexpert",
                        newValue, "valuefieldtype", index);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Counterpart of saveCondition in beforeDoOperation, run after binding so the grid
        // reflects the stored condition.
        FilterGridUtils.setCondition(this.getView());
        setBaseDataCombListValue();
        PdsCommonUtils.setCombListValue(getView(), "pds_selectexpert", "displayfields");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
                /*单据体内嵌控件数据校验*/
                if (!PdsCommonUtils.verifyEntryExtPlugin(getView())) {
                    // Cancelling stops the save before the condition is saved or matchfield is
                    // recomputed.
                    evt.setCancel(Boolean.TRUE);
                    return;
                }
                // The condition is saved first, so getMatchFields runs after the grid condition
                // has been written back.
                FilterGridUtils.saveCondition(this.getView());
                this.getModel().setValue("matchfield", ExtFilterUtils.
                        getMatchFields(this.getView(), ISupplierScheme.class.getSimpleName()));
                break;
            default:
                break;
        }
    }

    /**
     * With no basedata, clears the items of the three entry combos, skipping any control the view
     * lacks. Otherwise it fills fieldname and queryfield from the chosen entity and valuefield
     * from pds_selectexpert. The displayfields combo is filled elsewhere.
     */
    private void setBaseDataCombListValue() {
        DynamicObject baseDataObj = this.getView().getModel().getDataEntity().getDynamicObject("basedata");
        if (null == baseDataObj) {
            List<String> controlPro = new ArrayList<>(4);
            controlPro.add("fieldname");
            controlPro.add("queryfield");
            controlPro.add("valuefield");
            for (String pro : controlPro) {
                ComboEdit fieldsCombo = (ComboEdit) this.getView().getControl(pro);
                if (null != fieldsCombo) {
                    fieldsCombo.setComboItems(null);
                }
            }
            return;
        }
        // The entity number of the selected base data names the entity whose fields populate the
        // first two combos.
        String entityName = baseDataObj.getString("number");

        // 基础资料单据体下拉值渲染
        PdsCommonUtils.setCombListValue(this.getView(), entityName, "fieldname");
        PdsCommonUtils.setCombListValue(this.getView(), entityName, "queryfield");

        // 专家资料单据体下拉值渲染
        PdsCommonUtils.setCombListValue(this.getView(), "pds_selectexpert", "valuefield");
    }

}
