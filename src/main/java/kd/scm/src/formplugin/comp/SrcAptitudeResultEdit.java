/*
 * Binds a score-entry component to its parent view and sends score input, submit checks and
 * post-submit detail writing through extension plugins. Before binding, it caches the parent view
 * under this page's entity id and page id and copies the parent's aptitude type. It makes the
 * score field mandatory for type "2" and then marks unfinished scorers. After that, a change to
 * the score runs score validators. Submit runs attachment validators before the operation and
 * detail-value handlers after it. Only the binding and property hooks check for a parent view.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumAttachValidator;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumScoreValidator;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumSetDetailValue;

/**资格预审结果组件表单
 *
 */
public class SrcAptitudeResultEdit extends AbstractBillPlugIn {
	/**
	 * Key of the score field: it is matched as a property name in propertyChanged and made
	 * mandatory in beforeBindData.
	 */
	private static final String INPUTSCORE = "inputscore";
	/**
	 * Matched in both the before and after operation hooks, so attachment checks run before
	 * submission and scorer details are written only after it.
	 */
	private static final String SUBMIT = "submit";
	@Override
    public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		
		
		IFormView parentView = getView().getParentView();
		// Without a parent there is no header to read, so caching, the type copy and the mandatory
		// flag are all skipped.
		if(parentView==null){
			return;
		}
		
		// Stores the parent view in the app cache keyed by this view's entity id and page id.
		SrcAppCache.put(this.getView().getEntityId(), this.getView().getPageId(), parentView);
		
		String aptitudeType = parentView.getModel().getDataEntity().getString("aptitudetype");
		this.getModel().setValue("aptitudetype", aptitudeType);

		// Only aptitude type "2" makes the score mandatory; any other value, including null,
		// leaves the control as configured.
		if(Objects.equals(aptitudeType, "2")) {
			TextEdit inputScore=this.getControl(INPUTSCORE);
			inputScore.setMustInput(true);	
		}
		// Runs last, after the aptitude type is already set on this model.
		SrcBidAssessUtils.setUnFinishScorer(this.getView());
	}	

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        IFormView parentView = getView().getParentView();
        if(parentView==null){
            return;
        }
        String key = evt.getProperty().getName();
        // Only inputscore triggers work; every other property change falls through to default and
        // does nothing.
        switch (key) {
            case INPUTSCORE:
                verifyLargeRatio(this.getView(), evt);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation source is cast to AbstractOperate to read its key; keys other than submit
        // do nothing here.
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case SUBMIT:
                verifyAttachmentUpload(this.getView(), args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case SUBMIT:
                setScorerDetailValue(this.getView(), args);
                break;
            default:
                break;
        }
    }
    /**
    * @description 通过扩展插件校验录入的分数
    */
    private void verifyLargeRatio(IFormView view, PropertyChangedArgs evt) {
        // Extension instances are looked up by the validator type's simple class name; each one
        // gets the view and the change event in list order, and an empty list means no check runs.
        List<SrcBidassessTecsumScoreValidator> validators = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(SrcBidassessTecsumScoreValidator.class.getSimpleName(), null);
        for (SrcBidassessTecsumScoreValidator validator : validators) {
            validator.validate(view, evt);
        }
    }

    /**
    * @description 校验附件上传情况
    */
    private void verifyAttachmentUpload(IFormView view, BeforeDoOperationEventArgs args) {
        // The context carries both the view and the pending operation's args, so each handler sees
        // the submission that is about to run.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        context.setBeforeDoOperationEventArgs(args);
        List<IExtPluginHandler> validators = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(SrcBidassessTecsumAttachValidator.class.getSimpleName(), null);
        for (IExtPluginHandler validator : validators) {
            validator.process(context);
        }
    }

    /**
    * @description 提交成功后设置评分明细
    */
    private void setScorerDetailValue(IFormView view, AfterDoOperationEventArgs args) {
        // Handlers are found by simple class name like the validators, and each one receives the
        // view and the completed operation's args.
        List<SrcBidassessTecsumSetDetailValue> handlers = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(SrcBidassessTecsumSetDetailValue.class.getSimpleName(), null);
        for (SrcBidassessTecsumSetDetailValue handler : handlers) {
            handler.setScorerDetailValue(view, args);
        }
    }

	
	

}
