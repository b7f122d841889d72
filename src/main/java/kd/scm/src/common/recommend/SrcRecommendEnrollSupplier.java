/*
 * Adds enrolled suppliers to the participating-supplier entry (entrysupplier) of the supplier
 * selection form and saves the form's data. It first collects the supplier/package keys already in
 * entrysupplier. It then walks the enrollment entry (entryenroll) and skips rows with no supplier,
 * rows whose supplier and package are already present, and, on the tender form
 * src_supplier_select2, rows not flagged enrollistender. When no row is added, the context is
 * marked as failed with a message and nothing is saved.
 */
package kd.scm.src.common.recommend;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 自动推荐报名供应商：供应商选择组件中尚未参与的报名供应商（招标时只取参与投标的）按其标段加入参与供应商分录并保存；
 * 没有可推荐的供应商时处理不成功
 */
public class SrcRecommendEnrollSupplier implements ISrcRecommendSupplier {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        IDataModel model = view.getModel();
        boolean isTender = "src_supplier_select2".equals(view.getEntityId());
        // Keys have the form "supplierId/packageId", for example "1001/0" for a row with no
        // package. Enrollment rows build the same format, so a repeat shows up as Set.add
        // returning false.
        Set<String> selected = new HashSet<>();
        for (DynamicObject row : model.getEntryEntity("entrysupplier")) {
            selected.add(row.getLong("supplier.id") + "/" + row.getLong("package.id"));
        }
        int added = 0;
        for (int i = 0; i < model.getEntryRowCount("entryenroll"); i++) {
            DynamicObject enroll = model.getEntryRowEntity("entryenroll", i);
            DynamicObject supplier = enroll.getDynamicObject("enrollsupplier");
            // && binds tighter than ||, so the tender check applies only on the tender form.
            // Set.add both tests the key and records it, so two enrollment rows for the same
            // supplier and package add only one participating row.
            if (supplier == null || isTender && !enroll.getBoolean("enrollistender")
                || !selected.add(supplier.getPkValue() + "/" + enroll.getLong("enrollpackage.id"))) {
                continue;
            }
            int row = model.createNewEntryRow("entrysupplier");
            model.setValue("suppliertype", enroll.getString("enrollsuppliertype"), row);
            model.setValue("package", enroll.getDynamicObject("enrollpackage") == null ? null
                : enroll.getDynamicObject("enrollpackage").getPkValue(), row);
            model.setValue("supplier", supplier.getPkValue(), row);
            model.setValue("publishstatus", "A", row);
            // This marks the enrollment row i as selected, not the participating row just created.
            model.setValue("isselect", Boolean.TRUE, i);
            added++;
        }
        if (added == 0) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("没有需要推荐的供应商。", "SrcRecommendEnrollSupplier_0", "scm-src-common"));
            return;
        }
        // The save is reached only when at least one row was added.
        SaveServiceHelper.save(new DynamicObject[] {model.getDataEntity(true)});
    }
}
