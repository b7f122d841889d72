/*
 * Lets the user enter supplier rows in an entry grid for one project, which the calling form
 * passes in as the "project" custom parameter. On bind the project is copied into the model, and
 * the last entry row gets the ids of all packages of that project, ordered by package name. Rows
 * added later copy the package of the row just above them. The package picker is limited to the
 * project, and the supplier picker is filtered by the invited supplier type. On save, the entry
 * rows are handed back to the parent form.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.supplierfilter.SupplierFilterUtils;

/**
* 存储供应商插件
*/
public class SrcSupplierBatchPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	/**
	 * 绑定数据
	 */
	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
		// The project has to be set first, because setPackageDefaultValue reads project.id and
		// does nothing while it is 0.
		this.getModel().setValue("project", paraMap.get("project"));
		// 设置包默认值
		this.setPackageDefaultValue();
	}
	
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		int count = this.getModel().getEntryRowCount("entryentity");
		// With zero or one row, the new row is the first one and gets the full package list. For
		// example, a second row inserted at index 1 instead copies the package of row 0.
		if (count < 2) {
			this.setPackageDefaultValue();
		} else if (e.getInsertRow() > 0) {
			// An insert at index 0 while other rows exist matches neither branch, so that row's
			// package stays empty.
			this.getModel().setValue("package", this.getModel().getValue("package", e.getInsertRow() - 1), e.getInsertRow());
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit pkgEdit = (BasedataEdit)this.getControl("package");
		pkgEdit.addBeforeF7SelectListener(this);
		
		BasedataEdit supControl = (BasedataEdit) this.getView().getControl("supplier");
		// The supplier listener is attached only when the form has a supplier control.
		if (null != supControl) {
		    supControl.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate source = (AbstractOperate) evt.getSource();
		String opkey = source.getOperateKey();
		switch (opkey) {
		case "save":
			DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
			// With no rows, nothing is passed back to the parent form.
			if (rows == null || rows.size() == 0) {
				return;
			}
			this.getView().returnDataToParent(rows);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置包默认值
	 */
	private void setPackageDefaultValue() {
		// 分录行数为0，不执行
		int count = this.getModel().getEntryRowCount("entryentity");
		if (count == 0) {
			return;
		}
		
		// 项目id为空，直接返回
		long projectId = this.getModel().getDataEntity().getLong("project.id");
		if (0 == projectId) {
			return;
		}
		
		// 按包名称排序
		QFilter qFilter = new QFilter("project", "=", projectId);
		// Queries the ids from src_packagef7 for this project, sorted by packagename.
		DynamicObjectCollection rows = QueryServiceHelper.query("src_packagef7", "id", new QFilter[] {qFilter}, "packagename");
		List<Long> packageList = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
		// The ids are written as one array into the last row only. For example, with 3 rows the
		// value goes to index 2.
		this.getModel().setValue("package", packageList.toArray(new Object[packageList.size()]), count - 1);
	}

	/**
	 * before F7 select
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String objectName;
		IDataModel model = this.getModel();
		String key = evt.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		Map<String, Object> paraMap = null;
		QFilter qFilter = null;
		switch (key) {
		case "package":
			objectName = evt.getProperty().getName();
			long projectId = model.getDataEntity().getLong("project.id");
			// objectName is the same property name the switch matched, so the project filter is
			// always applied here.
			if (StringUtils.equals(objectName, "package")) {
				showParameter = (ListShowParameter) evt.getFormShowParameter();
				qFilter = new QFilter("project", "=", projectId);
				showParameter.getListFilterParameter().setFilter(qFilter);
			}
			
			break;
		case "supplier":
		    // This flag is passed as a custom parameter to the supplier list form.
		    showParameter.setCustomParam("setSupStatusShowAll", "true");
            // 按邀请供应商类型设置供应商过滤
            String supplierType = SupplierFilterUtils.inviteSupplierType();
            // When no invite supplier type is returned, the supplier picker gets only the custom
            // parameter above.
            if (null != supplierType) {
                paraMap = new HashMap<>(1);
                paraMap.put("ismustinput", true);
                SupplierFilterUtils.setSupplierF7Filter(evt,
                    model.getDataEntity().getDynamicObject("project"),
                    "src_project_" + supplierType + '_' + "filter", paraMap);
            }
		   break;
		default:
			break;
		}
	}
}
