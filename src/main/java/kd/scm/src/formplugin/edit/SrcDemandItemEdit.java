/*
 * Edit-form plugin for a demand intention bill with three entries: material rows ("entryentity"),
 * purchase-scene rows ("entry") and supplier rows ("entrysupplier"). Scene rows point at material
 * rows through the multi-basedata field "decisionitem" when "sceneitem" is on, or through
 * "category" otherwise. Property-change, F7, row-delete and save handlers keep the two in step:
 * scene categories and amounts follow the chosen items, deleted material rows are pruned from
 * scenes, and referenced material cells are locked. Deleted material row ids are kept in the page
 * cache under BASE_DATA_ID, so item F7 filters exclude them until a refresh operation clears that
 * key.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsHyperLinkUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.src.common.srcbotp.SrcBotpUtils;
import kd.scm.src.common.util.SrcDemandUtils;
import kd.scm.src.common.util.SrcProjectUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 需求意向单——编辑界面插件
 */
public class SrcDemandItemEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, AfterF7SelectListener, HyperLinkClickListener {

    /**
     * Field key of the multi-basedata field on scene rows that holds the chosen material rows.
     */
    private static final String ENTRY_DECISION = "decisionitem";
    /**
     * Page-cache key for the primary keys of material rows deleted in this session;
     * getDeleteItemIdSet fills it and setDecisionItemFilter reads it.
     */
    private static final String BASE_DATA_ID = "BASE_DATA_ID";
    /**
     * After a refresh the deleted-row ids cached under BASE_DATA_ID are dropped, because the
     * reloaded data no longer matches them.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        switch (opKey) {
            case "refresh":
                this.getPageCache().remove(BASE_DATA_ID);
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();

        // On save or submit the bill is saved once first, so its material rows carry persisted ids
        // before setSceneDefaultValue copies those ids into the scene's decisionitem field; the
        // bill is saved a second time to store the rebuilt scene.
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            this.setSumAmount();
            SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity(true)});
            // The scene fields are written between beginInit and endInit so these setValue calls
            // do not run the propertyChanged handlers, such as the decisionitem branch, a second
            // time.
            this.getModel().beginInit();
            this.setSceneDefaultValue();
            this.setScenePurlistTpl();
            this.getModel().endInit();
            // sourcetype2 was set inside the init block, so it is pushed to the view explicitly.
            this.getView().updateView("sourcetype2");
            SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity(true)});
            OperateOption option = ((AbstractOperate) args.getSource()).getOption();
            // Records on the operation's option that scene defaults were already applied in this
            // plugin.
            option.setVariableValue("srcdemand_hassetdefaultval", "1");
        }

    }

    /**
     * 设置需求意向总金额
     */
    public void setSumAmount() {
        // The header total can only go up here: the row sum is written only when it exceeds the
        // current header value. Example: taxtype "1", scene rows with scenetaxamount 100 and 50,
        // header sumtaxamount 120 → set to 150; with a header of 200 it stays 200.
        DynamicObject obj = this.getModel().getDataEntity(true);
        String taxType = obj.getString("taxtype");
        DynamicObjectCollection cols = obj.getDynamicObjectCollection("entry");
        String amountPro = "";
        // Without scene rows the material rows are summed instead, using their own
        // taxamount/amount fields.
        if (cols.size() == 0) {
            cols = obj.getDynamicObjectCollection("entryentity");
            if (Objects.equals(taxType, "1")) {
                amountPro = "taxamount";
            } else if (Objects.equals(taxType, "2")) {
                amountPro = "amount";
            }
        } else {
            if (Objects.equals(taxType, "1")) {
                amountPro = "scenetaxamount";
            } else {
                // With scene rows present and a tax type other than "1" or "2", nothing is summed
                // or changed.
                if (!Objects.equals(taxType, "2")) {
                    return;
                }

                amountPro = "sceneamount";
            }
        }

        BigDecimal totalAmount = BigDecimal.ZERO;

        for (DynamicObject col : cols) {
            totalAmount = totalAmount.add(col.getBigDecimal(amountPro));
        }

        BigDecimal amount;
        if (Objects.equals(taxType, "1")) {
            amount = obj.getBigDecimal("sumtaxamount");
            if (amount.compareTo(totalAmount) < 0) {
                obj.set("sumtaxamount", totalAmount);
                this.getView().updateView("sumtaxamount");
            }
        } else if (Objects.equals(taxType, "2")) {
            amount = obj.getBigDecimal("sumamount");
            if (amount.compareTo(totalAmount) < 0) {
                obj.set("sumamount", totalAmount);
                this.getView().updateView("sumamount");
            }
        }

    }

