/*
 * Hands the clarification form's behaviour to PdsQuestionFacade: page setup after binding, F7
 * filtering for the project, package and supplierscope fields, field-change handling, and extra
 * steps before and after save. Closing the form refreshes its parent view.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 澄清编辑界面插件
 */
public class SrcClarifyEdit extends AbstractFormPlugin implements BeforeF7SelectListener {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        PdsQuestionFacade.clarifyPageInit(this.getView());
        // Clearing the changed flag after clarifyPageInit means values it writes do not count as
        // unsaved edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * One listener serves all three basedata fields, and the facade decides the filter from the
     * event.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        PdsQuestionFacade.clarifyFilter(this.getView(), evt);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        PdsQuestionFacade.clarifyPrgChg(this.getView(), evt);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        String opKey = operate.getOperateKey();
        // Only save is intercepted here; every other operation passes through untouched.
        switch (opKey) {
            case "save":
                PdsQuestionFacade.clarifyHandle(this.getView(), evt);
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "save":
                // Runs after every save, passing the operation args so the facade can inspect the
                // result.
                PdsQuestionFacade.auditAfterSave(this.getView(), args);
                break;
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Each control is null-checked, so a layout missing any of these fields still registers
        // the others.
        BasedataEdit projectBase = (BasedataEdit) this.getView().getControl("project");
        if (null != projectBase) {
            projectBase.addBeforeF7SelectListener(this);
        }
        BasedataEdit packageBase = (BasedataEdit) this.getView().getControl("package");
        if (null != packageBase) {
            packageBase.addBeforeF7SelectListener(this);
        }

        BasedataEdit supplierscope =  (BasedataEdit)this.getView().getControl("supplierscope");
        if(null != supplierscope){
            supplierscope.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        //关闭时刷新父页面
        PdsCommonUtils.refreshParentView(this.getView());

    }


}
