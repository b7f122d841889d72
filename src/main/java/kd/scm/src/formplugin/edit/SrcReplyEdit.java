/*
 * Edit-page plug-in for the reply form of a question bill that hands each event to
 * PdsQuestionFacade. The facade runs page setup after data binding, hooks before and after the
 * save operation, and lookup filtering for the package and supplier scope fields. Operations other
 * than save only reach the base class.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.question.PdsQuestionFacade;

/**
 * <p>回复提问单</p>
 *
 */
public class SrcReplyEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        PdsQuestionFacade.replyPageInit(this.getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The operation key is read from the operate source, and only save is passed on to the
        // facade with the event args.
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
                PdsQuestionFacade.replyBeforeSave(this.getView(), args);
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // After the operation the key comes straight from the args, and again only save triggers
        // the facade.
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "save":
                PdsQuestionFacade.replyAfterSave(this.getView(), args);
                break;
            default:
        }
    }


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 标包过滤
        BasedataEdit packageBase = (BasedataEdit) this.getView().getControl("package");
        // A listener is attached for each of the two fields, but only when its control exists on
        // the form.
        if (null != packageBase) {
            packageBase.addBeforeF7SelectListener(this);
        }
        // 供应商过滤
        BasedataEdit supplierscope = (BasedataEdit) this.getView().getControl("supplierscope");
        if (null != supplierscope) {
            supplierscope.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // One handler serves both registered fields and passes the view and the event to the
        // facade unchanged.
        PdsQuestionFacade.replyFilter(this.getView(), evt);
    }
}
