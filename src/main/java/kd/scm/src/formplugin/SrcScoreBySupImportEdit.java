/*
 * Builds the Excel template for entering scores per supplier and checks the scores read back from
 * it. Each supplier from the form's "supplier" custom parameter gets one column, keyed by a prefix
 * chosen by the form's "scoretype" plus "_" plus the supplier key. On export, setColumn orders the
 * columns and puts "groupkey" last so setExcelHeaderCustom can hide it. setRowTips writes a merged
 * tip row at the top, and addCellRangeList adds yes/no drop-downs. On import, getVal filters each
 * cell to supplier columns, validColumn checks it against the current score row and the parent
 * view's entries, and only then does the cell reach the base class. The supplier map, import
 * column list and must-input map are cached on the instance, so the score type read on their first
 * use stays fixed for later calls.
 */
package kd.scm.src.formplugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.pds.common.edit.AbstractBillImportEdit;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.util.SrcScoreBySupUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * @Description 按供应商评分引入插件类
 */
public class SrcScoreBySupImportEdit extends AbstractBillImportEdit {

    @Override
    public void registerListener(EventObject e) {
        // The toolbar is looked up by key "tbmain" and gets upload and item-click listeners only
        // when the form has that control.
        super.registerListener(e);
        Toolbar toolBar = this.getControl("tbmain");
        if (null != toolBar) {
            toolBar.addUploadListener(this);
            toolBar.addItemClickListener(this);
        }
    }

