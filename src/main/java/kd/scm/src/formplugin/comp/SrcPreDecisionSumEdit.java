/*
 * Changes the entry grid of a form opened inside a parent view. After data binding, the plugin
 * checks three things: the form has a parent view, that parent's entity is src_predecision, and
 * the parent's billstatus is neither audited nor closed. Only if all three hold does it hide the
 * pre-prefixed fields and copy their captions onto the matching entry grid columns. Changing
 * sumtype or isallsupplier clears the entry grid.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.DecimalEdit;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 控制非录入字段不可见
 */
public class SrcPreDecisionSumEdit extends AbstractBillPlugIn {
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The grid is left untouched when there is no parent view, the parent is another entity,
		// or the parent is audited or closed. In those cases the pre fields stay visible and the
		// column titles keep their defaults.
		boolean needSetEntryGrid = isNeedSetEntryGrid();
		if(!needSetEntryGrid) {
			return;
		}
		setEntryGridVisible();
		setEntryGridTitle();
		
	}
	
	@Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String propertyName = e.getProperty().getName();
        switch (propertyName) {
        case "sumtype":
        case "isallsupplier":
            // Either change deletes every row of entryentity. Any other property falls through to
            // default and changes nothing.
            deleteDecisionsum();
            break;
        default:
            break;
        }
    }
	
	/**
	 * 删除决标汇总信息
	 * */
	public void deleteDecisionsum()
	{
		this.getModel().deleteEntryData("entryentity");
	}
	
	private void setEntryGridVisible() {
		getView().setVisible(false, "preamount","preorderratio","pretaxamount","preorderratio1","contracttype");
	}
	
	private void setEntryGridTitle() {
		// Each column takes the display name of its hidden pre field as its title. For example,
		// the amount column is titled with preamount's caption, and orderratio1 with
		// preorderratio1's caption. Each control is cast to DecimalEdit before its property is
		// read.
		DecimalEdit preAmountEdit = (DecimalEdit)getView().getControl("preamount");
		String preAmountName = preAmountEdit.getProperty().getDisplayName().toString();
		PdsCommonUtils.setEntryGridTitle(getView(), "entryentity", "amount", preAmountName);
		
		DecimalEdit preOrderRatioEdit = (DecimalEdit)getView().getControl("preorderratio");
		String preOrderRatioName = preOrderRatioEdit.getProperty().getDisplayName().toString();
		PdsCommonUtils.setEntryGridTitle(getView(), "entryentity", "orderratio", preOrderRatioName);
		
		DecimalEdit preTaxAmountEdit = (DecimalEdit)getView().getControl("pretaxamount");
		String preTaxAmountName = preTaxAmountEdit.getProperty().getDisplayName().toString();
		PdsCommonUtils.setEntryGridTitle(getView(), "entryentity", "taxamount", preTaxAmountName);
		
		DecimalEdit preOrderRatioEdit1 = (DecimalEdit)getView().getControl("preorderratio1");
		String preOrderRatioName1 = preOrderRatioEdit1.getProperty().getDisplayName().toString();
		PdsCommonUtils.setEntryGridTitle(getView(), "entryentity", "orderratio1", preOrderRatioName1);
	}
	
	private boolean isNeedSetEntryGrid() {
		IFormView parentView = getView().getParentView();
		if(parentView == null) {
			return false;
		}
		String entityId = parentView.getEntityId();
		if(!"src_predecision".equals(entityId)) {
			return false;
		}
		String billStatus = parentView.getModel().getDataEntity().getString("billstatus");
		if(BillStatusEnum.AUDIT.getVal().equals(billStatus) || BillStatusEnum.CLOSED.getVal().equals(billStatus)) {
			return false;
		}
		return true;
	}
}
