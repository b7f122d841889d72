/*
 * Keeps a project's open status current when negotiation bills are deleted. Before the delete, the
 * project id of the selected bill goes into the page cache under "projectid". After the delete,
 * that id is read back and passed to SrcBidOpenFacade.setProjectOpenStatus.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;

/**
 * 谈判单
 *
 */
public class SrcNegotiateBillList extends AbstractListPlugin {
	
	/**
	 * 操作前
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (opKey) {
		case "delete": {
			// A result that is not positive means no project could be read from the selection.
			long projectId = ListSelectUtils.selectOne(this.getView(), "src_negotiatebill", "project.id");
			if (projectId > 0) {
				this.getView().getPageCache().put("projectid", String.valueOf(projectId));
			} else {
				// Removing the entry stops afterDoOperation from updating a project left over from
				// an earlier delete.
				this.getView().getPageCache().remove("projectid");
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 操作后
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		switch (operateKey) {
		case "delete": {
			// A missing cache entry goes through object2Long, and only a positive id triggers the
			// status update.
			long projectId = PdsCommonUtils.object2Long(this.getView().getPageCache().get("projectid"));
			if (projectId > 0) {
				SrcBidOpenFacade.setProjectOpenStatus(projectId);
			}
			break;
		}
		default:
			break;
		}
	}
	
}
