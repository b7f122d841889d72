/*
 * Pushes score tasks for the tender supplier rows selected on the view, choosing the target by
 * operation key. Both aptitude keys go through the aptitude utility and "bidpush" goes through the
 * bid open facade, each acting on the parent view.
 */
package kd.scm.src.formplugin.compext;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.TenderSupplierUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcAptitudeUtils;

/**
 * 批量下发评分任务
 *
 */
public class SrcBatchPushScoreTask implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		batchPushScoreTask(context);
	}

	protected void batchPushScoreTask(ExtPluginContext context) {

		List<DynamicObject> selectedRowDatas = TenderSupplierUtils.getSelectedRowDatas(context);

		// With no selected rows there is nothing to push, so neither utility is called.
		if (selectedRowDatas.size() == 0) {
			return;
		}

		switch (context.getOperationKey()) {
			case "aptpush":
			case "aptpush2":
				SrcAptitudeUtils.pushScoreTask(context.getView().getParentView(), selectedRowDatas);
				break;
			case "bidpush":
				SrcBidOpenFacade.pushScoreTask(context.getView().getParentView(), "allopen", selectedRowDatas);
				break;
			// Any other operation key does nothing.
			default:
		}
	}
}
