/*
 * After a batch download, this handler marks the matching supplier records of the project as
 * downloaded. process runs updateDocDownStatus only when the context reports success and the
 * form's origin is "2". The packages come from context.getSourceObjs, and the supplier comes from
 * the bill object or from the current user's business-partner suppliers. Three entities are tried
 * in a fixed order, and only the first that returns rows is updated and saved.
 */
package kd.scm.src.formplugin.compext;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 寻源-批量下载文件后更新是否已下载标识
 *
 */
public class SrcBatchDownloadDocAfterHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // SrcBatchDownloadDocHandler sets success to true only at the end of batchDownloadDoc, so
        // an empty selection leaves the flags untouched.
        if (!context.isSucced()) {
            return;
        }

        //仅来源为2时更新是否已下载字段
        if (!"2".equals(context.getView().getModel().getDataEntity().getString("origin"))) {
            return;
        }

        updateDocDownStatus(context);
    }

    /**
     * 更新是否已下载标识
     */
    public void updateDocDownStatus(ExtPluginContext context) {
        //获取选中的附件所在的包id
        Set<Long> packageSet = context.getSourceObjs().stream().map(e -> e.getLong("package.id")).collect(Collectors.toSet());
        // 0 is added so that records whose package id is 0 also match the in-filter.
        packageSet.add(0L);

        //构造过滤条件
        QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
        long supplierId = context.getBillObj().getLong("supplier.id");
        // A supplier above 0 on the bill narrows the update to that supplier; otherwise every
        // supplier returned for the current user is used.
        if (supplierId > 0) {
            qfilter.and("supplier", "=", supplierId);
        } else {
            List<Long> supplierIds = BizPartnerUtil.getSupplierByUserOfBizPartner(PdsCommonUtils.buildSet(new String[]{"1"}), null);
            qfilter.and("supplier", "in", supplierIds);
        }
        qfilter.and("package", "in", packageSet);
        // Only rows still at "0" are loaded, so a second download of the same files finds nothing
        // and saves nothing.
        qfilter.and("isdownload", "=", "0");

        //更新是否已下载标识
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_bidopensupplier", "isdownload", qfilter.toArray());
        // src_bidopensupplier is checked first, then src_supplierinvite, then src_enrollsupplier;
        // a later entity is read only when the earlier one returned no rows.
        if (rows.length == 0) {
            rows = BusinessDataServiceHelper.load("src_supplierinvite", "isdownload", qfilter.toArray());
            if (rows.length == 0) {
                rows = BusinessDataServiceHelper.load("src_enrollsupplier", "isdownload", qfilter.toArray());
            }
        }
        if (rows.length == 0) {
            return;
        }

        for (DynamicObject row : rows) {
            row.set("isdownload", "1");
        }

        // The rows are saved only after the loop has set every loaded row to "1".
        PdsCommonUtils.saveDynamicObjects(rows);
    }
}
