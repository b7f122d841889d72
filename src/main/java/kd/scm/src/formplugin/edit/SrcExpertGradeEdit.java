/*
 * Expert grade bill plugin. On bind it sets the ISV id, and on save it stores match fields looked
 * up under a key made of the entity id followed by "_filter". Each newly added entry row gets its
 * scoreto from the previous row's scorefrom.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 *  专家等级编辑
 */
public class SrcExpertGradeEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        PdsCommonUtils.setIsvId(this.getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
                this.getModel().setValue("matchfield", ExtFilterUtils.
                        getMatchFields(this.getView(), this.getView().getEntityId() + '_' + "filter"));
                break;
            default:
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs evt) {
        // Targets the row just added or inserted.
        this.setScoreFromDefaultValue(evt.getInsertRow(), "scoreto", "scorefrom");
    }

    /**
     * Chains score bands: a row added at index 2 copies row 1's scorefrom into its own scoreto.
     * Index 0 or less is skipped because no previous row exists.
     */
    private void setScoreFromDefaultValue(int index, String scoreToField, String scoreFromField) {
        if (index <= 0) {
            return;
        }
        this.getModel().setValue(scoreToField, this.getModel().getValue(scoreFromField, index - 1), index);
    }

}
