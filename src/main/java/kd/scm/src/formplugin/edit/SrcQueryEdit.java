/*
 * Connects a query bill's form events to PdsQuestionFacade: page initialization after binding, F7
 * filtering for the project, package and supplierscope fields, field-change handling, and handling
 * before and after save.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.question.PdsQuestionFacade;

public class SrcQueryEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        PdsQuestionFacade.queryPageInit(this.getView());
        // Values written during initialization are cleared from the dirty state, so they do not
        // count as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        PdsQuestionFacade.queryFilter(this.getView(), evt);
    }

    /**
     * Every field change goes to the facade, which decides which fields matter. The base handler
     * is not called.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        PdsQuestionFacade.queryPrgChg(this.getView(), evt);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
                // Save is the only operation handled before it runs, and also the only one handled
                // after it completes.
                PdsQuestionFacade.queryHandle(this.getView(), evt);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "save":
                PdsQuestionFacade.auditAfterSave(this.getView(), args);
                break;
            default:
                break;
        }
    }

    /**
     * The filter in beforeFor7Select only fires for controls registered here. Each control is
     * null-checked because the layout may not contain it.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit projectBase = (BasedataEdit) this.getView().getControl("project");
        if (null != projectBase) {
            projectBase.addBeforeF7SelectListener(this);
        }

        BasedataEdit packageBase = (BasedataEdit) this.getView().getControl("package");
        if (null != packageBase) {
            packageBase.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplierscope = (BasedataEdit) this.getView().getControl("supplierscope");
        if (null != supplierscope) {
            supplierscope.addBeforeF7SelectListener(this);
        }
    }
}
