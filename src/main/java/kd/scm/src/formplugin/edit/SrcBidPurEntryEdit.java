/*
 * Plugin for the procurement-detail change entry embedded in a change form. Before binding, it
 * caches the parent view under src_categorychg, fills an empty entry with the project's
 * purchase-list lines from src_purlistf7, and hides the package column for single-package
 * projects. Submit is checked against rows that have neither material nor category1.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcBidPurEntryEdit extends AbstractBillPlugIn {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Without a resolved parent, nothing is cached, loaded or hidden.
        IFormView parentView = SrcBidChangeUtil.getParentView(SrcBidPurEntryEdit.this.getView());
        if (parentView == null) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        SrcAppCache.put("src_categorychg", getView().getPageId(), parentView);
        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        // The project is matched by its bill number, read from the parent's data.
        String project = dataEntity.getString("project.billno");
        // 若分录为空，则自动带出该招标采购项目关联的招标明细
        if (dynamicObjectCollection.size() == 0) {
            // Only lines of this project with billtype "1", material 0 and isbizitem "0" are
            // fetched.
            QFilter filter = new QFilter("project.billno", "=", project);
            filter.and("billtype", "=", "1");
            filter.and("material", "=", Long.valueOf(0L));
            filter.and("isbizitem", "=", "0");
            DynamicObjectCollection purlistCols = QueryServiceHelper.query("src_purlistf7", "id,purlist,billtype,entrystatus,packagename,material,materialnane,category", filter.toArray());

            // Rows are filled only when the entry started empty, so rows already on the bill are
            // kept.
            createPurlistEntryData("entryentity", purlistCols);
        }

        // The package column stays visible only when the parent's project is multi-package.
        if (!dataEntity.getBoolean("project.ismultipackage")) {
            getView().setVisible(Boolean.FALSE, new String[]{"packagename"});
        }

    }

    /**
     * 创建最终明细中的分录的数据*
     *
     * @param entryKey
     * @param objs
     */
    private void createPurlistEntryData(String entryKey, DynamicObjectCollection objs) {
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Existing rows under entryKey are deleted first, so the call replaces rows rather than
        // appending them.
        model.deleteEntryData(entryKey);
        // i is the row index in the setter: with two query rows, values go to rows 0 and 1, and
        // one batch call creates both rows.
        int i = 0;
        TableValueSetter ts = new TableValueSetter();
        if (objs.size() > 0) {
            for (DynamicObject obj : objs) {
                ts.set("packagename", obj.getString("packagename"), i);
                ts.set("material", obj.get("material"), i);
                ts.set("materialnane", obj.getString("materialnane"), i);
                ts.set("category", obj.get("category"), i);
                ts.set("billtype", obj.get("billtype"), i);
                ts.set("purlist", obj.get("purlist"), i);
                i++;
            }
        }
        // With no query rows, the setter is empty, so after the delete the entry has no rows.
        model.batchCreateNewEntryRow(entryKey, ts);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            case "submit":
                DynamicObjectCollection cols = this.getModel().getEntryEntity("entryentity");
                // Rows with a material are skipped; the check passes only if some row without
                // material has a category1. An entry with no rows also cancels submit, because
                // allMatch on an empty stream is true.
                boolean flag = cols.stream().filter(col -> Objects.isNull(col.getDynamicObject("material")))
                        .map(col -> col.getDynamicObject("category1"))
                        .allMatch(Objects::isNull);
                if (flag) {
                    args.setCancelMessage(ResManager.loadKDString("变更后的数据不允许全部为空。", "SrcBidPurEntryEdit_0", "scm-src-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            default:
        }
    }
}
