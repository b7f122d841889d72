/*
 * Payment list plugin. setFilter keeps only rows with a project. packageData decides each
 * operation-column button from the row's paystatus. beforeDoOperation takes over six keys
 * (confirm, reject, exempt, return, transfer, carryover): it sends each through paymentHandle and
 * then cancels the platform operation. paymentHandle checks the selection, loads the payment, asks
 * FeeManageUtils to validate the pay status, and opens the payment handling page.
 */
package kd.scm.src.formplugin.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.feemanage.FeeManageUtils;

/**
 * 句柄类-付款单列表插件
 * 
 *
 */
public class SrcPaymentList extends AbstractListPlugin {

	/**
	 * 列表加载数据前设置过滤条件，只显示关联了项目的数据
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> qFilters = e.getQFilters();
		// The strict "> 0" drops rows whose project id is 0, that is, rows with no linked project.
		QFilter qFilter = new QFilter("project.id", ">", 0L);
		qFilters.add(qFilter);
		
	}
	
	@Override
	public void packageData(PackageDataEvent e) {
		// 操作列
		if (e.getSource() instanceof ListOperationColumnDesc
				&& "taskhandleop".equals(((ListOperationColumnDesc) e.getSource()).getKey())) {
			List<OperationColItem> operationColItems = (List<OperationColItem>) e.getFormatValue();
			for (OperationColItem operationColItem : operationColItems) {
				// Visibility is decided per button from its operation key together with the row's
				// paystatus value.
				boolean isVisible = FeeManageUtils.isButtonVisible(operationColItem.getOperationKey(), e.getRowData().getString("paystatus"));
				operationColItem.setVisible(isVisible);
			}
		}
		super.packageData(e);
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (opKey) {
		case "confirm": {//确认
			this.paymentHandle(opKey);
			// The operation is cancelled whatever paymentHandle did, so the platform's own
			// operation never runs for these keys.
			args.setCancel(true);
			break;
		}
		case "reject": {//拒绝
			this.paymentHandle(opKey);
			args.setCancel(true);
			break;
		}
		case "exempt": {//免除
			this.paymentHandle(opKey);
			args.setCancel(true);
			break;
		}				
		case "return": {//退回
			this.paymentHandle(opKey);
			args.setCancel(true);
			break;
		}
		case "transfer": {//转应付
			this.paymentHandle(opKey);
			args.setCancel(true);
			break;
		}
		case "carryover": {//结转
			this.paymentHandle(opKey);
			args.setCancel(true);
			break;
		}
		default:
			break;
		}
		
	}

	/**
	 * 付款操作统一处理流程-弹出付款处理表单
	 */
	private void paymentHandle(String opKey) {
		BillList list = (BillList) this.getView().getControl("billlistap");
		Object[] objects = list.getSelectedRows().getPrimaryKeyValues();
		// Each run handles exactly one payment; zero rows or several rows only show a tip.
		if (objects == null || objects.length != 1) {
			this.getView().showTipNotification(ResManager.loadKDString("每次只能处理一笔业务，请选择一笔业务。", "SrcPaymentList_0",
					"scm-src-formplugin", new Object[0]));

			return;
		}
		// The cast requires the list's primary key to be a Long.
		long entryId = (Long) objects[0];

		DynamicObject paymentObj = BusinessDataServiceHelper.loadSingle(entryId, "src_payment");

		// If no payment exists for that id, the method returns without a message.
		if (null == paymentObj) {
			return;
		}

		// 判断付款状态,进而决定下一步操作
		if (!FeeManageUtils.verifyPayStatus(opKey, paymentObj, this.getView())) {
			return;
		}

		FeeManageUtils.openPaymentHandlePage(opKey, paymentObj, this.getView());
	}
	
}
