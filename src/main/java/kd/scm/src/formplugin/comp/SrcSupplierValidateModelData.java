/*
 * Extension handler that checks a negotiation supplier selection against its enrollment records.
 * It acts only when the parent view passes PdsCommonUtils.isValidBillType, its entity is
 * src_selectsupplier, and the handler matches the source type and flow. It then compares the
 * number of src_enrollsupplier records for this view's bill with the number of entryenroll rows
 * and marks the context failed when they differ. It never sets success back to true.
 */
package kd.scm.src.formplugin.comp;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <p>谈判供应商选择无投标邀请校验</p>
 */
public class SrcSupplierValidateModelData implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {

        // 取父视图数据
        IFormView parentView = context.getView().getParentView();
        // 只处理单据会生成投标邀请的情况
        if(!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }

        // 只处理谈判供应商选择页面src_selectsupplier
        if (!Objects.equals(parentView.getEntityId(), "src_selectsupplier")) {
            return;
        }
        // 设置父单据及所属项目
        context.setBillObj(parentView.getModel().getDataEntity());
        context.setProjectObj(parentView.getModel().getDataEntity());

        // The match is looked up by this class's name and the context's plugin number; on no match
        // the check is skipped.
        if (!ExtFilterUtils.isMatchSourceTypeAndSourceFlow(context, this.getClass().getName(),
                context.getPluginNumber())) {
            return;
        }
        validateModelData(context);
    }

    /**
     * <p>校验模型数据.</p>
     *
     * @param context
     */
    public void validateModelData(ExtPluginContext context) {

        // 报名表中是否生成投标邀请数量
        QFilter filter = new QFilter("billid", "=", context.getView().getModel().getDataEntity().getPkValue());
        DynamicObjectCollection enrollSuppliers = QueryServiceHelper.query("src_enrollsupplier", "id", filter.toArray());

        // 供应商选择分录行数量
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity(
                "entryenroll");
        // Only counts are compared, not ids. For example, 3 enrollment records against 2 rows
        // fails, while 2 against 2 passes even if they are different suppliers.
        if (enrollSuppliers.size() != rows.size()) {
            context.setSucced(false);
        }
    }
}