    /**
     * 设置 【采购场景】默认值
     */
    public void setSceneDefaultValue() {
        // A multi-scene bill keeps the scene rows the user entered. Otherwise the scene entry is
        // rebuilt as exactly one row derived from the header.
        if (this.getModel().getDataEntity().getBoolean("ismultiscene")) {
            return;
        }
        this.getModel().setValue("sourcetype2", this.getModel().getDataEntity().getDynamicObject("srctype2.sourcetype"));
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entry");
        //先清空采购场景分录
        rows.removeAll(rows);
        // The single scene takes its name from the title, its sourcing type and flow from
        // srctype2, and its amounts from the header totals. It also gets every material row id as
        // its items and every material category as its categories.
        DynamicObject row = rows.addNew();
        DynamicObject obj = this.getModel().getDataEntity();
        row.set("scenename_des1", obj.get("title"));  // 用标题为采购场景名称赋值
        row.set("purtype", obj.getDynamicObject("srctype2.sourcetype"));  // 寻源类型取寻源流程的寻源类型
        row.set("srcflowconfig", obj.getDynamicObject("srctype2"));
        setSceneSuppliers(row);
        row.set("scenestatus", "A");
        row.set("scenetaxamount", obj.get("sumtaxamount"));
        row.set("sceneamount", obj.get("sumamount"));
        MultiBasedataUtils.setMultiBasedataForEntryRow(row, this.getPurlistId(), "decisionitem");
        MultiBasedataUtils.setMultiBasedataForEntryRow(row, this.getCategoryId(), "category");


    }

    /***
     * 设置【供应商范围】
     * @param row 行对象
     */
    private void setSceneSuppliers(DynamicObject row) {
        // Suppliers come from the supplier entry rows whose supplier id is positive. If there are
        // none, they come from the header's supplierscope. The scene's suppliers field is left
        // untouched when both are empty.
        Set<Long> supplierIds = null;
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entrysupplier");
        if (rows.size() > 0) {
            supplierIds = (Set) rows.stream().filter((e) -> {
                return e.getLong("supplier.id") > 0L;
            }).map((e) -> {
                return e.getLong("supplier.id");
            }).collect(Collectors.toSet());
        }
        if (null == supplierIds || supplierIds.size() == 0) {
            supplierIds = MultiBasedataUtils.getBasedataIdSet(this.getModel().getDataEntity(), "supplierscope");
        }
        if (null != supplierIds && supplierIds.size() > 0) {
            MultiBasedataUtils.setMultiBasedataForEntryRow(row, supplierIds, "suppliers");
        }
    }

    /**
     * Returns the primary keys of the material rows, which the scene's decisionitem field stores
     * as its basedata ids.
     */
    private Set<Long> getPurlistId() {
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        return (Set) rows.stream().map((e) -> {
            return e.getLong("id");
        }).collect(Collectors.toSet());
    }

    /**
     * Returns the distinct category ids of all material rows.
     */
    private Set<Long> getCategoryId() {
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        return (Set) rows.stream().map((e) -> {
            return e.getLong("category2.id");
        }).collect(Collectors.toSet());
    }

    /**
     * Only in item mode (sceneitem on). Each scene row gets the default price-list template for
     * its purtype. The counter i supplies the row index that setValue needs.
     */
    public void setScenePurlistTpl() {
        if (!this.getModel().getDataEntity().getBoolean("sceneitem")) {
            return;
        }
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entry");
        int i = 0;

        for (DynamicObject row : rows) {
            long defaultPurlistTplId = SrcBotpUtils.getDefaultPurlistTplId(row.getDynamicObject("purtype"));
            this.getModel().setValue("purlisttpl", new Object[]{defaultPurlistTplId}, i);
            ++i;
        }

    }

