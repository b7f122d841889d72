/*
 * Shows the payment rows of a payment management page and routes the actions taken on them. The
 * operation column's buttons are shown or hidden row by row according to pay status. The whole
 * column is hidden unless the parent "src_paymanage" bill is audited. The confirm, reject, exempt,
 * return, transfer and carryover operations reload the selected "src_payment" record, check its
 * status and open a handling page. Clicking the bill number or supplier opens that payment in view
 * mode in a new main tab.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.feemanage.FeeManageUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcPayManageAssEdit extends AbstractFormPlugin implements HyperLinkClickListener {
	
	@Override
	public void initialize() {
		super.initialize();
		EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
        // The package-data listener runs as each operation-column cell is formatted, so each
        // button's visibility follows the "paystatus" of its own row. A button can therefore show
        // on one row and be hidden on another.
        entryGrid.addPackageDataListener(pkEvent -> {
			if (pkEvent.getSource() instanceof OperationColumn) {
				List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
				for (OperationColItem operationColItem : operationColItems) {
					boolean isVisible = FeeManageUtils.isButtonVisible(operationColItem.getOperationKey(),pkEvent.getRowData().getString("paystatus"));
					operationColItem.setVisible(isVisible);
				}
			}
		});
    }

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView parentView = this.getView().getParentView();
		if (parentView == null)
			return;

		// Only a parent of entity "src_paymanage" controls the column; under any other parent, or
		// none, the column keeps its default visibility.
		if (!Objects.equals(parentView.getEntityId(), "src_paymanage"))
			return;

		// 当单据状态非已审核时，按钮区不显示操作列
		String billStatus = parentView.getModel().getDataEntity().getString("billstatus");
		// Any status other than audited, including a blank one, hides the "operation" column.
		if (!BillStatusEnum.AUDIT.getVal().equals(billStatus)) {
			this.getView().setVisible(Boolean.FALSE, "operation");
		}
	}

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
	// Operation keys outside this list get no extra handling here.
	if ("confirm".equals(opKey) || "reject".equals(opKey) || "exempt".equals(opKey) || "return".equals(opKey) || "transfer".equals(opKey) || "carryover".equals(opKey)) {
		//交款处理相关操作
		DynamicObject paymentObj = reLoadPaymentObj(args);
		if(null == paymentObj){
			return ;
		}
		// The handling page opens only when FeeManageUtils accepts the payment's status for this
		// operation key.
		boolean canOpenPage = FeeManageUtils.verifyPayStatus(opKey, paymentObj,this.getView());
		if(canOpenPage){
			FeeManageUtils.openPaymentHandlePage(opKey,paymentObj,this.getView());
		}
	}
  }

  	/**
	 * 获取主分录的单据数据，重新加载数据包
	 */
	private DynamicObject reLoadPaymentObj(BeforeDoOperationEventArgs args) {
		// Works on the grid's current row. A zero row key yields null, and so does a key with no
		// matching "src_payment" record; in both cases the caller skips the action.
		int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
		DynamicObject paymentObj = this.getModel().getEntryRowEntity("entryentity", rowIndex);
		long entryId = SrmCommonUtil.getPkValue(paymentObj);
		if (entryId == 0) {
			return null;
		}
		// Checking existence first means loadSingle is called only for an id that has a stored
		// payment.
		if (QueryServiceHelper.exists("src_payment", entryId)) {
			return BusinessDataServiceHelper.loadSingle(entryId, "src_payment");
		}
		return null;
	}
  
  @Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent e) {
		EntryGrid grid = (EntryGrid) e.getSource();
		String gridKey = grid.getKey();
		String entityKey = null;
		String property = e.getFieldName();
		// Only clicks on the billno or supplier columns of this grid open a form, and the payment
		// opened is the grid's current row, looked up by its primary key.
		if ("entryentity".equals(gridKey) && ("billno".equals(property) || "supplier".equals(property))) {
			entityKey = "src_payment";
			int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject entrobj = this.getModel().getEntryRowEntity("entryentity", rowIndex);
			if (null != entrobj) {
				this.getView().showForm(
						BillFormUtil.assembleShowBillFormParam(entityKey, ShowType.MainNewTabPage, OperationStatus.VIEW,
								PdsCommonUtils.object2Long(entrobj.getPkValue()),new HashMap<>(),null));

			}
		}
		
	}
}
