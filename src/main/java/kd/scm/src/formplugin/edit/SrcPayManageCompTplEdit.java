/*
 * Extends the shared bill component template page with one extra operation, "querysurplus". That
 * operation opens the "src_feesurplus" list in a new main tab, filtered to the suppliers recorded
 * as bid-open suppliers of the current project.
 */
package kd.scm.src.formplugin.edit;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;

/**
 * 交款管理基础模板编辑页面
 *
 */
public class SrcPayManageCompTplEdit extends PdsBillCompTplEdit {
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (opKey) {
		case "querysurplus":
			querySurplus();
			break;
		default:
			break;
		}	
	}
	
	/**
	 * 按开标供应商打开剩余金额列表
	 */
	private void querySurplus() {
		QFilter surplusQFilter = null;
		//获取当前项目ID
		long projectId = (Long) getModel().getDataEntity().getPkValue();
		QFilter qfilter = new QFilter("billid", "=", projectId);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", "suppliertype,supplier.id", qfilter.toArray());
		if(null != rows && rows.size()>=0) {
			// Collecting into a set drops suppliers that appear on several rows, so each id
			// appears once in the in-filter.
			Set<Long> supplierIds = rows.stream().map(e ->  e.getLong("supplier.id")).collect(Collectors.toSet());
			surplusQFilter = new QFilter("supplier", "in", supplierIds);
		}
		OpenFormUtils.openListPage(this.getView(), "src_feesurplus", ShowType.MainNewTabPage, null, surplusQFilter,null);
	}
}
