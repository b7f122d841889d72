/*
 * List behaviour for sourcing projects (src_project). addnew creates a project bill through
 * SrcProjectUtil and opens it in VIEW status. The bidchange and changequery toolbar items act on
 * the single selected project. delete is cancelled when any selected project is submitted or
 * audited. Clicking a source_billno link opens the related src_demand bill. The private
 * openBillPage helper builds the BillShowParameter used for the project page and the bid change
 * page.
 */
package kd.scm.src.formplugin.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsHyperLinkUtils;
import kd.scm.src.common.enums.SrcProjectEnum;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcProjectUtil;

public class SrcProjectList extends AbstractListPlugin {

	private static final String BAR_DELETE = "delete";

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		switch (operateKey) {
		case "addnew":
			String sourceType = PdsCommonUtils.getCustomParams(this.getView());
			// The last flag is false here, while the pre-project list passes true. A positive id
			// opens the new project, and zero or less opens nothing.
			long billId = SrcProjectUtil.createNewBillId("src_project", sourceType, 0l, false);
			if (billId > 0)
				openBillPage(this.getView(), "src_project", billId, BillOperationStatus.VIEW,
						ShowType.MainNewTabPage, null, null);

			break;

		default:
			break;
		}

	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);
		String key = evt.getItemKey();
		// The selected project id is fetched before the switch, so ListSelectUtils is called on
		// every toolbar click, including keys this method ignores.
		long projectId = ListSelectUtils.selectOne(this.getView());
		switch (key) {
		case "bidchange":
			// A non-null id means the project already has an unprocessed change bill, so no new
			// one is opened.
			Object bidChangeId = SrcBidChangeUtil.getBidChangeObjId("src_bidchange", "project", projectId);
			if (bidChangeId == null) {
				Map<String, Object> params = new HashMap<>();
				params.put("project", projectId);
				// A null bill id opens a new src_bidchange bill. The project id reaches that bill
				// only through the custom parameter project.
				openBillPage(this.getView(), "src_bidchange", null, BillOperationStatus.EDIT,
						ShowType.MainNewTabPage, params, null);
			} else {
				// Cancelling the click stops the platform's default handling of the item while the
				// message is shown.
				evt.setCancel(true);
				this.getView().showMessage(ResManager.loadKDString("该寻源项目已有未处理的变更单,请先处理。", "SrcProjectList_0", "scm-src-formplugin"));
				return;
			}
			break;
		case "changequery":
			Map<String, Object> paraMap = new HashMap<>(1);
			paraMap.put("projectid", projectId);
			OpenFormUtils.openDynamicPage(this.getView(), "src_changequery", ShowType.Modal, paraMap, null);
			break;
		default:
			break;
		}

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String key = ((AbstractOperate) args.getSource()).getOperateKey();
		if (BAR_DELETE.equals(key)) {
			BillList list = (BillList) this.getView().getControl("billlistap");
			Object[] objects = list.getSelectedRows().getPrimaryKeyValues();

			// Every selected project is loaded and checked. The error can appear once for each
			// submitted or audited row, and any one such row cancels the delete for the whole
			// selection.
			for (Object id : objects) {
				DynamicObject projectCol = BusinessDataServiceHelper.loadSingle(id, "src_project");
				String billstatus = projectCol.getString("billstatus");
				if (SrcProjectEnum.AUDIT.getCode().equals(billstatus)
						|| SrcProjectEnum.SUBMIT.getCode().equals(billstatus)) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("只有暂存的单据允许删除。", "SrcProjectList_1", "scm-src-formplugin"));
					args.setCancel(true);
				}
			}
		}
	}

	/**
	 * Builds and shows a bill page. Custom parameters and the close callback are set only when
	 * they are non-null, so passing null leaves the parameter's defaults in place.
	 */
	private static void openBillPage(IFormView currView, String pageKey, Object billId, BillOperationStatus openStatus,
			ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack) {
		BillShowParameter bsp = new BillShowParameter();
		bsp.setFormId(pageKey);
		bsp.setPkId(billId);
		bsp.setBillStatus(openStatus);
		bsp.getOpenStyle().setShowType(showType);
		if (paramMap != null)
			bsp.setCustomParams(paramMap);
		if (closeCallBack != null)
			bsp.setCloseCallBack(closeCallBack);
		currView.showForm(bsp);
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Opens the src_demand bill referenced by the row's source field when the source_billno
		// link is clicked.
		PdsHyperLinkUtils.listOpenFormByBillId(this.getView(), args, "source_billno", "source",
				"src_demand");
	}

}
