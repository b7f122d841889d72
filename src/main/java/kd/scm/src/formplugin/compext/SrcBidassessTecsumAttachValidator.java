/*
 * Cancels the operation during offline scoring when the attachment panel holds no files, asking
 * the user to upload scoring documents. Whether scoring is offline is decided by the shared
 * offline validator plugin.
 */
package kd.scm.src.formplugin.compext;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 处于线下评分时，强制上传评分相关附件
 *
 */
public class SrcBidassessTecsumAttachValidator implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		verifyAttachmentUpload(context);
	}

	protected void verifyAttachmentUpload(ExtPluginContext context) {

		if (!isOfflineScore(context.getView())) {
			return;
		}

        AttachmentPanel control = (AttachmentPanel) context.getView().getControl("attachmentpanelap");
        List<Map<String, Object>> attach = control.getAttachmentData();
		// A null list and an empty list both count as no attachment.
		if (null != attach && attach.size() != 0) {
			return;
		}

		// The cancel message is set before the cancel flag so the cancelled operation reports why
		// it stopped.
		context.getBeforeDoOperationEventArgs().setCancelMessage(ResManager.loadKDString("线下评分时，请上传评分的相关附件，如评分表等。",
				"SrcBidassessTecsumAttachValidator_3", "scm-src-formplugin", new Object[0]));
		context.getBeforeDoOperationEventArgs().setCancel(true);
	}

	private boolean isOfflineScore(IFormView view) {
		// The validator is fetched from the plugin factory by its simple class name and cast, so
		// the registered instance must be of this type.
		SrcBidassessTecsumOfflineValidator validator = (SrcBidassessTecsumOfflineValidator) ExtPluginFactory
				.getInstance().getExtPluginInstanceSingle(SrcBidassessTecsumOfflineValidator.class.getSimpleName(), null);
		return validator.isOfflineScore(view);
	}
}
