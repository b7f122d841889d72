// Replacement of the sourcing platform module's base of an entry's export to and import from a real
// .xlsx workbook (Apache POI): the export writes the entry's rows under titled columns, the import
// reads an uploaded workbook back into the rows, each step a hook the plug-ins override.
package kd.scm.pds.common.edit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.Store;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.common.util.excel.ExcelUtil;
import kd.scm.pds.common.util.PdsMetadataUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public abstract class AbstractBillImportEdit extends AbstractBillPlugIn implements UploadListener {

    private static final Pattern COLUMN_KEY = Pattern.compile("\\$\\{([^}]+)\\}");

    /** Workbooks uploaded through the main toolbar are imported. */
    @Override
    public void registerListener(java.util.EventObject e) {
        super.registerListener(e);
        kd.bos.form.control.Toolbar toolbar = this.getControl("tbmain");
        if (toolbar != null) {
            toolbar.addUploadListener(this);
        }
    }

    /** The toolbar items that export the entry and a template to fill. */
    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("exportdata".equals(evt.getItemKey())) {
            exportData();
        } else if ("exporttpl".equals(evt.getItemKey())) {
            exportTpl();
        }
    }

    /** Whether the workbook being written is a template: titles, notes and drop-downs, no rows. */
    private boolean template;

    /** Writes a template (the export without the entry's rows) and hands it to the user. */
    protected void exportTpl() {
        template = true;
        try {
            exportData();
        } finally {
            template = false;
        }
    }

    protected String getExportTplTitle() {
        return this.getModel().getDataEntityType().getDisplayName()
                + ResManager.loadKDString("模板", "AbstractBillImportEdit_10", "scm-pds-common");
    }

    protected String getEntryKey() {
        return "entryentity";
    }

    /** Whether an imported row that matches no entry row is added as a new row. */
    protected boolean isAddNew() {
        return true;
    }

    /** The index of the workbook's first data row; the titles stand in the row above it. */
    public int getStratImportIndex() {
        return 1;
    }

    // ---------------------------------------------------------------- export

    /** Writes the entry's rows into a workbook and hands it to the user. */
    protected void exportData() {
        IDataModel model = this.getModel();
        ExcelDataEntity excelDataEntity = new ExcelDataEntity(model.getDataEntityType().getName(), getEntryKey(), getStratImportIndex() - 1);
        setColumn(excelDataEntity);
        removeUnValidColumnKey(excelDataEntity);
        try {
            setExcelHeader(excelDataEntity, model);
            List<String> columnTitleKeyList = readColumnKeys(excelDataEntity.getWorkbook().getSheetAt(0).getRow(getStratImportIndex() - 1));
            setExcelHeaderCustom(excelDataEntity, columnTitleKeyList);
            setEexclBody(excelDataEntity, columnTitleKeyList);
            excelDataEntity.setFileName((template ? getExportTplTitle() : getExportDataTitile()) + ".xlsx");
            ExcelUtil.exportExcel(this.getView(), excelDataEntity);
        } catch (IOException e) {
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    /** The columns: the fields of the entry's rows that the form names ("$captions" of the data file). */
    protected void setColumn(ExcelDataEntity excelDataEntity) {
        DynamicObjectType rowType = this.getModel().getDataEntity().getDataEntityType().getItemType(getEntryKey());
        List<String> columns = new ArrayList<>();
        for (String column : rowType.getProperties().keySet()) {
            if (!Store.caption(column).equals(column)) {
                columns.add(column);
            }
        }
        excelDataEntity.setColumnKeyList(columns);
    }

    /** Leaves out the columns that have no title. */
    protected void removeUnValidColumnKey(ExcelDataEntity excelDataEntity) {
        Map<String, String> proMap = PdsMetadataUtil.getProMap(excelDataEntity.getEntityKey(), false);
        Map<String, String> customColumnMap = getCustomColumnMap();
        List<String> columns = new ArrayList<>(excelDataEntity.getColumnKeyList());
        columns.removeIf(column -> !customColumnMap.containsKey(column) && !proMap.containsKey(getEntryKey() + "." + column));
        excelDataEntity.setColumnKeyList(columns);
    }

    /** Titles of columns the metadata does not name: column key to title. */
    public Map<String, String> getCustomColumnMap() {
        return new HashMap<>(8);
    }

    /** The columns that must be filled: "entry.field" (or the column key) to its name. */
    protected Map<String, String> getMustInputProMap() {
        return new HashMap<>(8);
    }

    /** Writes the title row: "*" marks a column that must be filled, "${key}" carries the column key. */
    protected void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) throws IOException {
        Map<String, String> proMap = PdsMetadataUtil.getProMap(excelDataEntity.getEntityKey(), false);
        Map<String, String> customColumnMap = getCustomColumnMap();
        Map<String, String> mustInputProMap = getMustInputProMap();
        List<String> titles = new ArrayList<>();
        List<Integer> mustInputIndexList = new ArrayList<>();
        for (String column : excelDataEntity.getColumnKeyList()) {
            String configKey = getEntryKey() + "." + column;
            String title = customColumnMap.get(column);
            if (title == null && proMap.get(configKey) != null) {
                String proName = proMap.get(configKey);
                title = proName.substring(proName.indexOf('.') + 1);
            }
            if (title == null) {
                continue;
            }
            StringBuilder titleSb = new StringBuilder();
            if (mustInputProMap.containsKey(configKey) || mustInputProMap.containsKey(column)) {
                titleSb.append('*');
                mustInputIndexList.add(titles.size());
            }
            titleSb.append(title);
            if (excelDataEntity.isAddColumnKeyToHeader()) {
                titleSb.append("${").append(column).append('}');
            }
            titles.add(titleSb.toString());
        }
        excelDataEntity.setExcelHeader(titles);
        setColumnTitleColor(excelDataEntity, mustInputIndexList);
    }

    protected void setColumnTitleColor(ExcelDataEntity excelDataEntity, List<Integer> mustInputIndexList) {
        CellStyle style = getCellStyle(excelDataEntity);
        for (int colIndex : mustInputIndexList) {
            try {
                excelDataEntity.setStyle(0, getStratImportIndex() - 1, colIndex, style, 4000);
            } catch (IOException e) {
                this.getView().showErrorNotification(e.getMessage());
            }
        }
    }

    /** The style of a title that must be filled: red text on grey. */
    protected CellStyle getCellStyle(ExcelDataEntity excelDataEntity) {
        CellStyle style = excelDataEntity.getWorkbook().createCellStyle();
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Font font = excelDataEntity.getWorkbook().createFont();
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        return style;
    }

    /** After the titles: a plug-in's own rows and styles above the data. */
    public void setExcelHeaderCustom(ExcelDataEntity excelDataEntity, List<String> columnTitleKeyList) throws IOException {
    }

    /** Notes on the titles: column key to note. */
    protected void addComment(Map<String, String> commentMap) {
    }

    /** The values a column offers in a drop-down: column key to values. */
    protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
    }

    /** Writes the entry's rows (setEexclBody without columns, a plug-in may write its own), then the title notes and the drop-downs. */
    protected void setEexclBody(ExcelDataEntity excelDataEntity, List<String> columns) {
        Sheet sheet = excelDataEntity.getWorkbook().getSheetAt(0);
        DynamicObjectCollection rows = this.getModel().getEntryEntity(getEntryKey());
        int start = getStratImportIndex();
        try {
            if (!template) {
                setEexclBody(excelDataEntity);
            }
        } catch (IOException e) {
            this.getView().showErrorNotification(e.getMessage());
        }
        Map<String, String> commentMap = new LinkedHashMap<>();
        addComment(commentMap);
        Drawing<?> drawing = sheet.createDrawingPatriarch();
        Row titleRow = sheet.getRow(start - 1);
        commentMap.forEach((column, note) -> {
            int col = columns.indexOf(column);
            if (col >= 0 && titleRow != null) {
                ClientAnchor anchor = excelDataEntity.getWorkbook().getCreationHelper().createClientAnchor();
                anchor.setCol1(col);
                anchor.setRow1(start - 1);
                anchor.setCol2(col + 2);
                anchor.setRow2(start + 2);
                org.apache.poi.ss.usermodel.Comment comment = drawing.createCellComment(anchor);
                comment.setString(new XSSFRichTextString(note));
                titleRow.getCell(col).setCellComment(comment);
            }
        });
        Map<String, List<String>> cellRangeListMap = new LinkedHashMap<>();
        addCellRangeList(cellRangeListMap);
        DataValidationHelper helper = sheet.getDataValidationHelper();
        cellRangeListMap.forEach((column, values) -> {
            int col = columns.indexOf(column);
            if (col >= 0 && !values.isEmpty()) {
                CellRangeAddressList range = new CellRangeAddressList(start, start + Math.max(rows.size(), 1) - 1, col, col);
                DataValidation validation = helper.createValidation(
                        helper.createExplicitListConstraint(values.toArray(new String[0])), range);
                sheet.addValidationData(validation);
            }
        });
    }

    /** Writes one workbook row for each entry row under the titled columns. */
    protected void setEexclBody(ExcelDataEntity excelDataEntity) throws IOException {
        int start = getStratImportIndex();
        List<String> columns = readColumnKeys(excelDataEntity.getWorkbook().getSheetAt(0).getRow(start - 1));
        for (int i = 0; i < this.getModel().getEntryEntity(getEntryKey()).size(); i++) {
            setRowValue(excelDataEntity, 0, start + i, getRowDataByIndex(columns, i));
        }
    }

    /** Writes the values into the cells of that row of the sheet: a number as a number, any other as text. */
    protected void setRowValue(ExcelDataEntity excelDataEntity, int sheetIndex, int rowIndex, List<Object> rowData) {
        Row row = excelDataEntity.createRow(sheetIndex, rowIndex);
        for (int j = 0; j < rowData.size(); j++) {
            Object val = rowData.get(j);
            Cell cell = row.createCell(j);
            if (val instanceof Number) {
                cell.setCellValue(new BigDecimal(val.toString()).doubleValue());
            } else {
                cell.setCellValue(val == null ? "" : String.valueOf(val));
            }
        }
    }

    /** The values a row of the entry exports, one a column in their order. */
    public List<Object> getRowDataByIndex(List<String> columnKeyList, int rowIndex) {
        DynamicObject row = this.getModel().getEntryEntity(getEntryKey()).get(rowIndex);
        List<Object> rowData = new ArrayList<>(columnKeyList.size());
        for (String column : columnKeyList) {
            rowData.add(getRowVal(row, column, rowIndex));
        }
        return rowData;
    }

    /** The value a row exports for a column. */
    public Object getRowVal(DynamicObject col, String column, int index) {
        Object val = getRowValByColumn(col, column, index);
        if (val == null) {
            return "";
        }
        if (val instanceof DynamicObject) {
            Object name = ((DynamicObject) val).get(getBdPro(column));
            return name == null ? "" : name;
        }
        if (val instanceof Boolean) {
            return (Boolean) val ? ResManager.loadKDString("是", "AbstractBillImportEdit_0", "scm-pds-common")
                    : ResManager.loadKDString("否", "AbstractBillImportEdit_1", "scm-pds-common");
        }
        if (val instanceof Date) {
            return kd.scm.common.util.DateUtil.date2str((Date) val, "yyyy-MM-dd");
        }
        if (val instanceof BigDecimal) {
            return ((BigDecimal) val).setScale(getScale(col, column, index), BigDecimal.ROUND_HALF_UP);
        }
        return val;
    }

    protected Object getRowValByColumn(DynamicObject col, String column, int index) {
        return col.get(column);
    }

    /** The decimals a number exports with: its own. */
    public int getScale(DynamicObject col, String column, int rowIndex) {
        return Math.max(col.getBigDecimal(column).scale(), 0);
    }

    /** The field of a referenced object that stands for it in the workbook. */
    protected String getBdPro(String column) {
        return "name";
    }

    protected String getExportDataTitile() {
        return this.getModel().getDataEntityType().getDisplayName() + "_"
                + kd.scm.common.util.DateUtil.date2str(new Date(), "yyyyMMddHHmmss");
    }

    // ---------------------------------------------------------------- import

    /** Reads each uploaded workbook into the entry. */
    @Override
    public void upload(UploadEvent evt) {
        for (Object url : evt.getUrls()) {
            try (InputStream in = new FileInputStream(String.valueOf(url)); Workbook workbook = new XSSFWorkbook(in)) {
                importData(workbook.getSheetAt(0));
            } catch (IOException e) {
                this.getView().showErrorNotification(e.getMessage());
            }
        }
    }

    protected void beforeImport() {
    }

    /** The column that tells which entry row an imported row updates, or null. */
    protected String getUniqueColumnName() {
        return null;
    }

    protected void addUniqueColumn(List<String> uniqueColumnList) {
    }

    protected List<String> getUniqueColumnList() {
        List<String> uniqueColumnList = new ArrayList<>();
        if (getUniqueColumnName() != null) {
            uniqueColumnList.add(getUniqueColumnName());
        }
        addUniqueColumn(uniqueColumnList);
        return uniqueColumnList;
    }

    /** A row's value of a unique column, compared with the imported text: of a reference, its getBdPro field. */
    protected String getGroupVal(DynamicObject col, String pro) {
        Object value = col.get(pro);
        return value instanceof DynamicObject ? ((DynamicObject) value).getString(getBdPro(pro)) : col.getString(pro);
    }

    /** A row's values of the unique columns, joined: the key that an imported row is matched by. */
    protected String getGroupVal(DynamicObject col, List<String> uniqueColumnList) {
        StringBuilder key = new StringBuilder();
        for (String column : uniqueColumnList) {
            key.append(getGroupVal(col, column)).append(',');
        }
        return key.toString();
    }

    /** Each entry row by its key of the unique columns (the first row of a key), and its index. */
    public void groupEntryData(Map<String, DynamicObject> uniqueColumnColMap, Map<String, Integer> columnIndexMap) {
        List<String> uniqueColumnList = getUniqueColumnList();
        DynamicObjectCollection rows = this.getModel().getEntryEntity(getEntryKey());
        for (int i = 0; i < rows.size(); i++) {
            String key = getGroupVal(rows.get(i), uniqueColumnList);
            uniqueColumnColMap.putIfAbsent(key, rows.get(i));
            columnIndexMap.putIfAbsent(key, i);
        }
    }

    /** Whether the imported row (index among the data rows) repeats the key of an earlier row of the file. */
    public boolean isRepeat(Set<String> importUniqueValSet, String uniqueColumnVal, int index) {
        return !importUniqueValSet.add(uniqueColumnVal);
    }

    /** The entry row that the imported row (index among the data rows) of that key updates, or null. */
    public Integer getUpdateRowIndex(Map<String, Integer> columnIndexMap, String uniqueColumnVal, int index) {
        return columnIndexMap.get(uniqueColumnVal);
    }

    /** The fields whose values in a row decide whether others may stay empty. */
    protected Set<String> getHighLevelProSet() {
        return new HashSet<>(4);
    }

    /**
     * Whether the value a row's field takes is allowed, given the row's values of the fields of
     * getHighLevelProSet: a field that must be filled may not stay empty.
     */
    protected boolean validateDataByHighLevlePro(Map<String, Object> highLevelProValMap, final Object setVal, String pro) {
        boolean empty = setVal == null || setVal.toString().trim().isEmpty();
        return !empty || !getMustInputProMap().containsKey(getEntryKey() + "." + pro) && !getMustInputProMap().containsKey(pro);
    }

    /** Whether an imported row is taken: an entry row matched, or new rows are allowed. */
    protected boolean isImport(boolean isUpdate, Integer updateRowIndex, StringBuilder rowMsg, Map<String, Object> importDataMap) {
        return isUpdate || isAddNew();
    }

    /**
     * The value set into the row for an imported cell, or null to leave the field as it is: a
     * reference field takes the object whose getBdPro field holds the text, a yes/no or a number
     * field the value read (where the row holds nothing yet, a yes/no or a numeric text counts as
     * such). A blank cell gives null. The index is the row's among the workbook's data rows (dataRows);
     * the entry's current row is the row that takes the value.
     */
    protected Object getVal(String column, int index, Object val, StringBuilder msg) {
        if (val == null || "".equals(val)) {
            return null;
        }
        String refEntity = Store.refEntity(this.getModel().getDataEntityType().getName(), column);
        if (refEntity != null) {
            Object found = getBdVal(column, refEntity, val);
            if (found == null) {
                msg.append(String.format(ResManager.loadKDString("“%1$s”的值“%2$s”不存在。", "AbstractBillImportEdit_8", "scm-pds-common"),
                        findPro(column).getDisplayName(), val)).append('\n');
            }
            return found;
        }
        Object current = this.getModel().getValue(column, this.getModel().getEntryCurrentRowIndex(getEntryKey()));
        if (current instanceof Boolean || current == null && isYesNo(val)) {
            if (!isYesNo(val)) {
                msg.append(String.format(ResManager.loadKDString("“%1$s”只能填“是”或“否”。", "AbstractBillImportEdit_2",
                        "scm-pds-common"), findPro(column).getDisplayName())).append('\n');
                return null;
            }
            return "是".equals(val) || "true".equalsIgnoreCase(val.toString()) || "1".equals(val.toString());
        }
        if (current instanceof Number || current == null && val.toString().trim().matches("-?\\d+(\\.\\d+)?")) {
            try {
                return new BigDecimal(val.toString().trim());
            } catch (NumberFormatException e) {
                msg.append(String.format(ResManager.loadKDString("“%1$s”不是数字。", "AbstractBillImportEdit_3", "scm-pds-common"),
                        findPro(column).getDisplayName())).append('\n');
                return null;
            }
        }
        return val;
    }

    /** The id of the object of the reference entity whose getBdPro field holds the imported text, or null. */
    protected Object getBdVal(String column, String bdKey, Object val) {
        DynamicObject found = QueryServiceHelper.queryOne(bdKey, "id", new QFilter(getBdPro(column), "=", String.valueOf(val)).toArray());
        return found == null ? null : found.getPkValue();
    }

    /** The values of one imported row (ts, at the row's index) before they are set; a subclass may add to them. */
    protected void afterImportOneRow(TableValueSetter ts, int rowIndex, boolean isUpdate) {
    }

    /** After all rows are imported. */
    protected void afterImport() {
    }

    private static boolean isYesNo(Object val) {
        String text = String.valueOf(val);
        return "是".equals(text) || "否".equals(text) || "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text);
    }

    /** The property of the entry a column stands for. */
    protected IDataEntityProperty findPro(String column) {
        return this.getModel().getDataEntity().getDataEntityType().getItemType(getEntryKey()).addProperty(column);
    }

    /** The workbook's data rows, each the text of its cells by column index. */
    protected List<Map<Integer, String>> dataRows = new ArrayList<>();

    /**
     * Reads the data rows: each is matched to an entry row by the key of its unique columns (a key
     * that an earlier row of the file holds is refused) or added (a new row must hold the columns
     * that must be filled, unless the row's high-level values let them stay empty), its cells
     * checked and set; then the counts and the faults are shown.
     */
    protected void importData(Sheet sheet) {
        int start = getStratImportIndex();
        List<String> columns = readColumnKeys(sheet.getRow(start - 1));
        String entryKey = getEntryKey();
        DataFormatter formatter = new DataFormatter();
        dataRows = new ArrayList<>();
        List<Map<String, Object>> importRows = new ArrayList<>();
        for (int r = start; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            Map<Integer, String> texts = new HashMap<>();
            Map<String, Object> importDataMap = new LinkedHashMap<>();
            for (int c = 0; row != null && c < columns.size(); c++) {
                Object val = cellValue(row.getCell(c), formatter);
                if (val != null) {
                    texts.put(c, val instanceof Date ? kd.scm.common.util.DateUtil.date2str((Date) val, "yyyy-MM-dd") : String.valueOf(val));
                }
                if (columns.get(c) != null) {
                    // a blank cell reaches getVal as null
                    importDataMap.put(columns.get(c), val);
                }
            }
            dataRows.add(texts);
            importRows.add(importDataMap);
        }
        beforeImport();
        List<String> uniqueColumns = getUniqueColumnList();
        Map<String, String> mustInputProMap = getMustInputProMap();
        Map<String, Integer> columnIndexMap = new HashMap<>();
        if (!uniqueColumns.isEmpty()) {
            groupEntryData(new HashMap<>(), columnIndexMap);
        }
        Set<String> importUniqueValSet = new HashSet<>();
        int successCount = 0;
        int failCount = 0;
        StringBuilder allMsg = new StringBuilder();
        List<DynamicObject> createdRows = new ArrayList<>();
        TableValueSetter newRows = new TableValueSetter();
        for (int dataIndex = 0; dataIndex < importRows.size(); dataIndex++) {
            Map<String, Object> importDataMap = importRows.get(dataIndex);
            if (importDataMap.values().stream().allMatch(java.util.Objects::isNull)) {
                continue;
            }
            int r = start + dataIndex;
            Integer updateRowIndex = null;
            StringBuilder rowMsg = new StringBuilder();
            if (!uniqueColumns.isEmpty()) {
                StringBuilder key = new StringBuilder();
                uniqueColumns.forEach(column -> key.append(importDataMap.get(column)).append(','));
                if (uniqueColumns.stream().anyMatch(column -> importDataMap.get(column) != null)
                        && isRepeat(importUniqueValSet, key.toString(), dataIndex)) {
                    rowMsg.append(ResManager.loadKDString("与文件中前面的行重复。", "AbstractBillImportEdit_9", "scm-pds-common"));
                    appendRowMsg(allMsg, r, rowMsg);
                    failCount++;
                    continue;
                }
                updateRowIndex = getUpdateRowIndex(columnIndexMap, key.toString(), dataIndex);
            }
            boolean isUpdate = updateRowIndex != null;
            if (!isImport(isUpdate, updateRowIndex, rowMsg, importDataMap)) {
                if (rowMsg.length() == 0) {
                    rowMsg.append(ResManager.loadKDString("没有可更新的行。", "AbstractBillImportEdit_4", "scm-pds-common"));
                }
                appendRowMsg(allMsg, r, rowMsg);
                failCount++;
                continue;
            }
            int index = isUpdate ? updateRowIndex : this.getModel().createNewEntryRow(entryKey);
            this.getModel().setEntryCurrentRowIndex(entryKey, index);
            Map<String, Object> values = new LinkedHashMap<>();
            for (Map.Entry<String, Object> cell : importDataMap.entrySet()) {
                Object val = getVal(cell.getKey(), dataIndex, cell.getValue(), rowMsg);
                if (val != null) {
                    values.put(cell.getKey(), val);
                }
            }
            Map<String, Object> highLevelProValMap = new HashMap<>();
            for (String pro : getHighLevelProSet()) {
                Object val = values.containsKey(pro) ? values.get(pro) : this.getModel().getValue(pro, index);
                if (val != null) {
                    highLevelProValMap.put(pro, val);
                }
            }
            for (Map.Entry<String, String> must : mustInputProMap.entrySet()) {
                String column = must.getKey().startsWith(entryKey + ".") ? must.getKey().substring(entryKey.length() + 1) : must.getKey();
                if (!isUpdate && columns.contains(column) && importDataMap.get(column) == null
                        && !validateDataByHighLevlePro(highLevelProValMap, values.get(column), column)) {
                    rowMsg.append(String.format(ResManager.loadKDString("“%1$s”不能为空。", "AbstractBillImportEdit_5", "scm-pds-common"),
                            must.getValue())).append('\n');
                }
            }
            if (rowMsg.length() > 0) {
                if (!isUpdate) {
                    this.getModel().getEntryEntity(entryKey).remove(index);
                }
                appendRowMsg(allMsg, r, rowMsg);
                failCount++;
                continue;
            }
            TableValueSetter ts = new TableValueSetter();
            values.forEach((column, val) -> ts.set(column, val, index));
            afterImportOneRow(ts, index, isUpdate);
            Map<String, Object> rowValues = ts.getRows().getOrDefault(index, new HashMap<>());
            rowValues.forEach((column, val) -> this.getModel().setValue(column, val, index));
            if (!isUpdate) {
                int newRow = createdRows.size();
                createdRows.add(this.getModel().getEntryRowEntity(entryKey, index));
                rowValues.forEach((column, val) -> newRows.set(column, val, newRow));
            }
            successCount++;
        }
        if (!createdRows.isEmpty()) {
            beforeBatchCreateNewEntry(newRows, successCount);
            if (!this.getModel().getEntryEntity(entryKey).containsAll(createdRows)) {
                // the plug-in cleared the entry before the new rows: they are created again, as one batch
                ((kd.bos.entity.datamodel.AbstractFormDataModel) this.getModel()).batchCreateNewEntryRow(entryKey, newRows);
            }
        }
        afterImport();
        this.getView().updateView(entryKey);
        String counts = String.format(ResManager.loadKDString("引入成功%1$s行，失败%2$s行。", "AbstractBillImportEdit_6", "scm-pds-common"),
                successCount, failCount);
        this.getView().showMessage(allMsg.length() == 0 ? counts : counts + "\n" + allMsg.toString().trim());
    }

    /** Before the imported new rows (successCount rows imported in all) stand in the entry; a plug-in may clear the entry first. */
    public void beforeBatchCreateNewEntry(TableValueSetter ts, int successCount) {
    }

    private static void appendRowMsg(StringBuilder allMsg, int rowIndex, StringBuilder rowMsg) {
        allMsg.append(String.format(ResManager.loadKDString("第%1$s行：", "AbstractBillImportEdit_7", "scm-pds-common"), rowIndex + 1))
                .append(rowMsg.toString().trim().replace('\n', ' ')).append('\n');
    }

    /** The column keys of a title row ("${key}" in each title); a title without a key gives null. */
    private static List<String> readColumnKeys(Row titleRow) {
        List<String> keys = new ArrayList<>();
        for (int c = 0; titleRow != null && c < titleRow.getLastCellNum(); c++) {
            Cell cell = titleRow.getCell(c);
            Matcher matcher = COLUMN_KEY.matcher(cell == null ? "" : cell.toString());
            keys.add(matcher.find() ? matcher.group(1) : null);
        }
        return keys;
    }

    /** A cell's value: a number as a plain decimal text, a date as a date, any other as trimmed text. */
    private static Object cellValue(Cell cell, DataFormatter formatter) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        if (type == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                return cell.getDateCellValue();
            }
            return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
        }
        if (type == CellType.BOOLEAN) {
            return cell.getBooleanCellValue();
        }
        String text = formatter.formatCellValue(cell).trim();
        return text.isEmpty() ? null : text;
    }
}
