/*
 * Keeps a winning-rule bill's header and its entryentity rows in step. New rows get the bill's
 * primary key as project and the header winerqty. A header winerqty, alterqty or trainqty change
 * is copied to the matching entry field on every row. Per row, the sum of the three entry
 * quantities decides how many orderratio columns are editable; the rest are disabled and emptied.
 * ratiotype decides which of package and purlist is required and keeps its value. Changing scheme
 * clears ratiotype and rebuilds its choices from the scheme's sumtype. The package and purlist
 * lookups are limited to the current bill's project.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.src.common.util.SrcWinruleUtils;

public class SrcProjectWinruleRatioTypeEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void afterAddRow(AfterAddRowEventArgs evt) {
        // Each added row is handled at its own index.
        for (RowDataEntity rowData : evt.getRowDataEntities()) {
            int index = rowData.getRowIndex();
            // Each new row gets the current bill's primary key as project and the header winerqty.
            // The index to index + 1 range then refreshes the ratio columns of this row alone.
            getModel().setValue("project", SrmCommonUtil.getPkValue(getModel().getDataEntity()), index);
            getModel().setValue("entrywinerqty", getModel().getDataEntity().getInt("winerqty"), index);
            setOrderRatioFieldEnable(index, index + 1);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The range 0 to row count covers every row; with no rows the loop does nothing.
        setOrderRatioFieldEnable(0, getModel().getEntryRowCount("entryentity"));
        String ratioType = getModel().getDataEntity().getString("ratiotype");
        setFieldMastInput(ratioType);
    }

    private void setFieldMastInput(String ratioType) {
        PdsCommonUtils.setFieldMastInput(getView(), "package", false);
        PdsCommonUtils.setFieldMastInput(getView(), "purlist", false);
        // Both fields are first made optional. Value "3" then makes package required, and "4"
        // makes purlist required. Any other value, null included, leaves both optional.
        if (Objects.equals(ratioType, "3")) {
            PdsCommonUtils.setFieldMastInput(getView(), "package", true);
        }
        if (Objects.equals(ratioType, "4")) {
            PdsCommonUtils.setFieldMastInput(getView(), "purlist", true);
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        final String propertyName = evt.getProperty().getName();
        switch (propertyName) {
            case "scheme":
                // Clearing ratiotype before the list is rebuilt means no earlier choice survives a
                // scheme change, including one the new list no longer offers.
                getModel().setValue("ratiotype", null);
                setRatioTypeComboBySumType();
                break;

            case "ratiotype":
                // The new value comes from the first change-set entry. A null value becomes the
                // text "null", which matches neither "3" nor "4".
                String ratioType = String.valueOf(evt.getChangeSet()[0].getNewValue());
                setFieldMastInput(ratioType);
                clearValueByRatioType();
                setOrderRatioFieldEnable(0, getModel().getEntryRowCount("entryentity"));
                break;

            case "winerqty":
            case "alterqty":
            case "trainqty":
                // The entry field name is the header name with an entry prefix. For example, a
                // winerqty change writes the header value into entrywinerqty on every row.
                resetEntrySupplierQty(propertyName);
                break;

            case "entrywinerqty":
            case "entryalterqty":
            case "entrytrainqty":
                // Only the row named in the change set is recalculated.
                setOrderRatioFieldEnable(evt.getChangeSet()[0].getRowIndex(), evt.getChangeSet()[0].getRowIndex() + 1);
                break;

            default:
                break;
        }
    }

    private void resetEntrySupplierQty(String fieldName) {
        int count = getModel().getEntryRowCount("entryentity");
        for (int index = 0; index < count; index++) {
            getModel().setValue("entry" + fieldName, getModel().getDataEntity().getInt(fieldName), index);
        }
    }

    /**
     * 设置中标份额的字段是否可编辑。
     */
    private void setOrderRatioFieldEnable(int indexFrom, int indexTo) {
        for (int rowIndex = indexFrom; rowIndex < indexTo; rowIndex++) {
            int winerQty = (Integer) getModel().getValue("entrywinerqty", rowIndex);
            int alterQty = (Integer) getModel().getValue("entryalterqty", rowIndex);
            int trainQty = (Integer) getModel().getValue("entrytrainqty", rowIndex);
            // Example: 2 winners, 1 alternate and 0 trainees give qty 3. Columns 1 to 3 are
            // enabled, and columns 4 to 10 are disabled and emptied. A total of 0 falls back to 5
            // enabled columns. When qty is 10 or more, the second loop does not run, so nothing is
            // disabled or cleared.
            int qty = winerQty + alterQty + trainQty;
            if (qty == 0) {
                qty = 5;
            }
            for (int i = 1; i <= qty; i++) {
                getView().setEnable(Boolean.valueOf(true), rowIndex, new String[] {"orderratio" + SrcWinruleUtils.formatInt(i, true)});
            }
            for (int i = qty + 1; i <= 10; i++) {
                getView().setEnable(Boolean.valueOf(false), rowIndex, new String[] {"orderratio" + SrcWinruleUtils.formatInt(i, true)});
                // Values are emptied as their columns are locked, so no ratio stays in a column
                // that can no longer be edited.
                getModel().setValue("orderratio" + SrcWinruleUtils.formatInt(i, true), null, rowIndex);
            }
        }
    }

    private void clearValueByRatioType() {
        // A missing ratiotype counts as "1", so both package and purlist are cleared.
        String ratioType = PdsCommonUtils.object2String(getModel().getDataEntity().get("ratiotype"), "1");
        if (!ratioType.equals("3")) {
            setEntryValueNull("package");
        }
        if (!ratioType.equals("4")) {
            setEntryValueNull("purlist");
        }
    }

    private void setEntryValueNull(String fieldName) {
        int rowCount = getModel().getEntryRowCount("entryentity");
        // The rows are cleared with the model in initialization mode. updateView then redraws the
        // grid so the emptied cells show.
        getModel().beginInit();
        for (int i = 0; i < rowCount; i++) {
            getModel().setValue(fieldName, null, i);
        }
        getModel().endInit();
        getView().updateView("entryentity");
    }

    private void setRatioTypeComboBySumType() {
        // sumtype is read through the scheme reference. A blank value, such as when no scheme is
        // set, leaves the combo items as they were.
        String sumType = getModel().getDataEntity().getString("scheme.sumtype");
        if (StringUtils.isBlank(sumType)) {
            return;
        }
        Map<String, String> comboItemMap = new HashMap<>(8);
        comboItemMap.put("1", ResManager.loadKDString("手工分配份额", "SrcProjectWinruleRatioTypeEdit_0", "scm-src-formplugin", new Object[0]));
        comboItemMap.put("2", ResManager.loadKDString("自动分配份额(按项目)", "SrcProjectWinruleRatioTypeEdit_1", "scm-src-formplugin", new Object[0]));
        comboItemMap.put("3", ResManager.loadKDString("自动分配份额(按标段)", "SrcProjectWinruleRatioTypeEdit_2", "scm-src-formplugin", new Object[0]));
        comboItemMap.put("4", ResManager.loadKDString("自动分配份额(按标的)", "SrcProjectWinruleRatioTypeEdit_3", "scm-src-formplugin", new Object[0]));
        comboItemMap.put("9", ResManager.loadKDString("不需要份额分配与控制。", "SrcProjectWinruleRatioTypeEdit_4", "scm-src-formplugin", new Object[0]));
        // Example: sumtype "1" leaves items 1, 2 and 9; sumtype "2" leaves 1, 2, 3 and 9; any
        // other value keeps all five.
        if (sumType.equals("1")) {
            comboItemMap.remove("3");
            comboItemMap.remove("4");
        } else if (sumType.equals("2")) {
            comboItemMap.remove("4");
        }
        ComboEdit ratioTypeComboEdit = (ComboEdit)getView().getControl("ratiotype");
        ratioTypeComboEdit.setComboItems(PdsMetadataUtil.buildPropComboItems(comboItemMap));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Either control may be absent from the view, so each listener is added only when its
        // control is found.
        BasedataEdit packageEdit = (BasedataEdit)getView().getControl("package");
        if (null != packageEdit) {
            packageEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit purlistEdit = (BasedataEdit)getView().getControl("purlist");
        if (null != purlistEdit) {
            purlistEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key) {
            case "package":
                // The package list only shows records whose project equals the current bill's
                // primary key.
                QFilter packageQFilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(getModel().getDataEntity()));
                ListShowParameter packageShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                packageShowParameter.getListFilterParameter().setFilter(packageQFilter);
                break;
            case "purlist":
                QFilter purlistQFilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(getModel().getDataEntity()));
                // purlist choices must also have billtype "1", on top of the project match.
                purlistQFilter.and("billtype", "=", "1");
                ListShowParameter purlistShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                purlistShowParameter.getListFilterParameter().setFilter(purlistQFilter);
                break;
            default:
                break;
        }
    }
}
