/*
 * Lets a user review and edit the bid-opening supplier rows of one sourcing project and write them
 * back. These rows carry package, supplier, abandon flag and reason, and confirm and tender flags.
 * The project id arrives as the custom parameter "projectId". beforeBindData loads the
 * src_bidopensupplier records for that id through getTenderBillF7Date and copies them into the
 * entryentity grid. beforeItemClick on bar_save reloads the same records, copies the edited grid
 * values onto them by package and supplier, saves them, clears the project's decision amounts, may
 * create purchase-list items, and returns "save" to the parent view.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBizItemUtils;

/**
 * 标书拒标设置form-plugin层
 *
 */
public class SrcTenderQuickAssEdit extends AbstractFormPlugin {
    /**
     * 添加监听
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only clicks on the toolbarap toolbar reach beforeItemClick, which is where the bar_save
        // button is handled.
        this.addItemClickListeners("toolbarap");
    }

    /**
     * 数据加载到界面事件
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paraMap = formShowParameter.getCustomParams();
        if (CollectionUtils.isEmpty(paraMap)) {
            return;
        }
        // A missing or unconvertible parameter comes back as zero, which is treated as "no
        // project", so the grid is left as bound.
        long projectId = PdsCommonUtils.object2Long(paraMap.get("projectId"));
        if (projectId == 0) {
            return;
        }
        DynamicObject[] supRows = getTenderBillF7Date(projectId);
        if (Objects.isNull(supRows)) {
            return;
        }
        //加载界面前先清空分录行
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Clearing first keeps rows from an earlier bind from being duplicated by the batch insert
        // below.
        model.deleteEntryData("entryentity");
        // TableValueSetter collects values per field by row index, so index must rise by one per
        // record. For example, three suppliers give indices 0, 1 and 2, and three grid rows where
        // row i holds supRows[i].
        TableValueSetter ts = new TableValueSetter();
        int index = 0;
        for (DynamicObject supRow : supRows) {
            // Base-data fields are filled with the referenced record's id string, not with the
            // object itself.
            ts.set("package", supRow.getString("package.id"), index);
            ts.set("suppliertype", supRow.getString("suppliertype") ,index);
            ts.set("supplier", supRow.getString("supplier.id") ,index);
            ts.set("isabandon", supRow.getBoolean("isabandon") ,index);
            ts.set("abandonreason", supRow.getString("abandonreason") ,index);
            ts.set("isconfirm", supRow.getString("isconfirm") ,index);
            ts.set("istender", supRow.getString("istender") ,index);
            index++;
        }
        // All rows collected above are created in one batch call.
        model.batchCreateNewEntryRow("entryentity", ts);
    }

    /**
     * 标书确认单保存时调用方法
     * @param evt
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        if (Objects.equals("bar_save",evt.getItemKey()))  {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Map<String, Object> paraMap = formShowParameter.getCustomParams();
            if (CollectionUtils.isEmpty(paraMap)) {
                return;
            }
            long projectId = PdsCommonUtils.object2Long(paraMap.get("projectId"));
            if (projectId == 0) {
                return;
            }

            //将界面录入信息更新到开标供应商
            DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
            // Save is blocked if any row marked abandoned has an empty reason. Rows that are not
            // abandoned may leave the reason empty.
            boolean isEmpty = rows.stream().filter(row ->
                    row.getBoolean("isabandon")
            ).anyMatch(row ->
                    StringUtils.isEmpty(row.getString("abandonreason"))
            );
            if (isEmpty) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("已拒标供应商拒标原因不能为空。", "SrcTenderQuickAssEdit_0", "scm-src-formplugin",
                                new Object[0]));
                // Cancelling the click stops the save, so nothing below runs and nothing is
                // written.
                evt.setCancel(true);
                return;
            }

            // The records are reloaded from storage so the edits are applied to the persisted
            // entities rather than to grid rows.
            DynamicObject[] supRows = getTenderBillF7Date(projectId);
            if (Objects.isNull(supRows)) {
                return;
            }

            // A record is updated from the grid row with the same package id and supplier id. A
            // record with no matching row keeps its stored values but is still saved. If several
            // rows match, the last one wins.
            for (DynamicObject supRow : supRows){
                for (DynamicObject row : rows) {
                    if (Objects.equals(supRow.getString("package.id"),row.getString("package.id"))
                            && Objects.equals(supRow.getString("supplier.id"),row.getString("supplier.id"))){
                        supRow.set("isabandon",row.getBoolean("isabandon"));
                        supRow.set("abandonreason",row.getString("abandonreason"));
                        supRow.set("isconfirm",row.getBoolean("isconfirm"));
                        supRow.set("istender",row.getBoolean("istender"));
                    }
                }
            }
            //保存开标供应商
            SaveServiceHelper.save(supRows);
            //修改成交供应商前，先清空成交金额，让系统处于待重算状态
            clearDecisionAmount(projectId);
            // Purchase-list items are only created when SrcBizItemUtils reports that this view
            // needs them.
            if (SrcBizItemUtils.isNeedCreatePurlistItem(this.getView())) {
                SrcBizItemUtils.createPurlistItem(this.getView());
            }
            // The parent view receives the string "save" as this form's return data.
            getView().returnDataToParent("save");
        }
    }

    /**
     * 将成交金额清空
     * @param projectId
     */
    private void clearDecisionAmount(long projectId) {
        // Loads the src_decision record whose primary key is the project id itself.
        DynamicObject decisionObj = BusinessDataServiceHelper.loadSingle(
                projectId, "src_decision");
        // Both amounts are set to null and isedited is set to true, then the record is saved on
        // its own, separately from the supplier rows.
        decisionObj.set("sumamount", null);
        decisionObj.set("sumtaxamount", null);
        decisionObj.set("isedited", true);
        SaveServiceHelper.save(new DynamicObject[] { decisionObj });
    }

    /**
     * 加载开标供应商数据
     * @param projectId
     * @return
     */
    private DynamicObject[] getTenderBillF7Date(long projectId) {
        // Only records whose billid equals the project id are loaded, with exactly the fields this
        // form reads and writes.
        QFilter qFilter = new QFilter("billid", "=", projectId);
        DynamicObject[] supRows = BusinessDataServiceHelper.load("src_bidopensupplier",
                "package, suppliertype,supplier, isabandon, abandonreason, isconfirm, istender"
                , new QFilter[] {qFilter});
        return supRows;
    }
}
