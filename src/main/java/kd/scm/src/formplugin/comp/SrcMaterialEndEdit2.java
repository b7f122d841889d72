/*
 * Rebuilds the entry grid from the parent form's "supplierpurlist" custom parameter, a list of
 * strings that each join a supplier id and a purchase-item id with an underscore. reloadEntryData
 * delegates to createEntryEntity, which returns without changing the grid when there is no parent
 * view or no such parameter.
 */
package kd.scm.src.formplugin.comp;

import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.scm.pds.formplugin.edit.PdsChgCompReloadDataTpl;

/**
 * 物料结束单编辑页面插件二,实现页面数据从父页面的自定义参数中获取
 */
public class SrcMaterialEndEdit2 extends PdsChgCompReloadDataTpl {

    /**重新加载界面上的单据体数据*/
    @Override
    protected void reloadEntryData() {
        createEntryEntity();
    }

    /**
     * 重新加载供应商采购条目组合数据
     */
    private void createEntryEntity() {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        Object supplier_purlistObj = parentView.getFormShowParameter().getCustomParam("supplierpurlist");
        if (null == supplier_purlistObj) {
            return;
        }
        List<String> supplier_purlistList = (List<String>) supplier_purlistObj;
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are cleared only once the parameter is known to be present.
        model.deleteEntryData("entryentity");
        int i = 0;
        TableValueSetter ts = new TableValueSetter();
        for (String supplier_purlist : supplier_purlistList) {
            // Splitting "101_202" gives supplier 101 and purlist 202; each row is marked issource
            // "0" and gets a one-based seq, so the first row has seq 1.
            String[] keys = supplier_purlist.split("\\_");
            ts.set("supplier", keys[0], i);
            ts.set("purlist", keys[1], i);
            ts.set("issource", "0", i);
            ts.set("seq", i + 1, i);
            i++;
        }
        model.batchCreateNewEntryRow("entryentity", ts);
    }

}
