/*
 * Cancels the operation during offline scoring unless at least one entry row has a positive
 * offline input score.
 */
package kd.scm.src.formplugin.compext;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 线下评分时，校验评估得分(线下)不能都为0
 *
 */
public class SrcBidassessTecsumInputscoreValidator implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		verifyInputscoreEmpty(context);
	}

	protected void verifyInputscoreEmpty(ExtPluginContext context) {
		if (!isOfflineScore(context.getView())) {
			return;
		}

		DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");
		// The loop stops at the first row above zero. An empty entry, or rows that are all zero or
		// negative, leaves the flag false and cancels.
		boolean isSucced = false;
		for (DynamicObject row : rows) {
			if (row.getBigDecimal("inputscore").compareTo(BigDecimal.ZERO) > 0) {
				isSucced = true;
				break;
			}
		}

		if (!isSucced) {
			// The message is set before the cancel flag so the user sees why the operation
			// stopped.
			context.getBeforeDoOperationEventArgs()
					.setCancelMessage(ResManager.loadKDString("线下评分时，评估得分(线下) 不能都为0。",
							"SrcBidassessTecsumInputscoreValidator_2", "scm-src-formplugin", new Object[0]));
			context.getBeforeDoOperationEventArgs().setCancel(true);
			return;
		}
	}

	/**
	 * Offline mode is resolved through the same factory lookup as the attachment validator, so
	 * both validators agree on when they apply.
	 */
	private boolean isOfflineScore(IFormView view) {
		SrcBidassessTecsumOfflineValidator validator = (SrcBidassessTecsumOfflineValidator) ExtPluginFactory
				.getInstance().getExtPluginInstanceSingle(SrcBidassessTecsumOfflineValidator.class.getSimpleName(), null);
		return validator.isOfflineScore(view);
	}

}
