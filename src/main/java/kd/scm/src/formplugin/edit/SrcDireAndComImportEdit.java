/*
 * Adapts the parent purchase-list Excel import and export for supplier rows. The purlist column is
 * dropped, mandatory column titles are styled, and the suppliertype column gets a drop-down of
 * four supplier-type names. On export, dates become yyyy-MM-dd text, supplier-type values become
 * their names, and bidmaterial becomes its id; other columns use the parent's logic. On import,
 * getVal returns null for every unique column.
 */
package kd.scm.src.formplugin.edit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.BizLog;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.src.common.enums.SrcSupplierTypeEnum;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * <p>
 * 供应商导入导出
 * </p>
 * 
 */
public class SrcDireAndComImportEdit extends SrcPurListImportEdit {

	@Override
	protected void setColumn(ExcelDataEntity excelData) {
		super.setColumn(excelData);
		// 去掉purlist列
		final List<String> newColumnKeyList = new ArrayList<String>(excelData.getColumnKeyList());
		newColumnKeyList.remove("purlist");
		excelData.setColumnKeyList(newColumnKeyList);
	}

	/**
	 * 设置列表头颜色
	 * 
	 * @param excelDataEntity
	 * @param mustInputIndexList
	 */
	@Override
	protected void setColumnTitleColor(ExcelDataEntity excelDataEntity, List<Integer> mustInputIndexList) {
		final CellStyle style = getCellStyle(excelDataEntity);
		for (final int colIndex : mustInputIndexList) {
			try {
				// The style is set on header row 0 with width 4000. An IOException on one column
				// is logged, and the loop goes on to the remaining columns.
				excelDataEntity.setStyle(0, 0, colIndex, style, 4000);
			} catch (IOException e) {
				BizLog.log(e.getMessage());
			}
		}
	}

	/**
	 * 设置模板单元格可选值list
	 * 
	 */
	@Override
	protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
		super.addCellRangeList(cellRangeListMap);
		List<String> supTypeList = new ArrayList<String>();
		// These four names, in this order, are the options offered for the suppliertype column.
		supTypeList.add(SrcSupplierTypeEnum.SRC_SUPPLIER.getName());
		supTypeList.add(SrcSupplierTypeEnum.SRC_SUPPLIER_TMP.getName());
		supTypeList.add(SrcSupplierTypeEnum.BOS_USER.getName());
		supTypeList.add(SrcSupplierTypeEnum.BD_SUPPLIER.getName());
		cellRangeListMap.put("suppliertype", supTypeList);
	}

	@Override
	public Object getRowVal(DynamicObject col, String column, int index) {
		Object val = "";
		Object columnVal = null;
		// A failed read is logged and leaves columnVal null, so the checks below still run.
		try {
			columnVal = col.get(column);
		} catch (Exception e) {
			BizLog.log(String.format(
					ResManager.loadKDString("获取值失败：%1$s。", "SrcDireAndComImportEdit_6", "scm-src-formplugin", new Object[0]),
					e.getMessage()));
		}

		// The Date check comes first, so a date in any column is written as text such as
		// 2024-03-05, whatever the column is.
		if (columnVal instanceof Date) {
			val = DateUtil.date2str((Date) columnVal, "yyyy-MM-dd");
		} else {
			if ("suppliertype".equals(column)) {
				val = getSupTypeVal(String.valueOf(columnVal));
			} else {
				if (column.equals("bidmaterial")) {
					// An empty bidmaterial is written as an empty string, not passed to the
					// parent.
					if (columnVal == null) {
						val = "";
						return val;
					} else {
						val = ((DynamicObject) columnVal).get("id");
					}
				} else {
					val = super.getRowVal(col, column, index);
				}
			}
		}
		return val;
	}

	private Object getSupTypeVal(String val) {
		String supTypeVal = SrcSupplierTypeEnum.getNameByValue(val);
		return supTypeVal;
	}

	@Override
	protected void addUniqueColumn(List<String> uniqueColumnList) {
		// The parent is not called, so this override adds only these three names. "materialnane"
		// is used exactly as written.
		uniqueColumnList.add("materialnane");
		uniqueColumnList.add("supplier");
		uniqueColumnList.add("suppliername");
	}

	@Override
	protected String getGroupVal(DynamicObject col, String pro) {
		// Rows are grouped on bidmaterial by its id text. An empty bidmaterial falls through to
		// the parent's grouping.
		if ("bidmaterial".equals(pro)) {
			DynamicObject proVal = col.getDynamicObject(pro);
			if (null != proVal) {
				return String.valueOf((Object) proVal.get("id"));
			}
		}
		return super.getGroupVal(col, pro);
	}

	@Override
	protected Object getVal(String column, int index, Object val, StringBuilder msg) {
		List<String> uniqueColumnList = getUniqueColumnList();
		// Any unique column yields null here, so the parent never converts it.
		if (uniqueColumnList.contains(column)) {
			return null;
		}

		return super.getVal(column, index, val, msg);
	}

	@Override
	protected List<String> unVirtual() {
		// The parent's list is extended with bidmaterial and supplier and then returned.
		List<String> unVirtual = super.unVirtual();
		unVirtual.add("bidmaterial");
		unVirtual.add("supplier");
		return unVirtual;
	}

}