    /**
     * Items are mandatory on scene rows exactly when sceneitem is on. The dirty flag is reset
     * last, so defaults set while loading do not count as user changes.
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean sceneItem = this.getModel().getDataEntity().getBoolean("sceneitem");
        BasedataEdit itemEdit = (BasedataEdit) this.getControl("decisionitem");
        if (Objects.nonNull(itemEdit)) {
            itemEdit.setMustInput(sceneItem);
        }
        SrcProjectUtil.setBizTypeDefaultValue(this.getModel());
        this.setMaterialEnable();
        setSourceFlowMustInput();
        this.getModel().setDataChanged(false);
    }

    @SuppressWarnings("all")
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        String entryKey = e.getEntryProp().getName();
        if (!"entryentity".equals(entryKey)) {
            return;
        }
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        // Only material-entry deletions are handled. In item mode the deleted rows' ids are
        // removed from every scene's items; otherwise the deleted rows' categories are removed
        // from every scene's categories.
        if (rows.size() == 0) {
            return;
        }
        DynamicObjectCollection entries = this.getModel().getEntryEntity("entry");
        if (this.getModel().getDataEntity().getBoolean("sceneitem")) {
            this.setMultiBaseDataItem(entries, getDeleteItemIdSet(rows, e.getRowIndexs()));
        } else {
            this.setMultiBaseDataCategory(entries, SrcDemandUtils.getDeleteCategoryIdSet(rows, e.getRowIndexs()));
        }

    }

    /***
     * 计算总金额
     * @param rows 分录行
     * @param model 数据模型
     * @param rowIndexs 行索引
     */
    private void calcTotalAmount(DynamicObjectCollection rows, IDataModel model, int[] rowIndexs) {
        // Sums taxamount and amount over the rows whose positions are not listed in rowIndexs and
        // writes both header totals. Example: taxamounts 10, 20, 30 with rowIndexs {1} →
        // sumtaxamount 40. An empty array counts every row.
        int i = 0;
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        BigDecimal sumAmount = BigDecimal.ZERO;

        for (DynamicObject row : rows) {
            boolean isDelete = false;
            for (int rowIndex : rowIndexs) {
                if (i == rowIndex) {
                    isDelete = true;
                    break;
                }
            }
            if (!isDelete) {
                sumTaxAmount = sumTaxAmount.add(row.getBigDecimal("taxamount"));
                sumAmount = sumAmount.add(row.getBigDecimal("amount"));
            }
            ++i;
        }
        model.setValue("sumtaxamount", sumTaxAmount);
        model.setValue("sumamount", sumAmount);
    }

    /***
     * 获取删除行的物料Id
     * @param rows 大物料分录行
     * @param indexes 分录行索引
     * @return 物料ID的集合
     */
    private Set<Object> getDeleteItemIdSet(DynamicObjectCollection rows, int[] indexes) {
        // Each deleted row's primary key is written to the page cache under BASE_DATA_ID. The
        // returned set is then read back from that cache, so it holds whatever the cache keeps
        // under the key, not only the ids passed in now.
        Set<Object> itemSet = new HashSet<>();
        for (int index : indexes) {
            PdsCommonUtils.setPageCache(this.getPageCache(), BASE_DATA_ID, String.valueOf(rows.get(index).getPkValue()));
        }
        itemSet.addAll(PdsCommonUtils.getPageCache(this.getPageCache(), BASE_DATA_ID));
        return itemSet;
    }

