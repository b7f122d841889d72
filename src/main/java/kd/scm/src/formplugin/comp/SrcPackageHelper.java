/*
 * List plugin that works as a picker: when new data is created, it reads the project and
 * managetype custom parameters and fills the entry grid with either the project's packages or its
 * open purchase items, sorted by name. The user chooses one row, either by clicking its package or
 * purlist link or by running "confirm" with exactly one row selected. returnData then puts the
 * package and item ids and names into the custom parameter map, returns the map to the parent and
 * closes the form.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsPurlistUtils;

/**
 * 包件列表页面插件
 *
 */
public class SrcPackageHelper extends AbstractListPlugin implements HyperLinkClickListener {

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		FormShowParameter formShowParam = this.getView().getFormShowParameter();
		Map<String, Object> paramMap = formShowParam.getCustomParams();
		// A missing project gives 0, which returns before any query, so the grid stays empty and
		// managetype is not set.
		long projectId = paramMap.get("project") == null ? 0 : (long) paramMap.get("project");
		if (projectId == 0) {
			return;
		}
		// A missing managetype defaults to "2", which lists packages; any other value lists
		// purchase items.
		String manageType = paramMap.get("managetype") == null ? "2" : (String) paramMap.get("managetype");

		if ("2".equals(manageType)) {
			List<Long> packageIds = new ArrayList<Long>(8);
			packageIds = queryPackage(projectId);
			showPackage(projectId, packageIds);
		} else {
			List<Long> purlistIds = new ArrayList<Long>(8);
			purlistIds = queryPurlist(projectId);
			showPurlist(projectId, purlistIds);
		}

		// managetype is written only after the grid has been filled.
		this.getModel().setValue("managetype", manageType);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		EntryGrid entryGrid = this.getView().getControl("entryentity");
		entryGrid.addHyperClickListener(this);
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		// 选择对应单据
		String fieldName = evt.getFieldName();
		// Clicking either link column returns that row at once, the same result as confirm with
		// that single row selected.
		if ("package".equals(fieldName) || "purlist".equals(fieldName)) {
			DynamicObject row = this.getModel().getEntryRowEntity("entryentity", evt.getRowIndex());
			returnData(row);
		}
	}

	/**
	 * 查询项目下的包件
	 * 
	 * @param projectId
	 * @return
	 */
	private List<Long> queryPackage(long projectId) {
		List<Long> packageIds = new ArrayList<>();
		QFilter qFilter = new QFilter("project.id", "=", projectId);

		DynamicObjectCollection rows = QueryServiceHelper.query("src_packagef7", "packagename,id",
				new QFilter[] { qFilter });
		// Rows are sorted by packagename, and distinct keeps the first occurrence of each id, so
		// the sorted order survives.
		packageIds = rows.stream()
				.sorted((s1, s2) -> s1.getString("packagename").compareTo(s2.getString("packagename")))
				.map(row -> row.getLong("id")).distinct().collect(Collectors.toList());
		return packageIds;
	}

	/**
	 * 查询有效采购条目
	 *
	 * @param projectId
	 * @return
	 */
	private List<Long> queryPurlist(long projectId) {
		List<Long> purlistIds = new ArrayList<>(16);
		Set<Long> purListEndIds = PdsPurlistUtils.getPurilstEndIds(projectId);
		QFilter qFilter = new QFilter("project.id", "=", projectId);
		// Items already ended in the project are excluded, and only billtype "1" rows are kept;
		// the results are sorted by materialnane and the ids de-duplicated.
		qFilter.and("purlist.id", "not in", purListEndIds);
		qFilter.and("billtype", "=", "1");
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "materialnane,id", 
				new QFilter[] { qFilter });
		purlistIds = rows.stream()
				.sorted((s1, s2) -> s1.getString("materialnane").compareTo(s2.getString("materialnane")))
				.map(row -> row.getLong("id")).distinct().collect(Collectors.toList());
		return purlistIds;
	}

	/**
	 * 显示到单据体分录
	 * 
	 * @param projectId
	 * @param packageIds
	 */
	private void showPackage(long projectId, List<Long> packageIds) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData("entryentity");
		TableValueSetter ts = new TableValueSetter();
		int i = 0;
		for (long packageId : packageIds) {
			ts.set("package", packageId, i);
			// The post-increment sits on the second set, so both fields land on the same row index
			// before it advances.
			ts.set("project", projectId, i++);
		}
		model.batchCreateNewEntryRow("entryentity", ts);
	}

	/**
	 * 显示到单据体分录
	 * 
	 * @param projectId
	 * @param purlistIds
	 */
	private void showPurlist(long projectId, List<Long> purlistIds) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData("entryentity");
		TableValueSetter ts = new TableValueSetter();
		int i = 0;
		for (long purlistId : purlistIds) {
			ts.set("purlist", purlistId, i);
			ts.set("project", projectId, i++);
		}
		model.batchCreateNewEntryRow("entryentity", ts);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate formOperate = (AbstractOperate) args.getSource();
		String key = formOperate.getOperateKey();
		switch (key) {
		case "confirm":
			invite();
			break;
		default:
			break;
		}
	}

	private void invite() {
		EntryGrid grid = this.getView().getControl("entryentity");
		int[] selectedIds = grid.getSelectRows();
		// Confirm needs exactly one selected row; zero or several rows shows an error and leaves
		// the form open.
		if (selectedIds == null || selectedIds.length == 0) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("请选择一笔记录。", "SrcPackageHelper_0", "scm-src-formplugin", new Object[0]));
			return;
		}
		if (selectedIds.length > 1) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("只能选择一笔记录。", "SrcPackageHelper_1", "scm-src-formplugin", new Object[0]));
			return;
		}
		DynamicObject row = this.getModel().getEntryRowEntity("entryentity", selectedIds[0]);
		returnData(row);
	}

	/**
	 * 设置自定义参数并返回值
	 * 
	 * @param row
	 */
	private void returnData(DynamicObject row) {
		FormShowParameter formShowParam = this.getView().getFormShowParameter();
		Map<String, Object> paramMap = formShowParam.getCustomParams();
		// Package and purchase-item keys are both written whichever mode is shown, and the map
		// returned to the parent also holds the custom parameters the form was opened with.
		paramMap.put("packageid", row.getLong("package.id"));
		paramMap.put("packagename", row.getString("package.packagename"));

		paramMap.put("purlistid", row.getLong("purlist.id"));
		paramMap.put("purlistname", row.getString("purlist.materialnane"));

		this.getView().returnDataToParent(paramMap);
		this.getView().close();
	}
}
