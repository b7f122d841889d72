/*
 * Exports and re-imports the rows of the score_entry entry through Excel, on top of the
 * AbstractBillImportEdit import/export base class. On export, setExcelHeader builds the header
 * titles and highlights required columns. getRowVal then turns each row field into a readable
 * cell, using the linked index record, enum messages, yes/no text and fixed decimal scales. On
 * import, only the value, detailid and note columns are read. isImport accepts a row only when it
 * updates an existing entry row with the same detailid that is not yet scored. Every form
 * operation is cancelled here, and "export" is redirected to exportData.
 */
package kd.scm.src.formplugin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.BizLog;
import kd.bos.util.StringUtils;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.pds.common.edit.AbstractBillImportEdit;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.src.common.enums.SrcPropertyEnum;
import kd.scm.src.common.enums.SrcScoreMethodEnum;
import kd.scm.src.common.enums.SrcScoreTypeEnum;
import kd.scm.src.common.enums.SrcVetoEnum;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * 导入评分编辑界面插件
 *
 */
public class SrcScoreExportEdit extends AbstractBillImportEdit{

    /**
     * Adds detailid to whatever unique columns the base class already collects, so the detail ID
     * joins the set of keys for an imported row.
     */
    @Override
    protected void addUniqueColumn(List<String> uniqueColumnList) {
        super.addUniqueColumn(uniqueColumnList);
        uniqueColumnList.add("detailid");
    }

    /**
     * Maps the "index" column to the fixed name "INDEX_DEFAULT"; every other column uses the base
     * class mapping.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected String getBdPro(String column){
        if(Objects.equals(column, "index")){
            return "INDEX_DEFAULT";
        }
        return super.getBdPro(column);
    }
    
    /**
     * Copies the base column keys into a new list and appends detailid instead of adding to the
     * returned list directly. detailid therefore always ends up as the last column.
     */
    @Override
    protected void setColumn(ExcelDataEntity excelDataEntity) {
    	super.setColumn(excelDataEntity);
    	List<String> columnKeys = new ArrayList<String>(excelDataEntity.getColumnKeyList());
    	columnKeys.add("detailid");
    	excelDataEntity.setColumnKeyList(columnKeys);
    }

    /**
     * Hooks this plugin's upload handling onto the tbmain toolbar, only when the form has that
     * control.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolBar = this.getControl("tbmain");
        if (null != toolBar) {
            toolBar.addUploadListener(this);
        }
    }
    
    /**
     * Only value, detailid and note are read from the sheet; any other column yields null, so the
     * read-only exported columns never overwrite data. A note longer than 255 characters, for
     * example 300, appends an error line to msg and is dropped.
     */
    @Override
    protected Object getVal(String column, int index, Object val, StringBuilder msg) {
        switch (column) {
            case "value":
            case "detailid":
                return super.getVal(column, index, val, msg);
            case "note":
                if(Objects.isNull(val)){
                    return null;
                }
                String note = val.toString();
                if(note.length() > 255){
                    IDataEntityProperty pro = findPro(column);
                    msg.append(String.format(ResManager.loadKDString("属性“%1$s”长度不能超过255字节。", "SrcScoreExportEdit_0", "scm-src-formplugin", new Object[0]), pro.getDisplayName()));
                    msg.append('\n');
                    return null;
                }else{
                    return super.getVal(column, index, val, msg);
                }
            default:
                return null;
        }
    }

    /**
     * Returns false to the base class's add-new check. Imported rows are only applied through the
     * matching done in isImport.
     */
    @Override
    protected boolean isAddNew() {
        return false;
    }
    