    /***
     * 设置采购场景的多品类字段
     * @param entries 采购场景分录
     * @param itemSet 要删除的品类ID集合
     */
    private void setMultiBaseDataCategory(DynamicObjectCollection entries, Set<Object> itemSet) {
        // For each scene row, rebuilds the category collection keeping only entries whose basedata
        // key is not in itemSet, then writes it back by row index and refreshes that cell.
        int i = 0;
        for (DynamicObject entry : entries) {
            DynamicObjectCollection categories = entry.getDynamicObjectCollection("category");
            DynamicObjectCollection cols = new DynamicObjectCollection(categories.getDynamicObjectType(), categories);
            for (DynamicObject category : categories) {
                DynamicObject obj = category.getDynamicObject("fbasedataid");
                if (!itemSet.contains(obj.getPkValue())) {
                    cols.add(category);
                }
            }
            this.getModel().setValue("category", cols, i);
            this.getView().updateView("category", i);
            ++i;
        }
    }

    /**
     * 设置采购场景的标的字段
     *
     * @param entries 采购场景分录集合
     * @param itemSet 要删除的标的型号数据集合
     */
    private void setMultiBaseDataItem(DynamicObjectCollection entries, Set<Object> itemSet) {
        // Same pruning for scene items. Entries whose basedata reference is null are dropped as
        // well as those in itemSet.
        int i = 0;
        for (DynamicObject entry : entries) {
            DynamicObjectCollection items = entry.getDynamicObjectCollection(ENTRY_DECISION);
            DynamicObjectCollection cols = new DynamicObjectCollection(items.getDynamicObjectType(), items);

            for (DynamicObject item : items) {
                DynamicObject obj = item.getDynamicObject("fbasedataid");
                if (null != obj && !itemSet.contains(obj.getPkValue())) {
                    cols.add(item);
                }
            }

            this.getModel().setValue(ENTRY_DECISION, cols, i);
            this.getView().updateView(ENTRY_DECISION, i);
            ++i;
        }

    }

    /**
     * Decision items get both F7 hooks: before-select filtering and after-select locking of
     * material cells. material1 only triggers a save after selection. The grid listener makes the
     * scene entry's hyperlink column clickable.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit decisionItem = (BasedataEdit) this.getControl(ENTRY_DECISION);
        if (Objects.nonNull(decisionItem)) {
            decisionItem.addBeforeF7SelectListener(this);
            decisionItem.addAfterF7SelectListener(this);
        }
        BasedataEdit category = (BasedataEdit) this.getControl("category");
        if (Objects.nonNull(category)) {
            category.addBeforeF7SelectListener(this);
        }
        BasedataEdit material = (BasedataEdit) this.getControl("material1");
        if (Objects.nonNull(material)) {
            material.addAfterF7SelectListener(this);
        }
        BasedataEdit purType = (BasedataEdit) this.getControl("purtype");
        if (Objects.nonNull(purType)) {
            purType.addBeforeF7SelectListener(this);
        }
        BasedataEdit sourcetype2 = (BasedataEdit) this.getControl("sourcetype2");
        if (Objects.nonNull(sourcetype2)) {
            sourcetype2.addBeforeF7SelectListener(this);
        }
        BasedataEdit srcType2 = (BasedataEdit)this.getControl("srctype2");
        if(Objects.nonNull(srcType2)) {
            srcType2.addBeforeF7SelectListener(this);
        }
        EntryGrid entryGrid = (EntryGrid)this.getView().getControl("entry");    //添加超链接
        entryGrid.addHyperClickListener(this);
    }

    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter().getShowParameter();
        switch (key) {
            case "decisionitem":
                // Item candidates are read from stored data filtered by this bill's id, so an
                // unsaved bill (id 0) cannot offer any and the F7 is cancelled.
                long pkVal = this.getModel().getDataEntity().getLong("id");
                if (0L == pkVal) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先保存单据，否则无法选择到标的。", "SrcDemandItemEdit_0", "scm-src-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }

                // A scene row needs a non-blank scene name before its items can be chosen.
                Object scneObj = this.getModel().getValue("scenename_des1", evt.getRow());
                if (scneObj != null && !"".equals(scneObj.toString().trim())) {
                    showParameter.getListFilterParameter().setFilter(this.setDecisionItemFilter(evt.getRow()));
                    break;
                } else {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("请先填写%1$s。", "SrcDemandItemEdit_2", "scm-src-formplugin", new Object[0]), PdsMetadataUtil.getFieldDisplayName(this.getControl("scenename_des1"))));
                    evt.setCancel(true);
                    return;
                }
            case "category":
                showParameter.getListFilterParameter().setFilter(SrcDemandUtils.getCategoryFilter(this.getModel().getEntryEntity("entryentity")));
                break;
            case "purtype":
            case "sourcetype2":
                // The list caption shows the field's own display name. isselloff "A" limits the
                // list to sell-off types and "B" to the others; any other value applies no filter.
                evt.getFormShowParameter().setCaption(evt.getProperty().getDisplayName().getLocaleValue());
                String isSell = this.getModel().getDataEntity().getString("isselloff");
                if (Objects.equals("A", isSell)) {
                    showParameter.getListFilterParameter().setFilter(new QFilter("isselloff", "=", true));
                    break;
                } else {
                    if (Objects.equals("B", isSell)) {
                        showParameter.getListFilterParameter().setFilter(new QFilter("isselloff", "=", false));
                    }
                    break;
                }
            case "srctype2":
                setSrctypeSelect(evt);
                break;
        }

    }

    /**
     * 过滤掉已选择的基础资料
     *
     * @param index 当前行的索引
     * @return 标的型号过滤条件
     */
    private QFilter setDecisionItemFilter(int index) {
        // Candidates are items belonging to this bill, minus those already chosen in other scene
        // rows and the cached ids of deleted material rows. Example: row 0 holds {11, 12} and row
        // 1 is being edited → 11 and 12 are excluded for row 1. The row being edited is skipped so
        // its own choices stay listed.
        long sourceId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity());
        QFilter qFilter = new QFilter("source.id", "=", sourceId);
        DynamicObjectCollection sceneEntries = this.getModel().getEntryEntity("entry");
        Set<Long> ids = new HashSet(32);

