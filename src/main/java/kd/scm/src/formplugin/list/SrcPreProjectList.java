/*
 * Handles the addnew operation. It creates a src_preproject bill through SrcProjectUtil, using the
 * source type taken from the view's custom parameters, then opens that bill for editing in a new
 * main tab.
 */
package kd.scm.src.formplugin.list;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcProjectUtil;

public class SrcPreProjectList extends AbstractListPlugin {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		switch (operateKey) {
		case "addnew":
			String sourceType = PdsCommonUtils.getCustomParams(this.getView());
			long billId = SrcProjectUtil.createNewBillId("src_preproject", sourceType, 0l, true);
			// An id of zero or less means no bill was created, so no page is opened.
			if (billId > 0) {
				OpenFormUtil.openBillPage(this.getView(), "src_preproject", billId, BillOperationStatus.EDIT,
						ShowType.MainNewTabPage, null, null);
			}
			break;
		}
	}
}
