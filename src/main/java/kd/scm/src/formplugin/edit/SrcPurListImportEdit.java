/*
 * Adapts the shared Excel import and export of a purchase-item entry grid to the sourcing form it
 * is embedded in, so most rules branch on the parent view's entity id. On export, setColumn builds
 * the column list from the parent's component config or the base class, adds project, isnew and
 * purlist, drops keys that are not entity properties, and inserts a "_name" column after basedata
 * fields. setExcelHeader and getRowVal then render the headers and the cell text. On import,
 * getVal converts and checks each cell, and the unique-column, grouping and repeat hooks decide
 * whether a row updates an existing entry or is added as new. afterImportOneRow fixes discard
 * flags, copies values from the matching existing row and rescales quantity, and afterImport
 * recalculates each row, while isImportProsList, mustInputProMap and notNewPurListIdColMap cache
 * lookups between these calls.
 */
package kd.scm.src.formplugin.edit;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.cal.ICal;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.pds.common.edit.AbstractBillImportEdit;
import kd.scm.pds.common.entity.ImportBaseDataName;
import kd.scm.pds.common.enums.PdsFlowConfigEnum;
import kd.scm.pds.common.util.PdsCalculateUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.pds.common.util.SrcCalImpl;
import kd.scm.src.common.enums.SrcPurListResultEnum;
import kd.scm.src.common.enums.SrcSupplierTypeEnum;
import kd.scm.src.common.util.SrcComponentUtil;
import kd.scm.src.common.util.SrcQuickPurUtil;

/**
 * 采购标的导入插件
 */
public class SrcPurListImportEdit extends AbstractBillImportEdit {

    @Override
    public void afterBindData(EventObject e) {
        // The base binding must finish first so the view and its parent are ready before the
        // button's visibility is decided.
        super.afterBindData(e);
        initBtn();
    }

    /**
     * 如果是快速采购，则设置导入按钮可见
     */
    public void initBtn() {
        IFormView view = this.getView();
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        String entityKey = parentView.getEntityId();
        // Only a src_decision parent that SrcQuickPurUtil reports as quick purchase reveals
        // "importdata"; any other parent leaves visibility as the form set it.
        if ("src_decision".equals(entityKey)) {
            if (SrcQuickPurUtil.isQuickPurchase(view, Collections.singletonList("src_decision"))) {
                view.setVisible(Boolean.TRUE, "importdata");
            }
        }
    }