    /**
     * A row is imported only when four things hold: a target row index was found, the import is an
     * update, that row's detailid equals the sheet's detailid as text, and the row's bizstatus is
     * not SCORED. For example, row 3 with detailid "1001" and an unscored status, matched by a
     * sheet row whose detailid is 1001, returns true. Every other combination returns false, and
     * only the scored case adds a message.
     */
    protected  boolean isImport(boolean isUpdate, Integer updateRowIndex, StringBuilder rowMsg, Map<String, Object> importDataMap) {
    	if(Objects.isNull(updateRowIndex)){//未找到要更新的行
    		return false;
    	}else{
    		if(isUpdate){//更新已有单据数据，需要校验
    			DynamicObject row = this.getModel().getEntryRowEntity("score_entry", updateRowIndex);
    			if(Objects.equals(row.getString("detailid"), String.valueOf(importDataMap.get("detailid")))){
    				if(Objects.equals(SrmScoreStatusEnum.SCORED.getValue(), row.getString("bizstatus"))){//已评标，不能导入
    					rowMsg.append(String.format(ResManager.loadKDString("任务状态为已评标，不能导入%1$s。", "SrcScoreExportEdit_1", "scm-src-formplugin", new Object[0]), "\n"));
    					return false;
    				}else{//未评标，可导入
    					return true;
    				}
    			}else{
    				return false;
    			}
    		}
    		return false;
    	}
    }

