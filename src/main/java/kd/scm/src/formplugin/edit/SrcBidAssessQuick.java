/*
 * Restricts the lookup lists of the package, supplier and purlist fields on a quick bid assessment
 * form, and runs pluggable ratio checks when a score field changes. registerListener attaches this
 * plugin to whichever of the three controls exist, and beforeF7Select then sets one list filter
 * per field. Each filter is keyed by the primary key of the parent view's data entity, which
 * serves as the project id and as the key that loads the purchase list. getPurListF7Data collects
 * values from the purchase list's component entries, and getPackage looks up a package from the
 * form's parentid field.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcPurListUtil;
import kd.scm.src.formplugin.compext.SrcBidassessRatioValidator;

/**
 * 
 * 说明 : 招标评标-快速评标界面插件
 */
public class SrcBidAssessQuick extends AbstractBillPlugIn implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// A control that getControl does not return is skipped, so the plugin still works on forms
		// that lack any of these fields.
		BasedataEdit packageEdit = (BasedataEdit) this.getControl("package");
		if (!Objects.isNull(packageEdit)) {
			packageEdit.addBeforeF7SelectListener(this);
		}
		BasedataEdit supplierEdit = (BasedataEdit) this.getControl("supplier");
		if (!Objects.isNull(supplierEdit)) {
			supplierEdit.addBeforeF7SelectListener(this);
		}

		BasedataEdit purListEdit = (BasedataEdit) this.getControl("purlist");
		if (!Objects.isNull(purListEdit)) {
			purListEdit.addBeforeF7SelectListener(this);
		}

	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String keyName = beforeF7SelectEvent.getProperty().getName();
		IFormView parentView = this.getView().getParentView();
		// Without a parent view there is no project id, so no filter is set for any field.
		if (parentView == null) {
			return;
		}
		Object id = parentView.getModel().getDataEntity().getPkValue();
		ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		QFilter qFilter;
		// 标段仅维护评标的标段
		switch (keyName) {
		case "package":
			// getPackage returns a package only when one for this project has packagename ByItem;
			// otherwise the package names found in the purchase list decide the choices.
			DynamicObject obj = getPackage();
			if (null == obj) { // 标段为空时按采购清单中的标段名称过滤
				List<String> packageList = getPurListF7Data(id, "packagename");
				qFilter = new QFilter("packagename", "in", packageList);
				qFilter.and(new QFilter("project", "=", id));
				listShowParameter.getListFilterParameter().setFilter(qFilter);
			} else {
				// A matching package limits the list to that single record by id.
				qFilter = new QFilter("id", "=", obj.getPkValue());
				listShowParameter.getListFilterParameter().setFilter(qFilter);
			}
			break;
		case "supplier": // 返回供应商列表中的供应商信息
			// 设置供应商显示状态为全部
			listShowParameter.setCustomParam("setSupStatusShowAll", "true");
			int row = beforeF7SelectEvent.getRow();
			DynamicObject packageObj = (DynamicObject)this.getModel().getValue("package", row);
			// Without a package on the same row, the id list stays empty and the filter is built
			// from an empty list.
			List<Long> supplierIds = new ArrayList<>(16);
			if (null != packageObj) {
				//获取有效供应商
				supplierIds = SrcPurListUtil.getInviteSupplier(id,packageObj.getPkValue());
			}
			qFilter = new QFilter("id", "in", supplierIds);
			listShowParameter.getListFilterParameter().setFilter(qFilter);
			break;
		case "purlist": // 采购清单中的分录
			// 范围过滤 1.项目一致 2.标段一致 3.映射关键字为采购清单分录id
			DynamicObject curRow = this.getModel().getEntryRowEntity("entryentity", beforeF7SelectEvent.getRow());
			QFilter purFilter = new QFilter("project", "=", id);
			List<String> purList = getPurListF7Data(id, "purlist.id");
			// Entry ids come back as strings and are parsed to Long to match entryid; each value
			// must be numeric, or parseLong throws NumberFormatException.
			List<Long> purListIds = purList.stream().map(e -> {
				return Long.parseLong(e);
			}).collect(Collectors.toList());
			purFilter.and(new QFilter("entryid", "in", purListIds));
			DynamicObject packageObject = curRow.getDynamicObject("package");
			Object packageId = null;
			if (Objects.nonNull(packageObject)) {
				packageId = packageObject.getPkValue();
			}
			// When the row has no package, packageId stays null and the filter compares package
			// with null.
			purFilter.and(new QFilter("package", "=", packageId));
			listShowParameter.getListFilterParameter().setFilter(purFilter);
			break;
		default:
			break;
		}

	}

	// 获取范围过滤的标段实体
	private DynamicObject getPackage() {
		// parentid must hold a numeric string; an empty or null value makes Long.parseLong throw
		// before any query runs. Only the id field is loaded, because the caller reads nothing
		// else.
		String parentId = this.getModel().getDataEntity().getString("parentid");
		QFilter projectFilter = new QFilter("project", "=", Long.parseLong(parentId));
		projectFilter.and("packagename", "in", "ByItem");
		return BusinessDataServiceHelper.loadSingle("src_packagef7", "id", new QFilter[] { projectFilter });
	}

	// 从采购清单的分录中获取所需要的数据
	private List<String> getPurListF7Data(Object projectId, String propertiesName) {
		// The purchase list is loaded with the project id as its own primary key, and its template
		// decides which component keys are scanned.
		DynamicObject purListObj = BusinessDataServiceHelper.loadSingle(projectId, "src_purlist");
		List<String> compKeys = TemplateUtil.getCompKeyListByTplEntry(purListObj);
		List<String> packageList = new ArrayList<>(16);
		for (String compKey : compKeys) {
			if (Objects.equals("src_purlist_item", compKey)) {
				// 物料不存在分录数据
				continue;
			}
			DynamicObject purListCompObj = TemplateUtil.getComponentData(purListObj.getPkValue(), "src_purlist",
					compKey);
			// A component with no stored data is skipped, so an empty result means no component
			// held rows.
			if (null == purListCompObj) {
				continue;
			}
			DynamicObjectCollection rows = purListCompObj.getDynamicObjectCollection("entryentity");
			// distinct works within one component only, so a value found in two components appears
			// twice; for example, rows P1, P1, P2 in one component and P2 in another give P1, P2,
			// P2.
			List<String> list = rows.stream().map(row -> row.getString(propertiesName)).distinct()
					.collect(Collectors.toList());
			packageList.addAll(list);
		}
		return packageList;
	}

	/**
	 * 属性改变监听
	 * 
	 * @param evt
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String key = evt.getProperty().getName();
		switch (key) {
		// Any of the three score fields triggers the same ratio check; changes to other fields are
		// ignored.
		case "bizscore":
		case "tecscore":
		case "othscore":
			this.verifyLargeRatio(this.getView(), evt);
			break;
		default:
			break;
		}

	}

	private void verifyLargeRatio(IFormView view, PropertyChangedArgs evt) {
		// Validators are looked up in the extension plugin factory by class simple name, and each
		// one runs in turn with the same view and event.
		List<SrcBidassessRatioValidator> validators = ExtPluginFactory.getInstance()
				.getExtPluginInstancesSingle(SrcBidassessRatioValidator.class.getSimpleName(), null);
		for (SrcBidassessRatioValidator validator : validators) {
			validator.verifyLargeRatio(view, evt);
		}
	}
}