        for (int i = 0; i < sceneEntries.size(); i++) {
            if (i == index) {
                continue;
            }
            DynamicObjectCollection items = sceneEntries.get(i).getDynamicObjectCollection(ENTRY_DECISION);
            if (!CollectionUtils.isEmpty(items)) {
                Set<Long> ItemIds = items.stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toSet());
                ids.addAll(ItemIds);
            }
        }
        ids.addAll(PdsCommonUtils.getPageCache(this.getPageCache(), BASE_DATA_ID));
        qFilter.and(new QFilter("id", "not in", ids));
        return qFilter;
    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Only the first change in the change set is read, for both the new value and the row
        // index.
        Object newValue = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (fieldKey) {
            case "decisionitem":
                // Clearing the items clears the row's categories and amounts. A new selection
                // derives categories from the chosen items and sums their amount and taxamount
                // into the scene amounts.
                if(Objects.isNull(newValue)) {
                    this.getModel().setValue("category", null, rowIndex);
                    this.getModel().setValue("sceneamount",null, rowIndex);
                    this.getModel().setValue("scenetaxamount",null, rowIndex);
                }else{
                    this.getModel().setValue("category", SrcDemandUtils.getCategoryIds((DynamicObjectCollection) newValue), rowIndex);
                    this.getModel().setValue("sceneamount",SrcDemandUtils.sumSceneAmount((DynamicObjectCollection) newValue,"amount"), rowIndex);
                    this.getModel().setValue("scenetaxamount",SrcDemandUtils.sumSceneAmount((DynamicObjectCollection) newValue,"taxamount"), rowIndex);
                }

                break;
            case "sceneitem":
                BasedataEdit decisionItem = (BasedataEdit) this.getControl("decisionitem");
                if (Objects.isNull(decisionItem)) {
                    break;
                }

                DynamicObjectCollection entries = this.getModel().getEntryEntity("entry");
                // Switching modes clears the field the new mode does not use on every scene row:
                // categories when turning item mode on, items when turning it off. It then updates
                // the mandatory flag and the material locks.
                if ((Boolean) newValue) {
                    for (int i = 0; i < entries.size(); i++) {
                        this.getModel().setValue("category",null, i);
                    }
                    decisionItem.setMustInput(true);

                } else {
                    for (int i = 0; i < entries.size(); i++) {
                        this.getModel().setValue("decisionitem",null, i);
                    }
                    decisionItem.setMustInput(false);
                }
                setMaterialEnable();
                break;
            case "taxamount":
            case "amount":
            case "materialname":
                // A material amount or name change is saved first, so the database query in
                // calcSceneAmount sees the new values.
                saveAndRemoveCache();
                calcSceneAmount();
                break;
            case "category2":
            case "material1":
                // In category mode, changing a material's category or material leaves scene
                // categories stale, so they are cleared on all scene rows.
                if (!this.getModel().getDataEntity().getBoolean("sceneitem")) {
                    this.clearEntryPropertyValue("entry","category");
                }
                break;
            case "ismultiscene":
                setSourceFlowMustInput();
                // Going back to single-scene removes all scene rows; a save then rebuilds the
                // single row through setSceneDefaultValue.
                if (!this.getModel().getDataEntity().getBoolean("ismultiscene")) {
                    this.getView().getModel().deleteEntryData("entry");
                }
                break;
            case "isselloff":
                // Scene rows are removed because their sourcing types were filtered by the old
                // sell-off flag.
                this.getModel().deleteEntryData("entry");
                break;
            case "unit2":
                if(Objects.isNull(newValue)){
                    break;
                }
                // Both quantities are re-scaled to the precision of the newly chosen unit.
                PdsCommonUtils.setScaleByUnit(this.getModel(),(DynamicObject) newValue,(BigDecimal) this.getModel().getValue("qty",rowIndex),"qty",rowIndex);
                PdsCommonUtils.setScaleByUnit(this.getModel(),(DynamicObject) newValue,(BigDecimal) this.getModel().getValue("reqqty2",rowIndex),"reqqty2",rowIndex);
                break;
        }
    }

    /**
     * Sets the given field to null on every row of the named entry, by row index.
     */
    private void clearEntryPropertyValue(String entryNumber,String property){
        DynamicObjectCollection rows = this.getModel().getEntryEntity(entryNumber);
        for (int i = 0; i < rows.size(); i++) {
            this.getModel().setValue(property, null, i);
        }
    }

    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        String fieldKey = ((FieldEdit) afterF7SelectEvent.getSource()).getFieldKey();
        switch (fieldKey) {
            case "decisionitem":
                // Newly chosen items lock their material rows. A newly chosen material is saved at
                // once and the F7 cache is cleared.
                setMaterialEnable();
                break;
            case "material1":
                saveAndRemoveCache();
                break;
        }

    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // The existing comment below covers the material-row case. Deleting scene rows can free
        // material rows, so their locks are recomputed.
        String fieldName = e.getEntryProp().getName();
        if ("entry".equals(fieldName)) {
            setMaterialEnable();
        }
        if ("entryentity".equals(fieldName)) {
            DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
            if (rows.size() == 0) {
                return;
            }
            // When every material row was deleted, the header totals are left as they were. The
            // deleted rows are already gone here, so every remaining row counts.
            calcTotalAmount(rows, this.getModel(), new int[0]);
        }
    }

    public void afterAddRow(AfterAddRowEventArgs e) {
        String fieldName = e.getEntryProp().getName();
        // Only scene rows added by the user are handled. The first added row gets the bill title
        // as its scene name when a title exists.
        if (!"entry".equals(fieldName)) {
            return;
        }
        Object title = this.getModel().getValue("title");
        if (Objects.nonNull(title)) {
            RowDataEntity[] rows = e.getRowDataEntities();
            this.getModel().setValue("scenename_des1", title, rows[0].getRowIndex());
        }
    }

    // 清除标的F7数据缓存并保存单据
    private void saveAndRemoveCache() {
        // Clears the cached src_demandf7two entity type before saving the whole bill, including
        // unchanged data.
        BusinessDataServiceHelper.removeCache(BusinessDataServiceHelper.newDynamicObject("src_demandf7two").getDynamicObjectType());
        SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity(true)});
    }

    /**
     * Collects the item ids from all scene rows and loads their amount and taxamount from
     * src_demandf7two in one query. Each scene row's totals are then recomputed from that map.
     * With no items at all, no query runs and the amounts are left as they are.
     */
    private void calcSceneAmount() {
        DynamicObjectCollection cols = this.getModel().getEntryEntity("entry");
        Set<Long> ids = new HashSet(16);
        for (DynamicObject col : cols) {
            DynamicObjectCollection items = col.getDynamicObjectCollection("decisionitem");
            if (CollectionUtils.isNotEmpty(items)) {
                ids.addAll(items.stream()
                        .map((material) -> material.getDynamicObject("fbasedataid"))
                        .map(DataEntityBase::getPkValue)
                        .map(PdsCommonUtils::object2Long)
                        .collect(Collectors.toSet()));
            }
        }

        if (CollectionUtils.isNotEmpty(ids)) {
            QFilter qFilter = new QFilter("id", "in", ids);
            DynamicObjectCollection materialObjs = QueryServiceHelper.query("src_demandf7two", "id,amount,taxamount", qFilter.toArray());
            Map<Long, DynamicObject> materialMap = materialObjs.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj));
            for (int i = 0; i < cols.size(); i++) {
                this.getModel().setValue("sceneamount",SrcDemandUtils.sumSceneAmountByDb(cols.get(i),"amount",materialMap),i);
                this.getModel().setValue("scenetaxamount",SrcDemandUtils.sumSceneAmountByDb(cols.get(i),"taxamount",materialMap),i);
            }

            // The data was just saved by saveAndRemoveCache, so the recomputed amounts are not
            // shown as unsaved changes.
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        // A hyperlink click in the scene entry opens the src_project bill identified by the row's
        // projectno.
        PdsHyperLinkUtils.editOpenFormByEntryBillNo(this.getView(), args, "projectno", "src_project");
    }

    private void setMaterialEnable() {
        // A material row whose id is chosen as an item in any scene row gets its material1 cell
        // disabled, so a referenced material cannot be swapped. All other rows are re-enabled, so
        // calling this after any change fully resets the locks.
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity("entry");
        Set<Long> itemIds = new HashSet(16);
        for (DynamicObject entryRow : entryRows) {
            Set<Long> bdSet = (Set) entryRow.getDynamicObjectCollection("decisionitem").stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toSet());
            itemIds.addAll(bdSet);
        }

        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            if (itemIds.contains(rows.get(i).getPkValue())) {
                this.getView().setEnable(Boolean.FALSE, i, new String[]{"material1"});

            } else {
                this.getView().setEnable(Boolean.TRUE, i, new String[]{"material1"});
            }

        }
    }

    /**
     * 设置寻源类型过滤
     */
    private void setSrctypeSelect(BeforeF7SelectEvent evt) {
        // Source flows are filtered by their sourcing type's sell-off flag. Unlike the purtype
        // filter, any isselloff other than "A" selects non-sell-off types. When the header already
        // has sourcetype2, flows are also limited to that type.
        QFilter qfilter = null;
        String isSell = this.getModel().getDataEntity().getString("isselloff");
        if (Objects.equals("A", isSell)) {
            qfilter = new QFilter("sourcetype.isselloff", "=", true);
        } else {
            qfilter = new QFilter("sourcetype.isselloff", "=", false);
        }

        DynamicObject sourcetype = this.getModel().getDataEntity().getDynamicObject("sourcetype2");
        if (sourcetype != null) {
            qfilter.and("sourcetype", "=", sourcetype.getPkValue());
        }

        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qfilter);
    }


    /**
     * The source flow is mandatory only for a single-scene bill, because setSceneDefaultValue
     * builds that bill's scene from srctype2.
     */
    private void setSourceFlowMustInput(){
        if( ! this.getModel().getDataEntity().getBoolean("ismultiscene")){
            PdsCommonUtils.setFieldMastInput(this.getView(), "srctype2", true);
        }else{
            PdsCommonUtils.setFieldMastInput(this.getView(), "srctype2", false);
        }
    }
}
