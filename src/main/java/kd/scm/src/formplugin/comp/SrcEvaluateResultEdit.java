/*
 * Drives a score-result form that is opened as a child of another view. Before binding, it copies
 * the parent's score type into this form, caches the parent view, and makes the input score
 * mandatory for score type "2". Editing an input score runs extension validators and then
 * recomputes the grade of each changed row. Submit runs extension attachment checks before the
 * operation and extension detail-value handlers after it. Binding and field-change handling do
 * nothing when there is no parent view.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.scm.src.common.util.SrcEvaluateUtils;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumAttachValidator;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumScoreValidator;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumSetDetailValue;

/**
 * @Description 评分结果编辑界面插件
 */

public class SrcEvaluateResultEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // Stores the parent view under this form's entity id and page id, so code holding those
        // two keys can reach it.
        SrcAppCache.put(this.getView().getEntityId(), this.getView().getPageId(), parentView);
        // 评分类型
        String scoreType = parentView.getModel().getDataEntity().getString("scoretype");
        this.getModel().setValue("scoretype", scoreType);
        
        // Objects.equals keeps a missing score type from throwing; any value other than "2" leaves
        // the score optional.
        if (Objects.equals(scoreType, "2")) {
        	TextEdit inputScore = this.getControl("inputscore");
        	inputScore.setMustInput(true);
        }

        // 未完成评分的评分人
        SrcBidAssessUtils.setUnFinishScorer(this.getView());

        // Clears the dirty flag, so values written during binding, such as the score type above,
        // are not counted as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // Only "inputscore" changes are acted on; every other property falls through to the
        // default branch.
        String key = evt.getProperty().getName();
        switch (key) {
            case "inputscore":
                // 校验录入的分数
                verifyLargeRatio(this.getView(), evt);
                // 更新评分等级
                updateEvaluateGrade(evt);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes the event source is an AbstractOperate; any other source would throw a
        // ClassCastException here.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "submit":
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
            case "submit":
                // Runs for every submit that reaches this event; the handlers receive the view and
                // the after-operation args.
                setScorerDetailValue(this.getView(), args);
                break;
            default:
                break;
        }
    }

    /**
     * 功能：通过扩展插件校验录入的分数。
     */
    private void verifyLargeRatio(IFormView view, PropertyChangedArgs evt) {
        // Every registered extension validator runs in list order, and each one gets the same view
        // and change event.
        List<SrcBidassessTecsumScoreValidator> validators =
            ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcBidassessTecsumScoreValidator.class.getSimpleName(), null);
        for (SrcBidassessTecsumScoreValidator validator : validators) {
            validator.validate(view, evt);
        }
    }

    /**
     * 功能：评分项录入分数，更新评分等级
     */
    private void updateEvaluateGrade(PropertyChangedArgs evt) {
        // Every entry of the change set is read, so a batch change updates the grade of each
        // changed row.
        for (int i = 0; i < evt.getChangeSet().length; i++) {
            // The row index picks the entry row, and the new value only decides between
            // recomputing and clearing the grade.
            int index = evt.getChangeSet()[i].getRowIndex();
            Object newObj = evt.getChangeSet()[i].getNewValue();
            if (null != newObj) {
                DynamicObject row = this.getModel().getEntryRowEntity("entryentity", index);
                // The grade is computed from the row's stored input score and its task's
                // grade-scheme id; a fresh empty map is passed on each call.
                long gradeSchemeId = SrcEvaluateUtils.getScoreGrade(new HashMap<>(), row.getLong("scoretask.gradescheme.id"), row.getBigDecimal("inputscore"));
                // Despite its variable name, the value returned by getScoreGrade is written into
                // the row's "grade" field.
                this.getModel().setValue("grade", gradeSchemeId, index);
            } else {
                // Clearing the score also clears that row's grade, so no stale grade is left
                // behind.
                this.getModel().setValue("grade", null, index);
            }
        }
    }

    /**
     * 功能：验证必须上传附件。
     */
    private void verifyAttachmentUpload(IFormView view, BeforeDoOperationEventArgs args) {
        // The handlers get the view and the before-operation args only through this shared
        // context, not as direct parameters.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        context.setBeforeDoOperationEventArgs(args);

        List<IExtPluginHandler> validators =
            ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcBidassessTecsumAttachValidator.class.getSimpleName(), null);
        for (IExtPluginHandler validator : validators) {
            validator.process(context);
        }
    }

    /**
     * 功能：提交后通过扩展插件回写评分明细值。
     */
    private void setScorerDetailValue(IFormView view, AfterDoOperationEventArgs args) {
        // Each handler found under this extension's simple class name is called in turn with the
        // same view and args.
        List<SrcBidassessTecsumSetDetailValue> handlers =
            ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcBidassessTecsumSetDetailValue.class.getSimpleName(), null);
        for (SrcBidassessTecsumSetDetailValue handler : handlers) {
            handler.setScorerDetailValue(view, args);
        }
    }
}