    /**
     * Builds the export file name as the entity's display name, the score-type label and a
     * yyyyMMddHHmmss timestamp, joined by '_'. Any scoretype other than "2" gets the first label.
     * If no entity type is found for the key, the name is an empty string.
     */
    protected String getExportDataTitile() {
        String entityKey = this.getModel().getDataEntityType().getName();
        String srcoreTypeName = ResManager.loadKDString("按符合项评分",
                "SrcScoreBySupImportEdit_0", "scm-src-formplugin");
        Object scoretype = this.getModel().getValue("scoretype");
        if ("2".equals(String.valueOf(scoretype))) {
            srcoreTypeName = ResManager.loadKDString("按评估值评分",
                    "SrcScoreBySupImportEdit_1", "scm-src-formplugin");
        }
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityKey);
        StringBuilder fileNameSb = new StringBuilder();
        if (entityKey != null && null != type) {
            fileNameSb.append(type.getDisplayName().toString())
                    .append('_')
                    .append(srcoreTypeName)
                    .append('_')
                    .append(DateUtil.date2str(new Date(), "yyyyMMddHHmmss"));
        }
        return fileNameSb.toString();
    }


    @Override
    protected String getEntryKey() {
        return "score_entry";
    }

    @Override
    protected void setColumn(ExcelDataEntity excelDataEntity) {
        // The base class fills the default column keys first, and this method edits a copy of that
        // list.
        super.setColumn(excelDataEntity);
        Map<String, String> supMap = this.getSupMap();
        if (null == supMap) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String scoretype = dataEntity.getString("scoretype");
        // The prefix must match the one used in getSupColumnNameMap, or the supplier columns would
        // not line up with the header titles and must-input checks.
        String prefix = this.getPrefixByScoreType(scoretype);
        String[] supColumns = SrcScoreBySupUtil.getSupFieldKey(supMap, prefix);

        List<String> columnKeyList = new ArrayList<>(excelDataEntity.getColumnKeyList());
        if (null != supColumns && supColumns.length > 0) {
            for (String supColumn : supColumns) {
                columnKeyList.add(supColumn);
            }
        }
        // The project reference is read without a null check, so a score bill without a project
        // fails here.
        DynamicObject projectObj = dataEntity.getDynamicObject("project");
        String manageType = projectObj.getString("managetype");
        // The package column is kept only when the project's managetype is "2".
        if (!"2".equals(manageType)) {
            // 标包名称
            columnKeyList.remove("package");
        }
        // 序号
        columnKeyList.remove("indexid");
        // Removing and then re-adding leaves exactly one "groupkey", placed last, whether or not
        // the base list already had it; setExcelHeaderCustom hides that last column.
        columnKeyList.remove("groupkey");
        columnKeyList.add("groupkey");
        excelDataEntity.setColumnKeyList(columnKeyList);
    }

    /**
     * 不要删除字段
     *
     * @param excelDataEntity
     */
    protected void removeUnValidColumnKey(ExcelDataEntity excelDataEntity) {

    }

    /**
     * Maps scoretype "1" to "prefixcheckbox" and "2" to "prefixtext"; any other value gives an
     * empty prefix.
     */
    private String getPrefixByScoreType(String scoretype) {
        String prefix = "";
        if (scoretype.equals("1")) {
            prefix = "prefixcheckbox";
        } else if (scoretype.equals("2")) {
            prefix = "prefixtext";
        }
        return prefix;
    }

    @Override
    public Map<String, String> getCustomColumnMap() {
        // Supplier column keys are added to the base map with their supplier-map values, so each
        // supplier column is titled from the "supplier" parameter.
        Map<String, String> customColumnMap = super.getCustomColumnMap();
        Map<String, String> supColumnMap = this.getSupColumnNameMap();
        customColumnMap.putAll(supColumnMap);
        return customColumnMap;
    }

    /**
     * 设置excel头信息
     *
     * @param excelDataEntity
     * @throws IOException
     */
    @Override
    public void setExcelHeaderCustom(ExcelDataEntity excelDataEntity, List<String> columnTitleKeyList) throws IOException {
        // The base header is written before the tip row, and the tip row is then created at index
        // 0.
        super.setExcelHeaderCustom(excelDataEntity, columnTitleKeyList);
        this.setRowTips(excelDataEntity);
        Sheet sheet = excelDataEntity.getWorkbook().getSheetAt(0);
        // A width of 0 hides the last column, which setColumn made "groupkey"; the column stays in
        // the file so rows can be matched on import.
        sheet.setColumnWidth(columnTitleKeyList.size() - 1, 0);
    }

    /**
     * 设置标头提示信息
     *
     * @param excelDataEntity
     * @throws IOException
     */
    public void setRowTips(ExcelDataEntity excelDataEntity) throws IOException {
        // The tip text is the heading plus five numbered notes on score type, template content,
        // yes/no input, numeric input and subtotal rows.
        StringBuilder tipSb = new StringBuilder();
        String setColorStr = ResManager.loadKDString("按供应商评分引入注意事项：\r\n",
                "SrcScoreBySupImportEdit_2", "scm-src-formplugin");
        tipSb.append(setColorStr)
                .append(ResManager.loadKDString("1.引入评分仅按照界面的“评分方式”进行引入，引入数据的评分方式与界面的评分方式不一致时，将无法引入成功。\r\n",
                        "SrcScoreBySupImportEdit_3", "scm-src-formplugin"))
                .append(ResManager.loadKDString("2.引出模板时，模板仅引出与界面“评分方式”一致的数据，即界面可编辑的行数据。\r\n",
                        "SrcScoreBySupImportEdit_4", "scm-src-formplugin"))
                .append(ResManager.loadKDString("3.当“评分方式”为“按符合项评分”时，请输入“是”和“否”。\r\n",
                        "SrcScoreBySupImportEdit_5", "scm-src-formplugin"))
                .append(ResManager.loadKDString("4.当“评分方式”为“按评估值评分”时，请输入相应的评分值。\r\n",
                        "SrcScoreBySupImportEdit_6", "scm-src-formplugin"))
                .append(ResManager.loadKDString("5.请忽略“小计” 行数据，仅做查询无需编辑，且不允许引入。",
                        "SrcScoreBySupImportEdit_7", "scm-src-formplugin"));
        Sheet sheet = excelDataEntity.getWorkbook().getSheetAt(0);
        // The tip spans row 0 from the first to the last exported column.
        CellRangeAddress cellRange = new CellRangeAddress(0, 0, 0, excelDataEntity.getColumnKeyList().size() - 1);
        // 第一行合并单元格设置
        sheet.addMergedRegion(cellRange);
        CellStyle cellStyle = excelDataEntity.getWorkbook().createCellStyle();
        cellStyle.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyle.setAlignment(HorizontalAlignment.GENERAL);
        //自动换行
        cellStyle.setWrapText(true);
        // 设置第一行单元格格式
        excelDataEntity.createRow(0, 0);
        Row row = sheet.getRow(0);
        Cell cell = row.createCell(0);
        // A height of 1800 in POI's units of 1/20 point gives the row 90 points, so the wrapped
        // multi-line tip fits.
        row.setHeight((short) 1800);
        excelDataEntity.setStyle(0, 0, 0, cellStyle, 3000);
        Font font = excelDataEntity.getWorkbook().createFont();
        font.setColor(IndexedColors.RED.getIndex());
        RichTextString richText = new XSSFRichTextString(tipSb.toString());
        // Only the heading, from index 0 to the heading's length including its line break, is
        // shown in red; the notes keep the default font.
        richText.applyFont(0, setColorStr.length(), font);
        cell.setCellValue(richText);
    }



    /**
     * 标头信息设定 范围,从第几行开始引入单据(不包含)
     * 设定从第三行开始多行合并单元格引入单据。
     */
    public int getStratImportIndex() {
        // Rows before index 2, the tip row and the title row below it, are not read as data.
        return 2;
    }

    @Override
    protected boolean isAddNew() {
        return false;
    }

    @Override
    protected void addComment(Map<String, String> commentMap) {
        super.addComment(commentMap);
    }

    /**
     * 下拉
     *
     * @param cellRangeListMap
     */
    @Override
    protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
        super.addCellRangeList(cellRangeListMap);
        // Drop-downs are added only for scoretype "1", because those cells take the yes/no values.
        Object scoretype = this.getModel().getValue("scoretype");
        if ("1".equals(String.valueOf(scoretype))) {
            List<String> fitList = new ArrayList<>();
            fitList.add(ResManager.loadKDString("是", "SrcScoreBySupImportEdit_8",
                    "scm-src-formplugin"));
            fitList.add(ResManager.loadKDString("否", "SrcScoreBySupImportEdit_9",
                    "scm-src-formplugin"));

            String prefix = this.getPrefixByScoreType(String.valueOf(scoretype));
            Map<String, String> supMap = this.getSupMap();
            String[] supColumns = SrcScoreBySupUtil.getSupFieldKey(supMap, prefix);
            if (null != supColumns && supColumns.length > 0) {
                for (String supColumn : supColumns) {
                    // Every supplier column for this score type is mapped to the same yes/no list
                    // instance.
                    cellRangeListMap.put(supColumn, fitList);
                }
            }

        }
    }

    /**
     * 展示值的处理
     *
     * @param col
     * @param column
     * @param i
     * @return
     */
    @Override
    public Object getRowVal(DynamicObject col, String column, int i) {
        // For "package" and "index", the raw cell value is a referenced object, and its
        // "packagename" or "index" field is shown. If the value is not such an object, the cell
        // stays an empty string. Other columns use the base display value.
        Object val = "";
        if ("package".equals(column)) {
            Object columnVal = this.getRowValByColumn(col, column, i);
            if (columnVal instanceof DynamicObject) {
                val = ((DynamicObject) columnVal).get("packagename");
            }
        } else if ("index".equals(column)) {
            Object columnVal = this.getRowValByColumn(col, column, i);
            if (columnVal instanceof DynamicObject) {
                val = ((DynamicObject) columnVal).get("index");
            }
        } else {
            val = super.getRowVal(col, column, i);
        }
        return val;
    }

    @Override
    protected void addUniqueColumn(List<String> uniqueColumnList) {
        super.addUniqueColumn(uniqueColumnList);
        // "groupkey" is added as a unique column alongside the base class's entries, which ties
        // each imported row to one score row.
        uniqueColumnList.add("groupkey");
    }

    @Override
    protected Object getVal(String column, int index, Object val, StringBuilder msg) {
        // 过滤无需引入的字段
        List<String> proList = getIsImportPros();
        if (proList != null && !proList.contains(column)) {
            return null;
        }

        if (!this.validColumn(column, index, msg)) {
            return null;
        }
        if (column.startsWith("prefixtext") && !SrcScoreHelper.isNumberValue(String.valueOf(val))) {
            msg.append(ResManager.loadKDString("供应商评估值输入的值不合法，请录入数字。",
                    "SrcScoreBySupImportEdit_10", "scm-src-formplugin"));
            msg.append('\n');
            return null;
        }
        return super.getVal(column, index, val, msg);
    }

    /**
     * 校验当前正在引入的列是否不满足要求
     *
     * @return
     */
    public boolean validColumn(String column, int index, StringBuilder msg) {
        // Only supplier columns are checked; all other columns pass. The checks read the entry's
        // current row, so the base import must have positioned that row before calling.
        if (column.startsWith("prefixcheckbox") || column.startsWith("prefixtext")) {
            int currIndex = this.getModel().getEntryCurrentRowIndex(this.getEntryKey());
            DynamicObject scoreEntry = this.getModel().getEntryRowEntity(this.getEntryKey(), currIndex);
            String indexRule = scoreEntry.getString("indexrule");
            if (ResManager.loadKDString("小计：", "SrcScoreBySupImportEdit_11",
                    "scm-src-formplugin").equals(indexRule)) {
                return false;
            } else {
                long indexIdObj = scoreEntry.getLong("indexid");
                Map<String, Object> isFitMap = this.getFitMap();
                // An indexid listed in the "isfitted" map marks a checkbox item, which rejects
                // prefixtext columns. An indexid not listed there, or an absent map, marks a value
                // item, which rejects prefixcheckbox columns.
                if (null != isFitMap && null != isFitMap.get(String.valueOf(indexIdObj))) {
                    if (column.startsWith("prefixtext")) {
                        msg.append(ResManager.loadKDString("不属于评分项，不能导入。",
                                "SrcScoreBySupImportEdit_13", "scm-src-formplugin"));
                        msg.append('\n');
                        return false;
                    }
                } else {
                    if (column.startsWith("prefixcheckbox")) {
                        msg.append(ResManager.loadKDString("不属于符合项，不能导入。",
                                "SrcScoreBySupImportEdit_12", "scm-src-formplugin"));
                        msg.append('\n');
                        return false;
                    }
                }
            }

            // The part after the first "_" is the supplier key; for "prefixcheckbox_1001" that is
            // "1001". It is combined with the score row into the group key and looked up among the
            // parent view's entries.
            String[] supArr = column.split("_");
            if (supArr.length > 1) {
                IFormView parentView = this.getView().getParentView();
                Map<String, DynamicObject> entryMap = SrcScoreBySupUtil.getParentEntryMap(parentView);
                String groupKey = SrcScoreBySupUtil.getRowGroupKey(scoreEntry, supArr[1]);
                DynamicObject entry = entryMap.get(groupKey);
                if (null == entry) {
                    msg.append(ResManager.loadKDString("此列数据不存在，不能导入。",
                            "SrcScoreBySupImportEdit_14", "scm-src-formplugin"));
                    msg.append('\n');
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Filled once from the supplier column keys, so the prefix chosen on first use fixes which
     * columns are imported.
     */
    private List<String> isImportProsList = null;

    private List<String> getIsImportPros() {
        if (null != isImportProsList) {
            return isImportProsList;
        }
        isImportProsList = new ArrayList<>();
        Map<String, String> supColumnMap = this.getSupColumnNameMap();
        isImportProsList.addAll(supColumnMap.keySet());
        return isImportProsList;
    }


    /**
     * Filled lazily with the supplier columns as must-input fields; while the supplier map is
     * empty, it is rebuilt on each call and stays empty.
     */
    private Map<String, String> mustInputProMap = new HashMap<>(8);

    @Override
    public Map<String, String> getMustInputProMap() {
        if (mustInputProMap.size() == 0) {
            Map<String, String> supColumnMap = this.getSupColumnNameMap();
            mustInputProMap.putAll(supColumnMap);
        }
        return mustInputProMap;
    }

    private LinkedHashMap<String, String> supLinkMap = null;

    /**
     * A LinkedHashMap from the "supplier" parameter is used as is, keeping its order. A different
     * map is reordered by the "supplierList" parameter, which drops keys without a non-null value.
     * Without that list, all entries are copied in the source map's own order. The result is
     * cached for the instance.
     */
    private Map<String, String> getSupMap() {
        if (null != supLinkMap) {
            return supLinkMap;
        }

        supLinkMap = new LinkedHashMap<>(8);
        FormShowParameter param = this.getView().getFormShowParameter();
        Object supObject = param.getCustomParam("supplier");
        if (supObject instanceof LinkedHashMap) {
            supLinkMap = (LinkedHashMap) supObject;
        } else {
            Map<String, String> supMap = (Map) supObject;
            Object supListObj = param.getCustomParam("supplierList");
            if (supListObj instanceof List) {
                List<String> supplierList = (List) supListObj;
                for (String supplier : supplierList) {
                    String supplierVal = supMap.get(supplier);
                    if (null != supplierVal) {
                        supLinkMap.put(supplier, supplierVal);
                    }
                }
            } else {
                supLinkMap.putAll(supMap);
            }
        }
        return supLinkMap;
    }

    /**
     * Keys become prefix + "_" + supplier key, with the supplier-map value kept; for scoretype "1"
     * and supplier "1001", the key is "prefixcheckbox_1001". The HashMap does not keep supplier
     * order, so column order comes from setColumn.
     */
    public Map<String, String> getSupColumnNameMap() {
        Map<String, String> supMap = this.getSupMap();
        Object scoretype = this.getView().getModel().getValue("scoretype");
        String prefix = this.getPrefixByScoreType(String.valueOf(scoretype));
        Map<String, String> supColumnNameMap = new HashMap<>(8);
        for (Map.Entry<String, String> supEntry : supMap.entrySet()) {
            supColumnNameMap.put(prefix + "_" + supEntry.getKey(), supEntry.getValue());
        }
        return supColumnNameMap;
    }

    public Map<String, Object> getFitMap() {
        // The "isfitted" parameter is used only when it is a Map; its keys are compared with
        // indexid strings, and null is returned otherwise.
        Object isFittedObj = this.getView().getFormShowParameter().getCustomParam("isfitted");
        Map<String, Object> isFitMap = null;
        if (isFittedObj instanceof Map) {
            isFitMap = (Map) isFittedObj;
        }
        return isFitMap;
    }

}
