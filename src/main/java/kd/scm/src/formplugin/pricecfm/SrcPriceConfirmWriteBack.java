/*
 * Last step of the price flow: copies price, tax price, tax item and tax rate from each context
 * row to the entryentity row at the same index, reruns the row calculation, then refreshes the
 * grid.
 */
package kd.scm.src.formplugin.pricecfm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.util.SrcCalImpl;

public class SrcPriceConfirmWriteBack implements ISrcPriceHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcPriceContext context) {
		IDataModel model= context.getView().getModel();
		int index = 0;
		// Position i in the purchase list is written to model row i, which relies on the list
		// having been read from this same entry entity.
		for (DynamicObject purlistObj : context.getPurlistList()) {
			model.setValue("price", purlistObj.get("price"), index);
			model.setValue("taxprice", purlistObj.get("taxprice"), index);
			model.setValue("taxitem", purlistObj.get("taxitem"), index);
			model.setValue("taxrate", purlistObj.get("taxrate"), index);
			index++;
		}
		
		calData(context);
		// 界面刷新
		context.getView().updateView("entryentity");
		
	} 
	
	/**
	 * Selects each row in turn and calls proChanged on qty for it; the purlist_cal_by_import
	 * page-cache flag holds "1" only while this loop runs.
	 */
	public void calData(SrcPriceContext context) {
	     context.getView().getPageCache().put("purlist_cal_by_import", "1");
	     ICal cal = new SrcCalImpl();
	     EntryGrid grid = (EntryGrid) context.getView().getControl("entryentity");
	     DynamicObjectCollection entryRows = context.getView().getModel().getEntryEntity("entryentity");
	     for (int i = 0; i < entryRows.size(); i++) {
	       grid.selectRows(i, true);
	       cal.proChanged(context.getView().getModel(), "entryentity", "qty");
	     }
	     context.getView().getPageCache().remove("purlist_cal_by_import");
	   }
}