    /**
     * Builds one header title per column that has a label, and records the header positions of
     * required columns for styling. rowCount is the position among the emitted titles, not among
     * the column keys, so skipped columns do not shift the highlighted indexes.
     */
    protected void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) throws IOException {
    	Map<String, String> mustInputProMap = new HashMap<String, String>(8);
        // 必录属性
        mustInputProMap.put("score_entry.value", 
        		ResManager.loadKDString("评分分录.评估值", "SrcScoreExportEdit_2", "scm-src-formplugin", new Object[0]));
        List<String> columnTitleList = new ArrayList<String>();
        Integer rowCount = 0;
        List<Integer> mustInputIndexList = new ArrayList<Integer>();
        // 本地维护的属性，仅用于用获取属性名称
        Map<String, String> proMap = PdsMetadataUtil.getProMap(excelDataEntity.getEntityKey(), false);
        //从表主键信息明细id没有自动带出
        proMap.put("score_entry.detailid", ResManager.loadKDString("评分分录.明细ID", "SrcScoreExportEdit_3", "scm-src-formplugin", new Object[0]));
        for (int i = 0; i < excelDataEntity.getColumnKeyList().size(); i++) {
            String column = excelDataEntity.getColumnKeyList().get(i);
            // Labels have the form "entry.property". The fallback label starts with a dot, so the
            // split below still yields a second part for columns the metadata does not describe.
            String proName = proMap.getOrDefault(excelDataEntity.getEntryKey() + "." + column,
            		ResManager.loadKDString(".未定义", "SrcScoreExportEdit_4", "scm-src-formplugin", new Object[0]));
            if (StringUtils.isBlank(proName)) {
                // 不是本地定义属性；默认不导入
                continue;
            } else {
                StringBuilder headTitileSb = new StringBuilder();
                String configKey = this.getEntryKey() + "." + column;
                // 是否是必录项
                if (Objects.nonNull(mustInputProMap.get(configKey))) {
                    headTitileSb.append('*');
                    mustInputIndexList.add(rowCount);
                }else if("detailid".equals(column)) {
                	headTitileSb.append(ResManager.loadKDString("*(勿改勿删)", "SrcScoreExportEdit_5", "scm-src-formplugin", new Object[0]));
                	mustInputIndexList.add(rowCount);
                }
                // Keeps the text after the first dot. For example, "评分分录.评估值" becomes "评估值", which
                // with the required mark gives "*评估值".
                String[] proNames = proName.split("\\.");
                headTitileSb.append(proNames[1]);
                // When enabled, the column key is embedded after the label, e.g. "*评估值${value}".
                if (excelDataEntity.isAddColumnKeyToHeader()) {
                    headTitileSb.append("${");
                    headTitileSb.append(column);
                    headTitileSb.append('}');
                }
                columnTitleList.add(headTitileSb.toString());
                rowCount++;
            }
        }
        excelDataEntity.setExcelHeader(columnTitleList);
        setColumnTitleColor(excelDataEntity, mustInputIndexList);
    }

    /**
     * Applies the highlight style to the header cell at each recorded position. Position 0 is
     * skipped, so a required first column keeps the default style. An IOException is logged and
     * the remaining columns are still styled.
     */
    @Override
    protected void setColumnTitleColor(ExcelDataEntity excelDataEntity, List<Integer> mustInputIndexList) {
        CellStyle style = this.getCellStyle(excelDataEntity);
        Iterator<Integer> iterator = mustInputIndexList.iterator();
        while (iterator.hasNext()) {
            int colIndex = iterator.next();
            if(colIndex > 0){
                try {
                    excelDataEntity.setStyle(0, 0, colIndex, style, 4000);
                } catch (IOException e) {
                    BizLog.log(e.getMessage());
                }
            }
        }
    }

    /**
     * Creates a new workbook style on each call: solid grey-25% fill, general horizontal alignment
     * and red font.
     */
    @Override
    protected CellStyle getCellStyle(ExcelDataEntity excelDataEntity) {
        CellStyle style = excelDataEntity.getWorkbook().createCellStyle();
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        // 设置填充样式
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        // 设置水平对齐方式（HorizontalAlignment.LEFT 左对齐/HorizontalAlignment.RIGHT 右对齐/HorizontalAlignment.CENTER 居中/ HorizontalAlignment.GENERAL
        // 默认通用格式）
        style.setAlignment(HorizontalAlignment.GENERAL);
        Font font = excelDataEntity.getWorkbook().createFont();
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        return style;
    }
    
    /**
     * Zero returns BigDecimal.ZERO at scale 0, so it exports as 0 instead of 0.0000. Other values
     * are rounded half-up to the column's scale, e.g. score 12.34565 becomes 12.3457.
     */
    private BigDecimal setScale(BigDecimal columnVal, String column) {
        if(columnVal.compareTo(BigDecimal.ZERO)== 0){
            return BigDecimal.ZERO;
        }
        return columnVal.setScale(getScale(column), RoundingMode.HALF_UP);
    }

    /**
     * Scores use 4 decimals, weights and threshold use 2, and any other decimal column uses 6.
     */
    protected int getScale(String column) {
        switch (column) {
            case "score":
            case "scorerscore":
            case "sysscore":
                return 4;
            case "indexweight":
            case "threshold":
            case "scorerweight":
                return 2;
            default:
                return 6;
        }
    }
    
    /**
     * Produces the export cell text for one entry row. The cell stays "" when the needed object or
     * value is missing. Columns about the evaluation index are read from the linked "index" record
     * rather than from the row itself.
     */
    @Override
    public Object getRowVal(DynamicObject col, String column, int index) {
    	Object val = "";
        Object columnVal = null;
        if ("project".equals(column)) {
            DynamicObject project = col.getDynamicObject(column);
            if (project != null) {
                val = project.get("bidname");
            }
        }else if ("indextype".equals(column)) {
            DynamicObject indexObj = col.getDynamicObject("index");
            if(null == indexObj){
                return "";
            }
            val = indexObj.getString("indextype.name");
        }else if ("index".equals(column)) {
            DynamicObject indexObj = col.getDynamicObject(column);
            if (indexObj != null) {
                val = indexObj.get("index");
            }
        }else if ("scoremethod".equals(column)) {
            DynamicObject indexObj = col.getDynamicObject("index");
            if (indexObj != null) {
                val = SrcScoreMethodEnum.getMessageByCode(indexObj.getString("scoremethod"));
            }
        }else if ("indexscore".equals(column)) {
            DynamicObject indexObj = col.getDynamicObject("index");
            if (indexObj != null) {
                // Strips trailing zeros and avoids exponent notation, e.g. 10.500 becomes "10.5"
                // and 100.00 becomes "100".
                val = indexObj.getBigDecimal("score").stripTrailingZeros().toPlainString();
            }
        }else if ("property".equals(column)) {
            DynamicObject indexObj = col.getDynamicObject("index");
            if (indexObj != null) {
                val = SrcPropertyEnum.getMessageByCode(indexObj.getString("property"));
            }
        }else if ("scoretype".equals(column)) {
            DynamicObject indexObj = col.getDynamicObject("index");
            if (indexObj != null) {
                val = SrcScoreTypeEnum.getMessageByCode(indexObj.getString("scoretype"));
            }
        }else if("isdeduct".equals(column)){
            DynamicObject indexObj = col.getDynamicObject("index");
            if (indexObj != null) {
                if(indexObj.getBoolean("isdeduct")){
                    val = ResManager.loadKDString("是", "SrcScoreExportEdit_6", "scm-src-formplugin", new Object[0]);
                }else{
                    val = ResManager.loadKDString("否", "SrcScoreExportEdit_7", "scm-src-formplugin", new Object[0]);
                }
            }
        }else if("indexclass".equals(column)){
            DynamicObject indexObj = col.getDynamicObject("index");
            if(indexObj!= null){
                val = indexObj.getString("indextype.name");
            }
        }else if ("lowvalue".equals(column)) {
            DynamicObject indexObj = col.getDynamicObject("index");
            if (indexObj != null) {
                val = indexObj.getBigDecimal("lowvalue");
                // A zero limit is replaced by BigDecimal.ZERO, so values like 0.00 lose their
                // scale in the sheet.
                if (BigDecimal.ZERO.compareTo((BigDecimal) val) == 0) {
                    val = BigDecimal.ZERO;
                }
            }
        }else if ("hightvalue".equals(column)) {
            DynamicObject indexObj = col.getDynamicObject("index");
            if (indexObj != null) {
                val = indexObj.getBigDecimal("hightvalue");
                if (BigDecimal.ZERO.compareTo((BigDecimal) val) == 0) {
                    val = BigDecimal.ZERO;
                }
            }
        } else {
            // Any other column is read directly from the row. A failing read is logged and the
            // cell stays "".
            try{
                columnVal = col.get(column);
            }catch (Exception e){
                BizLog.log(String.format(ResManager.loadKDString("获取值失败：%1$s。", "SrcScoreExportEdit_9", "scm-src-formplugin", new Object[0]), e.getMessage()));
            }
            
            if (Objects.nonNull(columnVal)) {
                // Of the related records, only package and supplier are turned into their name;
                // any other DynamicObject leaves the cell "".
                if (columnVal instanceof DynamicObject){
                    if(column.equals("package")){
                        val = ((DynamicObject)columnVal).get("packagename");
                    }else if("supplier".equals(column)){
                        val = ((DynamicObject)columnVal).get("name");
                    }
                }else if(columnVal instanceof BigDecimal){
                    val = this.setScale((BigDecimal)columnVal, column);
                }else if(columnVal instanceof Boolean){
                    if((Boolean)columnVal){
                        val = ResManager.loadKDString("是", "SrcScoreExportEdit_6", "scm-src-formplugin", new Object[0]);
                    }else{
                        val = ResManager.loadKDString("否", "SrcScoreExportEdit_7", "scm-src-formplugin", new Object[0]);
                    }
                }else if(Objects.equals("scorerveto", column)){
                    val = SrcVetoEnum.getMessageByCode(columnVal.toString());
                }else if(Objects.equals("bizstatus", column)){
                    val = SrmScoreStatusEnum.fromVal(columnVal.toString()).getName();
                }else{
                    val = columnVal;
                }
            }
        }
        return val;
    }

    /**
     * score_entry is also the prefix used in setExcelHeader to look up required-column labels.
     */
    @Override
    protected String getEntryKey() {
        return "score_entry";
    }

    /**
     * Cancels every operation after the base handling. Only "export" does any work, by calling
     * exportData.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        args.setCancel(true);
        switch(opKey){
            case "export":
                this.exportData();
                break;
            default:break;
        }
    }

}
