// Replacement of the maker's workbook of an entry's export and import: the entity, the entry, the
// columns exported and the workbook (Apache POI) being written.
package kd.scm.common.util.excel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelDataEntity {

    private String entityKey;
    private String entryKey;
    private final Workbook workbook = new XSSFWorkbook();
    private final int headerRowIndex;
    private String fileName;
    private List<String> columnKeyList = new ArrayList<>();

    /** The titles go into the row of that index; the rows above it are left to the plug-ins. */
    public ExcelDataEntity(String entityKey, String entryKey, int headerRowIndex) {
        this.entityKey = entityKey;
        this.entryKey = entryKey;
        this.headerRowIndex = headerRowIndex;
        workbook.createSheet();
    }

    /** A workbook without sheets yet (see createSheet); its titles go into the first row. */
    public ExcelDataEntity() {
        this.headerRowIndex = 0;
    }

    public void createSheet() {
        workbook.createSheet();
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Writes the values into the row of that index of the sheet, one cell each. */
    public void setRowValue(int sheetIndex, List<String> values, int rowIndex) {
        Row row = createRow(sheetIndex, rowIndex);
        for (int i = 0; i < values.size(); i++) {
            row.createCell(i).setCellValue(values.get(i));
        }
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public List<String> getColumnKeyList() {
        return columnKeyList;
    }

    public void setColumnKeyList(List<String> columnKeyList) {
        this.columnKeyList = columnKeyList;
    }

    /** Titles carry their column key as "${key}", so that an import finds each column again. */
    public boolean isAddColumnKeyToHeader() {
        return true;
    }

    /** Writes the titles into the title row of the first sheet. */
    public void setExcelHeader(List<String> titles) {
        setRowValue(0, titles, headerRowIndex);
    }

    /** The row of that index of the sheet, created when it is missing. */
    public Row createRow(int sheetIndex, int rowIndex) {
        Sheet sheet = workbook.getSheetAt(sheetIndex);
        return sheet.getRow(rowIndex) == null ? sheet.createRow(rowIndex) : sheet.getRow(rowIndex);
    }

    /** Gives a cell a style and its column a width. */
    public void setStyle(int sheetIndex, int rowIndex, int colIndex, CellStyle style, int width) throws IOException {
        Sheet sheet = workbook.getSheetAt(sheetIndex);
        Row row = createRow(sheetIndex, rowIndex);
        Cell cell = row.getCell(colIndex) == null ? row.createCell(colIndex) : row.getCell(colIndex);
        cell.setCellStyle(style);
        sheet.setColumnWidth(colIndex, width);
    }
}