    /**
     * Builds the export file name as parent display name + component title + a yyyyMMddHHmmss
     * timestamp; when no component title is found the timestamp alone is the name, and with no
     * parent view the result is null.
     */
    protected String getExportDataTitile() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return null;
        }
        String parentEntityKey = parentView.getEntityId();
        String entityKey = this.getModel().getDataEntityType().getName();
        String fileName = DateUtil.date2str(new Date(), "yyyyMMddHHmmss");
        String title = SrcComponentUtil.getCompTitleByBidComp(parentEntityKey, entityKey);
        if (null != title) {
            MainEntityType type = MetadataServiceHelper.getDataEntityType(parentEntityKey);
            String parentName = type.getDisplayName().toString();
            // 将名称中的非法字符替换为下划线 “_”
            String regEx = "[ \\\\`~!@#$%^*+=|{}':;',\\[\\].<>/?~！@#￥%……*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
            // The matcher scans the original display name, so replacing text in parentName inside
            // the loop does not disturb the search.
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(parentName);
            // String.replace swaps every copy of the matched text at once, so later matches of the
            // same character find nothing left to change. Example: "a/b c" becomes "a_b_c".
            while (m.find()) {
                String group = m.group(0);
                parentName = parentName.replace(group, "_");
            }
            fileName = parentName + title + fileName;
        }
        return fileName;
    }

    /**
     * Names the template file like the data export, but with the localized word for template as
     * the suffix instead of a timestamp and with the parent display name used as is; null without
     * a parent view.
     */
    protected String getExportTplTitle() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return null;
        }
        String parentEntityKey = this.getView().getParentView().getEntityId();
        String entityKey = this.getModel().getDataEntityType().getName();
        String fileName = ResManager.loadKDString("模板",
            "SrcPurListImportEdit_0", "scm-src-formplugin", new Object[0]);
        String title = SrcComponentUtil.getCompTitleByBidComp(parentEntityKey, entityKey);
        if (null != title) {
            MainEntityType type = MetadataServiceHelper.getDataEntityType(parentEntityKey);
            fileName = type.getDisplayName().toString() + title + fileName;
        }
        return fileName;
    }

    @Override
    public void upload(UploadEvent uploadEvent) {
        super.upload(uploadEvent);
        // Drops the "purlist_cal_by_import" flag left by an earlier import, so a new upload starts
        // without it until beforeImport sets it again.
        this.getPageCache().remove("purlist_cal_by_import");
    }

    @Override
    protected void beforeImport() {
        super.beforeImport();
        IFormView parentView = getView().getParentView();
        if (null != parentView) {
            String entityKey = parentView.getEntityId();
            if ("src_purlist".equals(entityKey) || "src_project".equals(entityKey)) {
                // For src_purlist and src_project parents the whole entry is emptied first, so the
                // file's rows replace the grid; other parents keep their rows so imported rows can
                // be matched to them by the unique columns.
                this.getModel().deleteEntryData(this.getEntryKey());
            }
        }
        // The flag is written for every parent type, and also when there is no parent view.
        this.getPageCache().put("purlist_cal_by_import", "1");
    }

    @Override
    protected Set<String> getHighLevelProSet() {
        // Adds ispresent, isnew and result to the base set; ispresent and result are the keys that
        // validateDataByHighLevlePro inspects.
        Set<String> highLevelProSet = super.getHighLevelProSet();
        highLevelProSet.add("ispresent");
        highLevelProSet.add("isnew");
        highLevelProSet.add("result");
        return highLevelProSet;
    }

    @Override
    protected void afterImport() {
        super.afterImport();
        // The calculator is created once and reused for every row of this import.
        ICal cal = new SrcCalImpl();
        EntryGrid grid = getControl(this.getEntryKey());
        try {
            IDataModel model = getModel();
            // The field to recalculate is chosen once from the header's decision type and tax
            // type, since both are the same for all rows.
            String calPro = getCalPro();
            // Exceptions from a row are logged and that row is skipped, so the rows after a
            // failing one are still recalculated. The map is still cleared below.
            int rowCount = model.getEntryRowCount(this.getEntryKey());
            for (int i = 0; i < rowCount; i++) {
                try {
                    // Each row first gets its derived fields refreshed, is then selected, and only
                    // then has proChanged fired, which is given the model and entry key but no row
                    // index.
                    updateRowValAfterImport(i);
                    grid.selectRows(i, true);
                    cal.proChanged(getModel(), getEntryKey(), calPro);
                }
                catch (Exception rowException) {
                    BizLog.log("after import error:" + rowException.getMessage());
                    getView().showTipNotification(String.valueOf(rowException.getMessage()));
                }
            }
        }
        catch (Exception e) {
            // An error outside the row loop, for example while reading the row count, is only
            // logged and the remaining rows are not processed.
            BizLog.log("after import error:" + e.getMessage());
        }
        // Clearing the cache makes the next import rebuild the id map from the entry rows present
        // at that time.
        notNewPurListIdColMap.clear();
    }

    /**
     * Decision type "2" recalculates from an amount field, any other value (null included) from a
     * price field; tax type "2" picks amount or price, any other tax type taxamount or taxprice.
     * Example: decisiontype "1" with taxtype "2" gives "price"; decisiontype "2" with taxtype "1"
     * gives "taxamount".
     */
    private String getCalPro() {
        IDataModel model = this.getModel();
        String taxType = model.getDataEntity().getString("taxtype");
        String decisionType = model.getDataEntity().getString("decisiontype");
        String calPro = "";
        if ("2".equals(decisionType)) {
            calPro = "taxamount";
            if ("2".equals(taxType)) {
                calPro = "amount";
            }
        }
        else {
            calPro = "taxprice";
            if ("2".equals(taxType)) {
                calPro = "price";
            }
        }
        return calPro;
    }

    /**
     * 导入成功后更新界面字段：
     * 1 根据基础资料带出相关字段
     * 2 定标结果不在有效范围内时清空订单比例
     *
     * @param rowIndex 根据rowIndex更新界面字段
     */
    public void updateRowValAfterImport(int rowIndex) {
        IDataModel model = this.getModel();
        DynamicObject entryRow = model.getEntryRowEntity(this.getEntryKey(), rowIndex);
        DynamicObject supplier = entryRow.getDynamicObject("supplier");
        if (Objects.nonNull(supplier)) {
            // Keeps the suppliername text in step with the imported supplier; with no supplier the
            // text already in the row stays.
            model.setValue("suppliername", supplier.getString("name"), rowIndex);
        }

        DynamicObject material = entryRow.getDynamicObject("material");
        if (Objects.nonNull(material)) {
            model.setValue("materialnane", material.getString("name"), rowIndex);
            DynamicObject group = material.getDynamicObject("group");
            // Category always follows the material's group, so a material without a group clears
            // the category.
            model.setValue("category", group, rowIndex);
            String matModel = entryRow.getString("materialmodel");
            // Model number and description are copied from the material only when the row left
            // them blank, so values typed in the file win.
            if (StringUtils.isBlank(matModel)) {
                model.setValue("materialmodel", material.getString("modelnum"), rowIndex);
            }
            String description = entryRow.getString("description");
            if (StringUtils.isBlank(description)) {
                model.setValue("description", material.getString("description"), rowIndex);
            }
        }

        String result = entryRow.getString("result");
        if (Objects.nonNull(result)) {
            Set<String> resultValueSet = getResultValueSet();
            // A result outside getResultValueSet clears orderratio, while a null result leaves it
            // alone. Example: result "1" keeps the ratio, result "3" clears it.
            if (!resultValueSet.contains(result)) {
                model.setValue("orderratio", null, rowIndex);
            }
        }
    }

    /**
     * Result codes "1", "2", "5", "6" and "7" are the ones for which an order ratio is kept;
     * updateRowValAfterImport and validateDataByHighLevlePro both use this set so they agree.
     */
    private Set<String> getResultValueSet() {
        Set<String> resultValueSet = new HashSet<>(4);
        resultValueSet.add("1");
        resultValueSet.add("2");
        resultValueSet.add("5");
        resultValueSet.add("6");
        resultValueSet.add("7");
        return resultValueSet;
    }

    /**
     * 校验值合法性
     *
     * @param highLevelProValMap 高级属性键值对
     * @param setVal             设置值
     * @param pro                实体属性标识
     * @return boolean
     */
    @Override
    protected boolean validateDataByHighLevlePro(Map<String, Object> highLevelProValMap, final Object setVal, String pro) {
        // Returns true before the base check in two cases: ispresent is a Boolean true and the
        // cell is price, taxitem, taxprice or currency; or result has a value outside
        // getResultValueSet. Anything else, including a false or non-Boolean ispresent, falls
        // through to the base method. Example: result "3" returns true for every column, while
        // ispresent true with pro "qty" still reaches the base check.
        for (Map.Entry<String, Object> highLevelProValMapEntry : highLevelProValMap.entrySet()) {
            String highLevelPro = highLevelProValMapEntry.getKey();
            Object highProVal = highLevelProValMapEntry.getValue();
            if ("ispresent".equals(highLevelPro)) {
                if (null == highProVal) {
                    continue;
                }
                if (highProVal instanceof Boolean && (boolean) highProVal) {
                    switch (pro) {
                        case "price":
                        case "taxitem":
                        case "taxprice":
                        case "currency":
                            return true;
                        default:
                            break;
                    }
                }
            }
            if ("result".equals(highLevelPro) && null != highProVal) {
                String result = highProVal.toString();
                Set<String> resultValueSet = getResultValueSet();
                if (!resultValueSet.contains(result)) {
                    return true;
                }
            }
        }
        return super.validateDataByHighLevlePro(highLevelProValMap, setVal, pro);
    }

    @Override
    protected void addComment(Map<String, String> commentMap) {
        super.addComment(commentMap);
        // The taxitem hint matches getTaxItem, which looks a tax rate up by the number written, so
        // "13" finds the record whose taxrate is 13.
        commentMap.put("taxitem", ResManager.loadKDString("请输入税率值，示例： 税率13%，填写13。",
            "SrcPurListImportEdit_1", "scm-src-formplugin", new Object[0]));
        commentMap.put("currency", ResManager.loadKDString("请输入币种编码，示例：CNY/USD/HKD。",
            "SrcPurListImportEdit_2", "scm-src-formplugin", new Object[0]));
    }

    @Override
    protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
        super.addCellRangeList(cellRangeListMap);
        // The six result names offered for the result column are display names; getVal maps a name
        // back to its code with fromName.
        List<String> resultList = new ArrayList<>();
        resultList.add(SrcPurListResultEnum.WIN.getName());
        resultList.add(SrcPurListResultEnum.BACKUP.getName());
        resultList.add(SrcPurListResultEnum.CULTIVATE.getName());
        resultList.add(SrcPurListResultEnum.FAIL.getName());
        resultList.add(SrcPurListResultEnum.NOTRECOMMEND.getName());
        resultList.add(SrcPurListResultEnum.QUALIFIED.getName());
        cellRangeListMap.put("result", resultList);
    }

    @Override
    protected void setColumn(ExcelDataEntity excelData) {
        IFormView parentView = getView().getParentView();
        if (null == parentView) {
            return;
        }
        String entityKey = getView().getEntityId();
        String parenteEntityKey = parentView.getEntityId();
        DynamicObject parentObj = parentView.getModel().getDataEntity(true);
        // Columns come from the parent's component config entries flagged isexport; when there are
        // none the base class fills the columns and that list is copied so it can be extended
        // below.
        List<String> isExportProList = PdsCompConfigUtil.getPros(parentObj, entityKey, this.getEntryKey(),
            "isexport", true);
        if (isExportProList.size() == 0) {
            super.setColumn(excelData);
            isExportProList = new ArrayList<>(excelData.getColumnKeyList());
        }
        // purlist is always exported because it is the key an edited sheet is matched back with;
        // compare and decision parents also export srcentryid, the unique column addUniqueColumn
        // uses for them outside quick purchase.
        isExportProList.add("purlist");
        if ("src_compare".equals(parenteEntityKey) || "src_decision".equals(parenteEntityKey)) {
            isExportProList.add("srcentryid");
        }
        // project and isnew are added before the clean-up, so they stay only if they are entity
        // properties, and any duplicate keys from the config are collapsed there.
        addSpecialPro(isExportProList);
        excelData.setColumnKeyList(isExportProList);
        this.removeUnValidColumnKey(excelData);
        List<ImportBaseDataName> virtualCols = this.getVirtualCol(
            excelData.getColumnKeyList());
        if (virtualCols == null || virtualCols.size() == 0) {
            return;
        }
        // Name columns are computed from the cleaned list and placed last, so they sit right after
        // their basedata columns in the final order.
        this.setVirtualColAfterBaseData(virtualCols, excelData);
    }

    private void setVirtualColAfterBaseData(List<ImportBaseDataName> virtualCols, ExcelDataEntity excelData) {
        // Works on a copy and writes it back once; each lookup uses the list as it grows, so
        // earlier insertions shift later positions correctly. Example: [supplier, qty] with a
        // supplier_name column becomes [supplier, supplier_name, qty].
        List<String> columnKeyList = new ArrayList<>(
            excelData.getColumnKeyList());
        if (columnKeyList.size() == 0) {
            return;
        }
        for (ImportBaseDataName virtualCol : virtualCols) {
            int index = columnKeyList.indexOf(virtualCol.getBaseDataLogo());
            if (index == -1) {
                continue;
            }
            // A name column that is already present is not added a second time.
            if (columnKeyList.contains(virtualCol.getLogoName())) {
                continue;
            }
            columnKeyList.add(index + 1, virtualCol.getLogoName());
        }
        excelData.setColumnKeyList(columnKeyList);
    }

    private void addSpecialPro(List<String> visiableProList) {
        // Both keys go to index 0, so in add mode the list starts isnew, project; isnew has to
        // lead because isImportRowAddNew reads cell 0 of each data row.
        visiableProList.add(0, "project");
        if (isAdd()) {
            visiableProList.add(0, "isnew");
        }
    }

    /**
     * 删除那些在excel上不是实体属性的key
     *
     * @param excelData excel
     */
    protected void removeUnValidColumnKey(ExcelDataEntity excelData) {
        IDataModel model = this.getModel();
        List<String> needRemoveColumn = new ArrayList<>();
        for (int i = 0; i < excelData.getColumnKeyList().size(); i++) {
            String column = excelData.getColumnKeyList().get(i);
            // purlistseq is kept although it is not an entity property: getRowVal fills it from
            // the purchase-item record and getVal ignores it on import.
            if ("purlistseq".equals(column)) {
                continue;
            }
            // Any key the entity type does not know, such as the "_name" columns, is removed here.
            DynamicProperty pro = (DynamicProperty) model.getDataEntityType().findProperty(column);
            if (null == pro) {
                needRemoveColumn.add(column);
            }
        }
        // 附件列不导出
        needRemoveColumn.add("purlistentry_fj");
        needRemoveColumn.add("purlistentry_supfj");
        if (needRemoveColumn.size() == 0) {
            return;
        }
        List<String> newColumnKeyList = new ArrayList<>(excelData.getColumnKeyList());
        newColumnKeyList.removeAll(needRemoveColumn);
        // distinct keeps the first occurrence of each key, so duplicates are dropped without
        // reordering the rest.
        newColumnKeyList = newColumnKeyList
            .stream()
            .distinct()
            .collect(Collectors.toList());
        excelData.setColumnKeyList(newColumnKeyList);
    }

    /**
     * 获取需要补充名称列的基础资料字段
     *
     * @param columnKeyList 导出的字段
     * @return {@code List<ImportBaseDataName>}
     */
    protected List<ImportBaseDataName> getVirtualCol(List<String> columnKeyList) {
        // Null or empty input gives null; otherwise the list may be empty. Only BasedataProp
        // columns not named by unVirtual get a name column, and the "_name" keys themselves are
        // not properties, so passing the full column list is harmless.
        if (columnKeyList == null || columnKeyList.size() == 0) {
            return null;
        }
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        List<String> unVirtualCols = unVirtual();
        List<ImportBaseDataName> virtualList = new ArrayList<>();
        for (String column : columnKeyList) {
            IDataEntityProperty pro = dataEntityType.findProperty(column);
            if (unVirtualCols.contains(column)) {
                continue;
            }
            if (pro instanceof BasedataProp) {
                ImportBaseDataName virtualCol = setVirtualCol(column, pro);
                virtualList.add(virtualCol);
            }
        }
        return virtualList;
    }

    /**
     * 设置单个需要具体特殊化处理的字段表头
     *
     * @param column 实体字段key
     * @param pro    属性
     * @return {@link ImportBaseDataName}
     */
    protected ImportBaseDataName setVirtualCol(String column, IDataEntityProperty pro) {
        // The name column's key is column + "_name", its header is the localized pattern filled
        // with the property's display name, and getVirtualVal reads it from "name", or from
        // "name1" for lgort.
        ImportBaseDataName importBaseDataName = new ImportBaseDataName();
        importBaseDataName.setBaseDataLogo(column);
        importBaseDataName
            .setChName(String.format(ResManager.loadKDString("%1$s名称",
                "SrcPurListImportEdit_13", "scm-src-formplugin", new Object[0]), pro.getDisplayName()));
        importBaseDataName.setLogoName(column + "_name");

        // 一般基础资料的名称字段是name，lgort则是name1
        switch (column) {
            case "lgort":
                importBaseDataName.setBaseDataQueryName("name1");
                break;
            default:
                importBaseDataName.setBaseDataQueryName("name");
                break;
        }
        return importBaseDataName;
    }

    protected void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) throws IOException {
        // Required fields are looked up by "entryKey.column", the key format getMustInputProMap
        // stores.
        Map<String, String> mustInputProMap = getMustInputProMap();
        List<String> columnTitleList = new ArrayList<>();
        // rowCount counts headers actually written, not loop passes, so the indexes in
        // mustInputIndexList stay aligned with columnTitleList when a key gets no header.
        Integer rowCount = 0;
        List<Integer> mustInputIndexList = new ArrayList<>();
        List<ImportBaseDataName> virtualCols = getVirtualCol(excelDataEntity.getColumnKeyList());
        for (int i = 0; i < excelDataEntity.getColumnKeyList().size(); i++) {
            String column = excelDataEntity.getColumnKeyList().get(i);
            DynamicProperty pro = (DynamicProperty) model.getDataEntityType().findProperty(column);
            StringBuilder headTitileSb = new StringBuilder();
            if (null != pro) {
                String configKey = getEntryKey() + "." + column;
                if (null != mustInputProMap.get(configKey)) {
                    // Required columns get a leading '*'; purlist gets a do-not-edit prefix
                    // instead and is coloured like a required column.
                    headTitileSb.append('*');
                    mustInputIndexList.add(rowCount);
                }
                else if ("purlist".equals(column)) {
                    headTitileSb.append(ResManager.loadKDString("*(勿改勿删)",
                        "SrcPurListImportEdit_4",
                        "scm-src-formplugin", new Object[0]));
                    mustInputIndexList.add(rowCount);
                }
                headTitileSb.append(pro.getDisplayName());
                if (excelDataEntity.isAddColumnKeyToHeader()) {
                    // With isAddColumnKeyToHeader the key follows the title as ${key}, e.g. a qty
                    // column titled Qty becomes Qty${qty}.
                    headTitileSb.append("${").append(column).append('}');
                }
                columnTitleList.add(headTitileSb.toString());
                rowCount++;
            } else if (column.equals("purlistseq")) {
                headTitileSb.append(ResManager.loadKDString("行号",
                    "SrcPurListImportEdit_5", "scm-src-formplugin", new Object[0]));
                if (excelDataEntity.isAddColumnKeyToHeader()) {
                    headTitileSb.append("${").append(column).append('}');
                }
                columnTitleList.add(headTitileSb.toString());
                rowCount++;
            } else {
                // A key that is neither a property, purlistseq nor a name column gets no header.
                boolean flag = virtualCols.stream().anyMatch(e -> e.getLogoName().equals(column));
                if (flag) {
                    List<ImportBaseDataName> importBaseDataName = virtualCols.stream()
                            .filter(e -> e.getLogoName().equals(column))
                            .collect(Collectors.toList());
                    headTitileSb.append(importBaseDataName.get(0).getChName());
                    if (excelDataEntity.isAddColumnKeyToHeader()) {
                        headTitileSb.append("${").append(column).append('}');
                    }
                    columnTitleList.add(headTitileSb.toString());
                    rowCount++;
                }
            }
        }
        excelDataEntity.setExcelHeader(columnTitleList);
        setColumnTitleColor(excelDataEntity, mustInputIndexList);
    }


    /**
     * One sheet row is written per entry row, in entry order, starting at i + 1, below the header.
     */
    protected void setEexclBody(ExcelDataEntity excelDataEntity) throws IOException {
        List<String> columnKeyList = excelDataEntity.getColumnKeyList();
        List<DynamicObject> groupDataList = getEntryGroupData();
        for (int i = 0; i < groupDataList.size(); i++) {
            List<Object> rowData = this.getRowDataByIndex(columnKeyList, groupDataList.get(i), i);
            excelDataEntity.createRow(0, i + 1);
            this.setRowValue(excelDataEntity, 0, i + 1, rowData);
        }
    }

    /**
     * Copies the entry collection into a plain list; getRowDataByIndex only reloads a row by index
     * when an element is null.
     */
    public List<DynamicObject> getEntryGroupData() {
        DynamicObjectCollection cols = this.getModel().getEntryEntity(this.getEntryKey());
        return cols.stream().collect(Collectors.toList());
    }

    /**
     * 是否允许导入新增行
     */
    @Override
    protected boolean isAddNew() {
        // Compare, decision and negotiate parents never accept new rows; elsewhere users whose
        // type contains "3" follow isAdd and every other user follows the base rule.
        IFormView parentView = getView().getParentView();
        if (null != parentView) {
            String entityKey = parentView.getEntityId();
            if ("src_compare".equals(entityKey) || "src_decision".equals(entityKey) || "src_negotiatebill".equals(
                entityKey)) {
                return false;
            }
        }
        // 供应商用户按是否允许新增判断
        String userType = RequestContext.get().getUserType();
        if (userType != null && userType.contains("3")) {
            return isAdd();
        }
        return super.isAddNew();
    }

    private List<Object> getRowDataByIndex(List<String> columnKeyList, DynamicObject col, int i) {
        // Values are produced in the same order as columnKeyList, so each value lands under the
        // header at the same position.
        List<Object> rowData = new ArrayList<>(10);
        if (null == col) {
            col = this.getModel().getEntryRowEntity(this.getEntryKey(), i);
        }
        // The name-column list is rebuilt for every row exported.
        List<ImportBaseDataName> virtualCols = getVirtualCol(columnKeyList);
        for (String column : columnKeyList) {
            Object val = "";
            boolean flag = virtualCols.stream().anyMatch(e -> e.getLogoName().equals(column));
            if (flag) {
                List<ImportBaseDataName> importBaseDataName = virtualCols.stream()
                        .filter(e -> e.getLogoName().equals(column))
                        .collect(Collectors.toList());
                val = this.getVirtualVal(col,importBaseDataName.get(0));
            } else {
                // 获取值
                val = getRowVal(col, column, i);
            }
            rowData.add(val);
        }
        return rowData;
    }

    /**
     * Gives an empty string when the basedata field is unset, or when its object has no field of
     * the query name, which surfaces as an ORMDesignException.
     */
    private String getVirtualVal(DynamicObject col, ImportBaseDataName importBaseDataName) {
        DynamicObject object = col.getDynamicObject(importBaseDataName.getBaseDataLogo());
        if (object == null) {
            return "";
        }
        try{
            String val = object.getString(importBaseDataName.getBaseDataQueryName());
            return val;
        } catch (ORMDesignException e) {
            return "";
        }
    }

    /**
     * @param col    数据行
     * @param column 字段
     * @param index  index
     * @return {@link Object}
     */
    @Override
    public Object getRowVal(DynamicObject col, String column, int index) {
        Object val = "";
        Object columnVal = null;
        // purlistseq is read from the linked purchase-item record; without one the cell is empty.
        if ("purlistseq".equals(column)) {
            DynamicObject purListObj = col.getDynamicObject("purlist");
            if (null == purListObj) {
                return "";
            }
            val = purListObj.get("purlistseq");
        }
        else if ("suppliername".equals(column)) {
            // The supplier's current name is preferred over the stored text, which is used only
            // when no supplier is set.
            DynamicObject supplier = col.getDynamicObject("supplier");
            if (supplier != null) {
                val = supplier.get("name");
            }
            else {
                val = col.get(column);
            }
        }
        else if ("project".equals(column)) {
            // Project is exported as its bidname, or empty when no project is set.
            DynamicObject project = col.getDynamicObject(column);
            if (project != null) {
                val = project.get("bidname");
            }
            else {
                val = "";
            }
        }
        else if ("sysresult".equals(column) || "result".equals(column)) {
            // Result codes are exported as their names, so the column matches the names offered by
            // addCellRangeList.
            val = SrcPurListResultEnum.getNameByValue(col.getString(column));
        }
        else {
            // A field that cannot be read is logged and exported as an empty cell.
            try {
                columnVal = col.get(column);
            }
            catch (Exception e) {
                BizLog.log(String.format(ResManager.loadKDString("获取值失败：%1$s。",
                    "SrcPurListImportEdit_14", "scm-src-formplugin", new Object[0]), e.getMessage()));
            }
            if (columnVal == null) {
                val = "";
            }
            else if (null != columnVal && columnVal instanceof DynamicObject) {
                if ("purlist".equals(column)) {
                    val = ((DynamicObject) columnVal).get("entryid");
                    // 导出时，将其作为字符串导出
                    val = "'" + val;
                }
                else if (column.equals("project")) {
                    val = ((DynamicObject) columnVal).get("billno");
                }
                else if (column.equals("package")) {
                    val = ((DynamicObject) columnVal).get("packagename");
                }
                else if (column.equals("taxitem")) {
                    // Tax items are exported as the bare rate, e.g. 13.00 becomes "13", the form
                    // the taxitem hint asks for on import.
                    val = ((DynamicObject) columnVal).getBigDecimal("taxrate");
                    val = ((BigDecimal) val).stripTrailingZeros().toPlainString();
                }
                else {
                    // Any other basedata is exported through the field returned by getBdPro.
                    val = ((DynamicObject) columnVal).get(getBdPro(column));
                }
            }
            else if (columnVal instanceof BigDecimal) {
                // 按字段精度导出
                if (((BigDecimal) columnVal).compareTo(BigDecimal.ZERO) == 0) {
                    // Zero is exported as an empty cell; other values are rounded HALF_UP to
                    // getScale, e.g. 1.23456789 at scale 6 becomes 1.234568.
                    val = "";
                }
                else {
                    val = ((BigDecimal) columnVal).setScale(getScale(col, column, index), RoundingMode.HALF_UP);
                }
            }
            else if (columnVal instanceof Boolean) {
                // Booleans become localized yes or no; the yes string is the same one
                // isImportRowAddNew compares the isnew cell against.
                if ((boolean) columnVal) {
                    val = ResManager.loadKDString("是",
                        "SrcPurListImportEdit_7", "scm-src-formplugin", new Object[0]);
                }
                else {
                    val = ResManager.loadKDString("否",
                        "SrcPurListImportEdit_8", "scm-src-formplugin", new Object[0]);
                }
            }
            else if (columnVal instanceof Date) {
                IDataEntityProperty pro = findPro(column);
                // Date-time properties use their own configured format; other dates fall back to
                // yyyy-MM-dd.
                if (pro instanceof DateTimeProp) {
                    val = ((DateTimeProp) pro).getDateFormat().format(columnVal);
                }
                else {
                    val = DateUtil.date2str((Date) columnVal, "yyyy-MM-dd");
                }
            }
            else if (columnVal instanceof DynamicObjectCollection) {
                // The two attachment collections export as empty cells, like any other collection.
                if ("purlistentry_fj".equals(column) || "purlistentry_supfj".equals(column)) {
                    // 附件不导出
                    val = "";
                }
            } else if ("result".equals(column)) {
                SrcPurListResultEnum result = SrcPurListResultEnum.fromVal(String.valueOf(columnVal));
                if (null != result) {
                    val = result.getName();
                }
            }
            else {
                val = columnVal;
            }
        }
        return val;
    }

    /**
     * 获取精度，数量按计量单位精度
     */
    @Override
    public int getScale(DynamicObject col, String column, int rowIndex) {
        // Defaults to 6 places; qty uses the precision of the unit on model row rowIndex, so with
        // unit precision 2 a quantity of 3.14159 becomes 3.14. Every other column takes the base
        // scale.
        int scale = 6;
        if ("qty".equals(column)) {
            IDataModel model = this.getModel();
            Object unit = model.getValue("unit", rowIndex);
            if (unit instanceof DynamicObject) {
                scale = ((DynamicObject) unit).getInt("precision");
            }
        }
        else {
            scale = super.getScale(col, column, rowIndex);
        }
        return scale;
    }

    @Override
    protected void addUniqueColumn(List<String> uniqueColumnList) {
        super.addUniqueColumn(uniqueColumnList);
        IFormView parentView = getView().getParentView();
        if (null == parentView) {
            return;
        }
        String entityKey = parentView.getEntityId();
        // The condition groups as (not compare and not decision) or quick purchase. Example: a
        // src_project parent uses purlist alone; a src_decision parent in quick purchase uses
        // purlist plus supplier; a src_decision parent outside quick purchase uses srcentryid.
        if (!"src_compare".equals(entityKey) && !"src_decision".equals(entityKey) || isQuickPurchase()) {
            uniqueColumnList.add("purlist");
            if ("src_compare".equals(entityKey) || "src_decision".equals(entityKey) || "src_directpur".equals(
                entityKey) || "src_negotiatebill".equals(entityKey)) {
                uniqueColumnList.add("supplier");
            }
        }
        else {
            uniqueColumnList.add("srcentryid");
        }
    }

    /**
     * 是不是为快速寻源流程
     */
    private boolean isQuickPurchase() {
        // Quick purchase here means the parent's sourceclass number equals the QUICK_PUR code; no
        // parent view or no source class gives false.
        boolean isQuickPurchase = false;
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return isQuickPurchase;
        }
        DynamicObject sourceObj = parentView.getModel().getDataEntity().getDynamicObject("sourceclass");
        if (null == sourceObj) {
            return isQuickPurchase;
        }
        if (Objects.equals(PdsFlowConfigEnum.QUICK_PUR.getCode(), sourceObj.getString("number"))) {
            isQuickPurchase = true;
        }
        return isQuickPurchase;
    }

    /**
     * 采购标的列按标的分录id分组，其余列交给父类处理
     *
     * @param col 数据行
     * @param pro 分组列
     * @return 分组值
     */
    @Override
    protected String getGroupVal(DynamicObject col, String pro) {
        // purlist groups by the record's entryid, the value getRowVal exports for that column; an
        // empty purlist falls back to the base grouping.
        if ("purlist".equals(pro)) {
            DynamicObject proVal = col.getDynamicObject(pro);
            if (null != proVal) {
                return String.valueOf(proVal.get("entryid"));
            }
        }
        return super.getGroupVal(col, pro);
    }

    @Override
    public boolean isRepeat(Set<String> importUniqueValSet, String uniqueColumnVal, int index) {
        // In add mode a row whose first cell is the localized yes is never treated as a duplicate,
        // so several new rows may carry the same purlist key.
        if (isAdd() && isImportRowAddNew(index)) {
            return false;
        }
        return super.isRepeat(importUniqueValSet, uniqueColumnVal, index);
    }

    @Override
    public Integer getUpdateRowIndex(Map<String, Integer> columnIndexMap, String uniqueColumnVal, int index) {
        // Rows marked new are given no existing row to update.
        if (isAdd() && isImportRowAddNew(index)) {
            return null;
        }
        return super.getUpdateRowIndex(columnIndexMap, uniqueColumnVal, index);
    }

    @Override
    public void groupEntryData(Map<String, DynamicObject> uniqueColumnColMap, Map<String, Integer> columnIndexMap) {
        // In add mode only rows with isnew false are indexed, while rowIndex counts every row so
        // it stays the real entry index. Example: rows [old, new, old] map their keys to 0 and 2;
        // a repeated key keeps the later row.
        if (isAdd()) {
            List<String> uniqueColumnList = getUniqueColumnList();
            int rowIndex = 0;
            DynamicObjectCollection cols = this.getModel().getEntryEntity(this.getEntryKey());
            for (DynamicObject col : cols) {
                boolean isNew = col.getBoolean("isnew");
                if (!isNew) {
                    String valStr = getGroupVal(col, uniqueColumnList);
                    uniqueColumnColMap.put(valStr, col);
                    columnIndexMap.put(valStr, rowIndex);
                }
                rowIndex++;
            }
        }
        else {
            super.groupEntryData(uniqueColumnColMap, columnIndexMap);
        }
    }

    @Override
    protected Object getVal(String column, int index, Object val, StringBuilder msg) {
        List<String> proList = this.getIsImportPros();
        boolean isAdd = this.isAdd();
        // When the config lists importable fields, any other column returns null; new rows may
        // also set materialnane, category, purlist, materialmodel and brand, added to a copy so
        // the cached list is untouched.
        if (proList != null) {
            // 新增行允许导入的附加字段
            if (isAdd && isImportRowAddNew(index)) {
                proList = new ArrayList<>(proList);
                proList.add("materialnane");
                proList.add("category");
                proList.add("purlist");
                proList.add("materialmodel");
                proList.add("brand");
            }
            if (!proList.contains(column)) {
                return null;
            }
        }
        if ("result".equals(column) || "sysresult".equals(column)) {
            // A result name is turned into its code; the code "-1" from fromName adds a message
            // naming the field and yields an empty value.
            SrcPurListResultEnum result = SrcPurListResultEnum.fromName(String.valueOf(val));
            if ("-1".equals(result.getValue())) {
                IDataEntityProperty pro = this.getModel().getDataEntityType().findProperty(column);
                msg.append(String.format(ResManager.loadKDString("属性“%1$s”值录入不正确。", "SrcPurListImportEdit_17",
                    "scm-src-formplugin", new Object[0]), pro.getDisplayName()))
                        .append('\n');
                return "";
            }
            return result.getValue();
        }
        else if ("isdiscarded".equals(column)) {
            IDataModel model = getModel();
            // isdiscarded is read from the entry's current row, not from index; when that row's
            // isdiscardbid is false the value is forced to 0.
            int rowIndex = model.getEntryCurrentRowIndex(getEntryKey());
            Object discardBid = model.getValue("isdiscardbid", rowIndex);
            if (!(boolean) discardBid) {
                return 0;
            }
        }
        else if ("supplier".equals(column)) {
            return dealSupplier(val, msg);
        }
        else if ("suppliertype".equals(column)) {
            return dealSupplierType(val, msg);
        }
        else if ("purlistseq".equals(column)) {
            // purlistseq is export-only, so its cell is ignored.
            return null;
        }
        else if ("purlist".equals(column)) {
            // The quote that export puts in front of the id is stripped, e.g. "'12345" becomes
            // 12345. An id not found among the existing non-new rows adds a message and returns 0.
            String purlistIdStr = String.valueOf(val).replaceAll("'", "");
            // 标的id不存在时提示
            Map<String, DynamicObject> purListIdColMap = getNotNewPurlistIdColMap();
            if (null == purListIdColMap.get(purlistIdStr)) {
                msg.append(
                    ResManager.loadKDString("{purlist}标的id不存在，请确认是复制已有的数据id。",
                        "SrcPurListImportEdit_15", "scm-src-formplugin", new Object[0]))
                    .append('\n');
                return 0;
            }
            return Long.valueOf(purlistIdStr);
        }
        else if ("project".equals(column)) {
            // The project cell is always replaced by 0.
            return 0;
        }
        else if ("materialnane".equals(column)) {
            // 新增行物料名称为空时置空，由必录校验提示
            if (isAdd && StringUtils.isBlank(val)) {
                val = null;
            }
        }
        else if ("orderratio".equals(column)) {
            // A blank ratio becomes 0; otherwise it is parsed as a whole number that must lie in 0
            // to 100, so 120 adds a range message and returns 0.
            if (StringUtils.isBlank(val)) {
                return 0;
            }
            BigDecimal onehundred = new BigDecimal("100");
            BigDecimal orderRatio = BigDecimal.valueOf(Long.parseLong(val.toString()));
            if ((orderRatio.compareTo(BigDecimal.ZERO) < 0) || (orderRatio.compareTo(onehundred) > 0)) {
                IDataEntityProperty pro = this.getModel().getDataEntityType().findProperty(column);
                msg.append(String.format(ResManager.loadKDString("属性“%1$s”的数据范围应为0至100。",
                    "SrcPurListImportEdit_16", "scm-src-formplugin", new Object[0]), pro.getDisplayName()))
                    .append('\n');
                return 0;
            }
        }
        Object proVal = super.getVal(column, index, val, msg);

        // The required-field message is added only when msg is still empty, so it does not pile
        // onto an earlier message.
        if (null == proVal) {
            StringBuilder configKeySb = new StringBuilder();
            configKeySb.append(getEntryKey()).append('.').append(column);
            Map<String, String> mustInputProMap = getMustInputProMap();
            if ((null != mustInputProMap.get(configKeySb.toString())) && (msg.length() == 0)) {
                IDataEntityProperty pro = this.getModel().getDataEntityType().findProperty(column);
                if (null != pro) {
                    msg.append(String.format(ResManager.loadKDString("属性“%1$s”必录，不能为空。",
                        "SrcPurListImportEdit_10", "scm-src-formplugin", new Object[0]), pro.getDisplayName()))
                            .append('\n');
                }
            }
        }
        return proVal;
    }

    /**
     * Looks the number up in bd_supplier, then src_supplier, then src_supplier_tmp, and the first
     * hit's id wins. With no hit a message is added and the raw value is returned; null passes
     * through with no message.
     */
    private Object dealSupplier(Object val, StringBuilder msg) {
        if (val != null) {
            QFilter qFilter = new QFilter("number", "=", val);
            DynamicObject bdSupplier = QueryServiceHelper.queryOne("bd_supplier", "id", new QFilter[]{qFilter});
            if (bdSupplier != null) {
                return bdSupplier.get("id");
            }
            qFilter = new QFilter("number", "=", val);
            DynamicObject srmSupplier = QueryServiceHelper.queryOne("src_supplier", "id", new QFilter[]{qFilter});
            if (srmSupplier != null) {
                return srmSupplier.get("id");
            }
            DynamicObject unregSupplier = QueryServiceHelper.queryOne("src_supplier_tmp", "id",
                new QFilter[]{qFilter});
            if (unregSupplier != null) {
                return unregSupplier.get("id");
            }
            msg.append(String.format(ResManager.loadKDString("属性“供应商”系统中没有值为'%1$s'的基础资料。",
                "SrcPurListImportEdit_11", "scm-src-formplugin", new Object[0]), val))
                    .append('\n');
        }
        return val;
    }

    /**
     * Maps a supplier-type name to its value; "-1" adds a message, and the mapped value is
     * returned either way.
     */
    private Object dealSupplierType(Object val, StringBuilder msg) {
        val = SrcSupplierTypeEnum.getValueByName(String.valueOf(val));
        if ("-1".equals(String.valueOf(val))) {
            msg.append(
                String.format(ResManager.loadKDString("属性“供应商类别”系统中没有值为'%1$s'的数据。",
                    "SrcPurListImportEdit_12", "scm-src-formplugin", new Object[0]), val))
                .append('\n');
        }
        return val;
    }

    @Override
    protected Object getBdVal(String column, String bdKey, Object val) {
        // Only taxitem is resolved by rate; every other basedata column uses the base lookup.
        if (column.equals("taxitem")) {
            return getTaxItem(val, bdKey);
        }
        else {
            return super.getBdVal(column, bdKey, val);
        }
    }

    /**
     * Parses the cell, e.g. "13" to 13, and returns the id of the first bdKey record whose taxrate
     * equals it; text that is not a number, or no matching record, gives 0L.
     */
    private Object getTaxItem(Object val, String bdKey) {
        Object taxItemId = 0L;
        try {
            val = new BigDecimal(String.valueOf(val));
        }
        catch (NumberFormatException e) {
            return taxItemId;
        }
        QFilter filter = new QFilter("taxrate", "=", val);
        DynamicObject obj = QueryServiceHelper.queryOne(bdKey, "id", new QFilter[]{filter});
        if (null != obj) {
            taxItemId = obj.get("id");
        }
        return taxItemId;
    }

    /**
     * Cache of importable field keys; it stays null until getIsImportPros has a parent view to
     * read the config from.
     */
    private List<String> isImportProsList = null;

    /**
     * Built once per plugin instance; without a parent view it returns null and caches nothing, so
     * a later call tries again.
     */
    private List<String> getIsImportPros() {
        if (null != isImportProsList) {
            return isImportProsList;
        }
        IFormView parentView = getView().getParentView();
        if (null == parentView) {
            return null;
        }
        String entityKey = getView().getEntityId();
        DynamicObject parentObj = parentView.getModel().getDataEntity(true);
        // 获取组件配置中可导入的字段
        isImportProsList = PdsCompConfigUtil.getPros(parentObj, entityKey, this.getEntryKey(), "isimport", true);

        // The price field that the tax type makes non-editable cannot be imported.
        String unEditablePricePro = getUnEditablePriceProByTaxType();
        isImportProsList.remove(unEditablePricePro);

        if (isAdd()) {
            // In add mode the isnew flag column is importable as well.
            isImportProsList.add("isnew");
        }
        return isImportProsList;
    }

    /**
     * Required fields keyed as "entryKey.field"; built once by getMustInputProMap.
     */
    private Map<String, String> mustInputProMap = null;

    @Override
    public Map<String, String> getMustInputProMap() {
        // Starts empty; a non-blank compconfigid replaces it with the config's required fields,
        // minus the tax-type price field. In add mode materialnane is then required, stored with
        // the same text as key and value.
        if (null == mustInputProMap) {
            mustInputProMap = new HashMap<String, String>(1);
            IDataModel model = getModel();
            Object compConfigId = model.getValue("compconfigid");
            if ((null != compConfigId) && (String.valueOf(compConfigId).trim().length() > 0)) {
                mustInputProMap = PdsCompConfigUtil.getMustInputValByCompConfig(compConfigId);
                // 读取组件配置的必录字段，忽略按税种不可编辑的单价字段
                StringBuilder proKey = new StringBuilder();
                proKey.append(getEntryKey());
                proKey.append('.');
                proKey.append(getUnEditablePriceProByTaxType());
                mustInputProMap.remove(proKey.toString());
            }
            if (isAdd()) {
                // 将物料名称放入必录中
                StringBuilder proKey = new StringBuilder();
                proKey.append(getEntryKey());
                proKey.append('.');
                proKey.append("materialnane");
                mustInputProMap.put(proKey.toString(), proKey.toString());
            }
        }
        return mustInputProMap;
    }

    /**
     * Tax type "2" makes taxprice the non-editable price, any other value makes price so; this is
     * the opposite of the price field getCalPro recalculates from.
     */
    private String getUnEditablePriceProByTaxType() {
        String taxType = getModel().getDataEntity().getString("taxtype");
        StringBuilder proKey = new StringBuilder();
        if ("2".equals(taxType)) {
            proKey.append("taxprice");
        }
        else {
            proKey.append("price");
        }
        return proKey.toString();
    }

    @Override
    protected void afterImportOneRow(TableValueSetter ts, int rowIndex, boolean isUpdate) {
        super.afterImportOneRow(ts, rowIndex, isUpdate);
        if (isUpdate) {
            // 未废标时清除废弃标记；已废弃的行清空价格和税率
            IDataModel model = this.getModel();
            // For updated rows an isdiscardbid of false resets isdiscarded to 0; a row already
            // marked discarded has its price zeroed and its tax item cleared.
            Object discardBid = model.getValue("isdiscardbid", rowIndex);
            if (!(boolean) discardBid) {
                model.setValue("isdiscarded", 0, rowIndex);
            }
            else {
                Object rowVal = model.getValue("isdiscarded", rowIndex);
                if ((boolean) rowVal) {
                    model.setValue("price", 0, rowIndex);
                    model.setValue("taxitem", null, rowIndex);
                }
            }
        }
        else {
            // New rows in add mode copy the remaining fields from the existing row whose purlist
            // id getVal stored in ts.
            if (isAdd()) {
                // 新增行从原采购标的行复制信息
                Map<String, DynamicObject> purListIdColMap = getNotNewPurlistIdColMap();
                Object purlistId = ts.get("purlist", rowIndex);
                DynamicObject col = purListIdColMap.get(String.valueOf(purlistId));
                copyColVal(col, ts, rowIndex);
            }
        }
        // 数量按计量单位精度处理
        Object unitPk = ts.get("unit", rowIndex);
        Object qty = ts.get("qty", rowIndex);
        if (Objects.nonNull(unitPk) && Objects.nonNull(qty)) {
            ts.set("qty", setQtyScaleByUnit(unitPk, (BigDecimal) qty), rowIndex);
        }
    }

    private BigDecimal setQtyScaleByUnit(Object unitPk, BigDecimal qty) {
        // The unit is loaded from bd_measureunits by its key; if none is found the quantity is
        // returned unchanged.
        DynamicObject unitObj = BusinessDataServiceHelper.loadSingle(unitPk, "bd_measureunits");
        if (Objects.isNull(unitObj)) {
            return qty;
        }
        return PdsCalculateUtils.setScaleByUnit(unitObj, qty);
    }

    /**
     * 不补充名称列的基础资料字段
     *
     * @return {@code List<String>}
     */
    protected List<String> unVirtual() {
        // Basedata columns that get no extra name column; getRowVal already turns each of them
        // into text of its own.
        List<String> unVirtualCols = new ArrayList<>();
        unVirtualCols.add("project");
        unVirtualCols.add("purlist");
        unVirtualCols.add("material");
        // 税率
        unVirtualCols.add("taxitem");
        // 币种
        unVirtualCols.add("currency");
        return unVirtualCols;
    }

    public boolean isAdd() {
        // Users whose type contains "3" read the isadd flag anywhere; other users read it only
        // inside tnd_quotebill or tnd_tenderbill parents. The request context is read afresh on
        // every call.
        String userType = RequestContext.get().getUserType();
        if (userType != null && userType.contains("3")) {
            boolean isAdd = this.getModel().getDataEntity().getBoolean("isadd");
            if (isAdd) {
                return true;
            }
        } else {
            IFormView parentView = getView().getParentView();
            if (null != parentView) {
                String entityKey = parentView.getEntityId();
                if ("tnd_quotebill".equals(entityKey) || "tnd_tenderbill".equals(entityKey)) {
                    boolean isAdd = this.getModel().getDataEntity().getBoolean("isadd");
                    if (isAdd) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isImportRowAddNew(final int index) {
        // Reads cell 0 of the parsed file row at index from the inherited dataRows; it is new only
        // when that cell equals the localized yes, and a missing row counts as not new.
        Map<Integer, String> rowMap = (Map<Integer, String>) dataRows.get(index);
        if (null != rowMap) {
            String val = ((Map<Integer, String>) dataRows.get(index)).get(0);
            if (ResManager.loadKDString("是", "SrcPurListImportEdit_7", "scm-src-formplugin", new Object[0])
                .equals(val)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Existing non-new rows keyed by the string form of their purlist key; filled on demand and
     * cleared by afterImport.
     */
    public Map<String, DynamicObject> notNewPurListIdColMap = new HashMap<>(8);

    public Map<String, DynamicObject> getNotNewPurlistIdColMap() {
        // A filled map is reused; an empty one is rebuilt on each call, so an entry with no old
        // rows is scanned every time.
        if (notNewPurListIdColMap.size() > 0) {
            return notNewPurListIdColMap;
        }
        DynamicObjectCollection cols = this.getModel().getEntryEntity(this.getEntryKey());
        for (DynamicObject col : cols) {
            boolean isNew = col.getBoolean("isnew");
            // 跳过新增行
            if (!isNew) {
                DynamicObject purlist = col.getDynamicObject("purlist");
                notNewPurListIdColMap.put(String.valueOf(purlist.getPkValue()), col);
            }
        }
        return notNewPurListIdColMap;
    }

    public void copyColVal(DynamicObject col, TableValueSetter ts, int rowIndex) {
        if (null != col) {
            // Nothing is copied when there is no source row or no grid control.
            EntryGrid entryGrid = this.getView().getControl(this.getEntryKey());
            if (null == entryGrid) {
                return;
            }
            // Copies only grid fields the file does not supply: identity, material-derived and
            // importable fields are removed so imported values are kept.
            List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
            properties.remove("isnew");
            properties.remove("material");
            properties.removeAll(isImportProsList);
            properties.remove("materialmodel");
            properties.remove("brand");
            properties.remove("materialnane");
            properties.remove("category");
            for (String pro : properties) {
                if (Objects.equals("purlistseq", pro)) {
                    continue;
                }
                if (Objects.equals("suppliername", pro)) {
                    continue;
                }
                IDataEntityProperty proPerty = findPro(pro);
                if (null == proPerty) {
                    continue;
                }
                Object obj = col.get(pro);
                // Basedata is set by primary key, except packagename, set by its name, and
                // compkey, set by its number.
                if (obj instanceof DynamicObject) {
                    if ("packagename".equals(pro)) {
                        ts.set(pro, ((DynamicObject) obj).getString("packagename"), rowIndex);
                    }
                    else if ("compkey".equals(pro)) {
                        ts.set(pro, ((DynamicObject) obj).getString("number"), rowIndex);
                    }
                    else {
                        ts.set(pro, ((DynamicObject) obj).getPkValue(), rowIndex);
                    }
                }
                else if (obj instanceof DynamicObjectCollection) {
                    // Collections are cloned as attachments from the source row.
                    ts.set(pro, PdsCommonUtils.cloneAttachment(col, pro), rowIndex);
                }
                else {
                    // Any other value is copied as is; a value the setter rejects is logged and
                    // the loop goes on with the next field.
                    try {
                        ts.set(pro, col.get(pro), rowIndex);
                    }
                    catch (Exception exception) {
                        BizLog.log(exception.getMessage());
                    }
                }
            }
        }
    }

}
