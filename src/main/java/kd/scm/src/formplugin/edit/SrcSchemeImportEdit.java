/*
 * Serves a bill-import form for a scheme entry grid. It sets the view's isv id before data binding
 * and turns one grid row into strings. It names "index" as the column that identifies rows, and it
 * clears "entryentity" before an import runs.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.edit.AbstractBillImportEdit;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcSchemeImportEdit extends AbstractBillImportEdit {

	/**
	 * 设置当前视图的isvId
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);	
		PdsCommonUtils.setIsvId(getView());
	}

	/**
	 * Turns each requested column of the row into text. Nulls become empty. A referenced object is
	 * shown by a display field chosen per column, a zero decimal becomes empty, and a boolean
	 * becomes localized yes/no text.
	 */
	public List<Object> getRowDataByIndex(List<String> columnKeyList, int rowIndex) {
		List<Object> rowData = new ArrayList<>(10);
		DynamicObject dyObj = getModel().getEntryRowEntity(getEntryKey(), rowIndex);
		for (String column : columnKeyList) {
			Object columnVal = dyObj.get(column);
			Object val = "";
			if (columnVal == null) {
				val = "";
			} else if (columnVal instanceof DynamicObject) {
				// A purlist reference adds no element, so the list can be shorter than
				// columnKeyList and its positions then no longer match the column keys.
				if ("purlist".equals(column)) {
					continue;
				} else if (column.equals("project")) {
					val = ((DynamicObject) columnVal).get("billno");
				} else if (column.equals("package")) {
					val = ((DynamicObject) columnVal).get("packagename");
				} else if (Objects.equals(column, "indextype") || Objects.equals(column, "indexlib")) {
					val = ((DynamicObject) columnVal).get("number");
				} else {
					val = ((DynamicObject) columnVal).get("name");
				}
				
			} else if (columnVal instanceof BigDecimal) {
				// compareTo is used rather than equals, so 0 and 0.00 both count as zero and both
				// print as empty.
				if (((BigDecimal) columnVal).compareTo(BigDecimal.ZERO) == 0) {
					val = "";
				} else {
					val = columnVal;
				}
			} else if (columnVal instanceof Boolean) {
				if ((boolean) columnVal) {
					val = ResManager.loadKDString("是", "SrcSchemeImportEdit_0", "scm-src-formplugin", new Object[0]);
				} else {
					val = ResManager.loadKDString("否", "SrcSchemeImportEdit_1", "scm-src-formplugin", new Object[0]);
				}
			} else {
				val = columnVal;
			}
			// String.valueOf gives the text "null" when the chosen display field of a reference is
			// null.
			rowData.add(String.valueOf(val));
		}
		return rowData;
	}
	
	protected String getUniqueColumnName() {
		return "index";
	}
	
	@Override
	protected void beforeImport() {
		// All existing rows go first, so imported rows replace the grid's contents instead of
		// being appended.
		getModel().deleteEntryData("entryentity");
	}
}
