package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrcBiddiscardEdit extends AbstractFormPlugin {
	/**
	 * These mode values are passed to summaryAndDisplay to choose which "H" rows are listed.
	 */
	static final String showall = "1";
	static final String showsole = "2";
	static final String noquote = "3";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Toolbar advToolBar = (Toolbar) this.getControl("advcontoolbarap");
		if (null != advToolBar) {
			// Registering here lets beforeItemClick receive the toolbar's item clicks.
			advToolBar.addItemClickListener(this);
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// The first display uses the show-all mode.
		summaryAndDisplay(showall);
		if(!(Boolean) this.getModel().getValue("ismultipackage")){
			getView().setVisible(false, new String[]{"package"});
		}
	}

	public void summaryAndDisplay(String summarytype) {
		IFormView parentView = getView().getParentView();
		if (parentView == null) {
			return;
		}
		DynamicObject projectObj = parentView.getModel().getDataEntity();
		// The parent's primary key is cast to Long for the project filter.
		long projectId = (Long) projectObj.getPkValue();
		// Only rows with a supplier id above 0 are read.
		QFilter qFilter = new QFilter("project.id", "=", projectId).and(new QFilter("supplier.id", ">", 0L));
		String selectFields = "purlist.id,package.id,material.id,materialnane,suppliertype,supplier.id,entrystatus";
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields, new QFilter[] { qFilter });
		Map<String, List<DynamicObject>> groupMap = rows.stream()
				.collect(Collectors.groupingBy(row -> row.getString("purlist.id")));
		// The count per purlist id covers rows with status B, C or I. For example, a purlist whose
		// rows are B, C and H gets 2.
		Map<String, Integer> qtyMap = new HashMap<>(groupMap.size());

		for (Map.Entry<String, List<DynamicObject>> entry : groupMap.entrySet()) {
			int qty = (int) entry.getValue().stream()
					.filter(row -> "B".equals(row.getString("entrystatus"))
							|| "C".equals(row.getString("entrystatus")) || "I".equals(row.getString("entrystatus")))
					.count();
			qtyMap.put(entry.getKey(), qty);
		}

		// The map is empty only when the query returned no rows, and in that case the current grid
		// is kept.
		if (qtyMap.size() == 0) {
			return;
		}
		AbstractFormDataModel model = ((AbstractFormDataModel) this.getModel());
		// Existing entries are cleared so each mode switch starts from an empty grid.
		model.deleteEntryData("entryentity");
		TableValueSetter ts = new TableValueSetter();
		int i = 0;
		for (DynamicObject row : rows) {
			String entrystatus = row.getString("entrystatus");
			// Only "H" rows are listed, while rows with other statuses only feed the counts.
			if (!"H".equals(entrystatus)) {
				continue;
			}
			// Every row's purlist id has a count, because the counts were built from these same
			// rows.
			int qty = qtyMap.get(row.getString("purlist.id"));
			// Since && binds tighter than ||, show-sole drops rows whose count is not 1, no-quote
			// drops rows whose count is not 0, and show-all drops nothing.
			if ((qty != 1 && summarytype.equals(showsole)) || qty != 0 && summarytype.equals(noquote)) {
				continue;
			}
			
			ts.set("package", row.getLong("package.id"), i);
			ts.set("material", row.getLong("material.id"), i);
			ts.set("materialnane", row.getString("materialnane"), i);
			ts.set("suppliertype", row.getString("suppliertype"), i);
			ts.set("supplier", row.getLong("supplier.id"), i);
			// The index advances only for rows that are written, so the new rows get consecutive
			// indexes.
			ts.set("effectiveqty", qty, i++);
		}
		model.batchCreateNewEntryRow("entryentity", ts);
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);
		String keyOp = evt.getItemKey();
		switch (keyOp) {
		case "bar_showall":
			summaryAndDisplay(showall);
			break;
		case "bar_showsole":
			summaryAndDisplay(showsole);
			break;
		case "bar_noquote":
			summaryAndDisplay(noquote);
			break;
		default:
			break;
		}

	}
}
