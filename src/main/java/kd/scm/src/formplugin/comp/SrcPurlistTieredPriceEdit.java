/*
 * Fills this view's entry from src_purlist_tiered rows whose tieredproject is the parent project's
 * pk and whose entry status is OPENED, through TemplateUtil.loadCompEntryData. The id and seq
 * fields and the dynamic supplier quote properties are excluded. Nothing loads when there is no
 * parent view.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 
 * 阶梯报价
 *
 */
public class SrcPurlistTieredPriceEdit extends AbstractBillPlugIn {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		IFormView view = this.getView();
		IFormView parentView = view.getParentView();
		if (null == parentView) {
			return;
		}
		DynamicObject dataEntity = parentView.getModel().getDataEntity(true);
		long projectId = SrmCommonUtil.getPkValue(dataEntity);
		QFilter qfilter = new QFilter("tieredproject", "=", Long.valueOf(projectId));
		qfilter.and("entryid.entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
		Set<String> excFields = new HashSet();
		excFields.add("id");
		excFields.add("seq");
		// 设置不取得供应商报价动态属性
		for (int i = 1; i <= 20; i++) {
			// Single digits are zero-padded, giving property01 to property09 and then property10
			// to property20.
			if (i < 10) {
				excFields.add("property0" + i);
			} else {
				excFields.add("property" + i);
			}
		}
		TemplateUtil.loadCompEntryData(this.getView(), "src_purlist_tiered", qfilter, excFields, "");
	}
}
