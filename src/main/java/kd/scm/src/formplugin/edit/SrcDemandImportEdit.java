/*
 * Handles Excel import and export of the sourcing demand entry grid through the hooks of
 * AbstractBillImportEdit. Export writes materials by number and tax items by tax rate, and import
 * resolves them back the same way, so exported files can be imported again. An import first
 * deletes all entryentity rows. Each imported row's qty is copied into reqqty2, and once every row
 * is in, decision items are cleared, each row is recalculated as if its qty had changed, and the
 * bill is saved.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.cal.ICal;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.pds.common.edit.AbstractBillImportEdit;
import kd.scm.pds.common.util.SrcCalImpl;

public class SrcDemandImportEdit extends AbstractBillImportEdit {
    /**
     * Returned by getEntryKey, so every column key and must-input key refers to this entry.
     */
    String entryentity = "entryentity";

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        Toolbar advToolBar2 = this.getControl("advcontoolbarap11");
        // The toolbar may be missing from the layout; then no upload or click listener is added.
        if (null != advToolBar2) {
            advToolBar2.addUploadListener(this);
            advToolBar2.addItemClickListener(this);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {

        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            // Only this item is handled here; other items get only the base handling.
            case "exportdatanotyear":
                entryentity = "entryentity";
                exportData();
                break;
        }
    }

    protected String getUniqueColumnName() {

        // Rows are matched on material1 when importing.
        return "material1";
    }

    @Override
    protected void setColumn(ExcelDataEntity excelDataEntity) {

        super.setColumn(excelDataEntity);
        List<String> columnKeyList = new ArrayList(excelDataEntity.getColumnKeyList());
        // Removes the attachment and tax-rate columns from the column list that the base class
        // built.
        columnKeyList.remove("purlistentry_fj");
        columnKeyList.remove("taxrate");
        excelDataEntity.setColumnKeyList(columnKeyList);
    }

    @Override
    public Object getRowVal(DynamicObject col, String column, int i) {

        // Export values work as follows: null gives ""; material1 gives the material number;
        // taxitem gives its rate without trailing zeros, so 13.00 gives "13" and 6.50 gives "6.5";
        // everything else goes to the base class.
        Object val = "";
        Object columnVal = col.get(column);
        if (columnVal == null) {
            val = "";
        } else if (columnVal instanceof DynamicObject) {
            if ("material1".equals(column)) {
                val = ((DynamicObject) columnVal).get("number");
            } else if (column.equals("taxitem")) {
                val = ((DynamicObject) columnVal).getBigDecimal("taxrate");
                val = ((BigDecimal) val).stripTrailingZeros().toPlainString();
            } else {
                val = super.getRowVal(col, column, i);
            }
        } else {
            val = super.getRowVal(col, column, i);
        }
        return val;
    }

    @Override
    protected String getBdPro(String column) {

        // Basedata columns are looked up by name unless they are material1, purchasers or
        // purchaser, which are matched by number.
        String bdPro = "name";
        if ("material1".equals(column) || "purchasers".equals(column) || "purchaser".equals(column)) {
            bdPro = "number";
        }
        return bdPro;
    }

    @Override
    protected Object getBdVal(String column, String bdKey, Object val) {

        if (column.equals("taxitem")) {
            return getTaxItem(val, bdKey);
        }
        return super.getBdVal(column, bdKey, val);
    }

    private Object getTaxItem(Object val, String bdKey) {

        Object taxItemId = 0L;
        try {
            // The cell text is parsed as a number, so "13" gives 13; unparsable text returns 0L
            // and no query runs.
            val = new BigDecimal(String.valueOf(val));
        } catch (NumberFormatException e) {
            return taxItemId;
        }
        QFilter filter = new QFilter("taxrate", "=", val);
        // The tax item is looked up by rate and the first match is used; if no tax item has that
        // rate, the result stays 0L.
        DynamicObject obj = QueryServiceHelper.queryOne(bdKey, "id", new QFilter[]{filter});
        if (null != obj) {
            taxItemId = obj.get("id");
        }
        return taxItemId;
    }

    @Override
    protected String getEntryKey() {

        return entryentity;
    }

    @Override
    public int getScale(DynamicObject col, String column, int rowIndex) {

        IDataModel model = this.getModel();
        // qty is rounded to the precision of the same row's unit2, so precision 2 keeps two
        // decimals; without a unit the base scale applies.
        if ("qty".equals(column)) {
            Object unit = model.getValue("unit2", rowIndex);
            if (unit instanceof DynamicObject) {
                int scale = ((DynamicObject) unit).getInt("precision");
                return scale;
            }
        }
        return super.getScale(col, column, rowIndex);
    }

    @Override
    protected Map<String, String> getMustInputProMap() {

        Map<String, String> mustInputProMap = super.getMustInputProMap();
        // Adds three required entry columns, keyed as "entryentity.<field>" with localized
        // captions, to the base map.
        mustInputProMap.put(getEntryKey() + "." + "materialname", ResManager.loadKDString("标的名称", "SrcDemandImportEdit_0", "scm-src-formplugin", new Object[0]));
        mustInputProMap.put(getEntryKey() + "." + "qty", ResManager.loadKDString("寻源数量", "SrcDemandImportEdit_1", "scm-src-formplugin", new Object[0]));
        mustInputProMap.put(getEntryKey() + "." + "unit2", ResManager.loadKDString("计量单位", "SrcDemandImportEdit_2", "scm-src-formplugin", new Object[0]));
        return mustInputProMap;
    }

    @Override
    protected void beforeImport() {

        super.beforeImport();
        // Clears the entry first, so an import replaces the rows instead of adding to them.
        getModel().deleteEntryData(getEntryKey());
    }

    @Override
    protected void afterImportOneRow(TableValueSetter ts, int rowIndex, boolean isUpdate) {

        // After the base handling, reqqty2 is set to the row's imported qty, so both quantities
        // start out equal.
        super.afterImportOneRow(ts, rowIndex, isUpdate);
        // 需求数量取导入的寻源数量
        ts.set("reqqty2", ts.get("qty", rowIndex), rowIndex);
    }

    @Override
    protected void afterImport() {

        super.afterImport();

        DynamicObjectCollection rows = getModel().getEntryEntity("entry");
        for (int i = 0; i < rows.size(); i++) {
            // decisionitem is cleared on every row of "entry".
            getModel().setValue("decisionitem", null, i);
        }

        //重新计算金额、净额
        ICal cal = new SrcCalImpl();
        EntryGrid grid = getControl(getEntryKey());
        DynamicObjectCollection entryRows = getModel().getEntryEntity(getEntryKey());
        for (int i = 0; i < entryRows.size(); i++) {
            // Each row is selected before the calculator runs as if qty had changed, so that the
            // row's amounts and net amounts are recomputed one row at a time.
            grid.selectRows(i, true);
            cal.proChanged(getModel(), getEntryKey(), "qty");
        }

        saveAndRemoveCache();
    }

    private void saveAndRemoveCache() {

        // Clears the cache for the src_demandf7two type, then saves the full bill directly through
        // the save service.
        BusinessDataServiceHelper.removeCache(BusinessDataServiceHelper.newDynamicObject("src_demandf7two").getDynamicObjectType());
        SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity(true)});
    }
}
