/*
 * Loads into "itementity" the purchase-list items of every audited tender bill for the parent's
 * project. It finds tender bills with status "C" and the parent's primary key as project, collects
 * their ids, and passes them as an "itemproject in" filter to the template loader for
 * "src_purlistitemf7". The "id" and "seq" fields are excluded from the copy.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * @description 标的设置
 * 
 */
public class SrcPurListAskEdit extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView view = this.getView();
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		// 获取父单据数据
		DynamicObject dataEntity = parentView.getModel().getDataEntity(true);
		// 获取父单据主键
		long projectId = SrmCommonUtil.getPkValue(dataEntity);
		// 查询该项目下已审核的标书
		QFilter filter = new QFilter("project.id", "=",
				projectId).and("billstatus", "=", "C");
		// 获取标书所有ID
		DynamicObjectCollection tenderBillCols = QueryServiceHelper.query("tnd_tenderbill",
				"id", filter.toArray());
		Set<Long> parentIdSet = new HashSet<>();
		// A null query result leaves the set empty, and the next check then returns before any
		// load.
		if (tenderBillCols != null) {
			parentIdSet = tenderBillCols.stream().map(
					row -> row.getLong("id"))
					.collect(Collectors.toSet());
		}
		// With no audited tender bill, the item entry is left as it is.
		if (parentIdSet == null || parentIdSet != null && parentIdSet.size() == 0) {
			return;
		}
		filter = new QFilter("itemproject", "in", parentIdSet);
		Set<String> excFields = new HashSet<>();
		excFields.add("id");
		// Excluding "id" and "seq" leaves the framework to assign them to the loaded rows.
		excFields.add("seq");
		TemplateUtil.loadCompEntryData(getView(), "src_purlistitemf7", filter, excFields, "itementity", "", false);
	}
}
