/*
 * Drives a technical-score summary bill by delegating most of its work to extension handlers that
 * ExtPluginFactory looks up by the simple name of each handler class. Every handler found runs in
 * turn, and if none is found the step does nothing. Binding loads entry rows through those
 * handlers and then marks unfinished scorers, and a change to "inputscore" runs the score
 * validators. Submit runs attachment validators before the operation, then sets scorer detail
 * values and saves entry data after it; save only saves entry data.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumAttachValidator;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumLoadEntryData;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumSaveEntryData;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumScoreValidator;
import kd.scm.src.formplugin.compext.SrcBidassessTecsumSetDetailValue;

public class SrcBidassessTecsumEdit extends AbstractBillPlugIn {

    @Override
    public void initialize() {
        this.getView().getPageCache().put("BOS.setRowDataByNumberAutoAddRow", "false");
    }

    /**
     * 数据绑定前事件
     *
     * @param evt
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String scoreType = this.getModel().getDataEntity().getString("scoretype");
        // The score field is reset to optional on every bind and made mandatory only when
        // "scoretype" is "2"; in that case the parent view is also cached in SrcAppCache under the
        // form key and this page id.
        PdsCommonUtils.setFieldMastInput(this.getView(), "inputscore", false);
        if (Objects.equals(scoreType, "2")) {
            SrcAppCache.put("src_bidassess_tecsum", this.getView().getPageId(), this.getView().getParentView());
            PdsCommonUtils.setFieldMastInput(this.getView(), "inputscore", true);
        }
        // Entry rows are loaded by the handlers before setUnFinishScorer runs, so that step works
        // on the rows just loaded.
        loadEntryData(this.getView(),evt);
        SrcBidAssessUtils.setUnFinishScorer(this.getView());
    }

    /**
     * 数据绑定后事件
     *
     * @param evt
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 针对不同的模式隐藏供应商名称
        SrcBidOpenFacade.hideSupplierName(this.getView(), PdsCommonUtils.object2Long(this.getModel().getValue("parentid")));
        // The purlist column's visibility is decided from the parent bill's data entity, so this
        // step needs the form to be opened under a parent.
        SrcBidOpenFacade.setPurlistFieldVisible(this.getView(),"entryentity","purlist",getView().getParentView().getModel().getDataEntity());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        IFormView parentView = this.getView().getParentView();
        // Score changes are ignored when the form has no parent view.
        if (null == parentView) {
            return;
        }
        String key = evt.getProperty().getName();
        // 判断是否超出最大最小值
        switch (key) {
            // Only a change to "inputscore" runs the validators; changes to other fields pass
            // through.
            case "inputscore":
                this.verifyLargeRatio(this.getView(), evt);
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "submit":
                // Attachment checks run before submit executes, and the operation arguments are
                // handed to the handlers.
                verifyAttachmentUpload(this.getView(), args);
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "save":
                saveEntryData(this.getView(), args);
                break;
            // After submit, scorer detail values are set before the entry data is saved.
            case "submit":
                setScorerDetailValue(this.getView(), args);
                saveEntryData(this.getView(), args);
                break;
        }
    }

    private void verifyLargeRatio(IFormView view, PropertyChangedArgs evt) {
        List<SrcBidassessTecsumScoreValidator> validators = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcBidassessTecsumScoreValidator.class.getSimpleName(), null);
        for (SrcBidassessTecsumScoreValidator validator : validators) {
            validator.validate(view, evt);
        }
    }

    private void verifyAttachmentUpload(IFormView view, BeforeDoOperationEventArgs args) {
        // Unlike the other lookups, attachment validators are called through the generic
        // IExtPluginHandler.process, with a context carrying the view and the before-operation
        // arguments.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        context.setBeforeDoOperationEventArgs(args);

        List<IExtPluginHandler> validators = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcBidassessTecsumAttachValidator.class.getSimpleName(), null);
        for (IExtPluginHandler validator : validators) {
            validator.process(context);
        }
    }

    private void setScorerDetailValue(IFormView view, AfterDoOperationEventArgs args) {
        List<SrcBidassessTecsumSetDetailValue> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcBidassessTecsumSetDetailValue.class.getSimpleName(), null);
        for (SrcBidassessTecsumSetDetailValue handler : handlers) {
            handler.setScorerDetailValue(view, args);
        }
    }

    private void loadEntryData(IFormView view, EventObject evt) {
        List<SrcBidassessTecsumLoadEntryData> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcBidassessTecsumLoadEntryData.class.getSimpleName(), null);
        for (SrcBidassessTecsumLoadEntryData handler : handlers) {
            handler.loadEntryData(view, evt);
        }
    }

    private void saveEntryData(IFormView view, AfterDoOperationEventArgs args) {
        List<SrcBidassessTecsumSaveEntryData> handlers = ExtPluginFactory.getInstance().
                getExtPluginInstancesSingle(SrcBidassessTecsumSaveEntryData.class.getSimpleName(), null);
        for (SrcBidassessTecsumSaveEntryData handler : handlers) {
            handler.saveEntryData(view, args);
        }
    }

}
