/*
 * First step of the price flow. It reads supplier and org from the parent view's model into the
 * context and gives the context this view's entryentity rows as the purchase list; a supplier or
 * org left empty is stored as 0.
 */
package kd.scm.src.formplugin.pricecfm;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.scm.common.util.SrmCommonUtil;

public class SrcPriceConfirmPrePare implements ISrcPriceHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcPriceContext context) {
		IFormView parentView = context.getView().getParentView();
		// Without a parent view only an empty row list is set, so later steps see no rows.
		if (parentView == null) {
			context.setPurlistList(new DynamicObjectCollection());
			return;
		}
		
		// supplier
		long supplierId = 0;
		Object supplierObj = parentView.getModel().getValue("supplier");
		if (!Objects.isNull(supplierObj)) {
			supplierId = SrmCommonUtil.getPkValue((DynamicObject) supplierObj);
		}
		context.setSupplierId(supplierId);

		// org
		long orgId = 0;
		Object orgObj = parentView.getModel().getValue("org");
		if (!Objects.isNull(orgObj)) {
			orgId = SrmCommonUtil.getPkValue((DynamicObject) orgObj);
		}
		context.setOrgId(orgId);

		// purlist rows
		@SuppressWarnings("unchecked")
		DynamicObjectCollection rows=context.getView().getModel().getEntryEntity("entryentity");
		context.setPurlistList(rows);
	}
}
