/*
 * Extension handler that checks a tender supplier selection against its invitations. It acts only
 * for a parent that passes PdsCommonUtils.isValidBillType, has the entity src_selectsupplier2, and
 * matches the source type and flow for this class. It counts src_supplierinvite records for this
 * view's bill with istender "1" and the entryenroll rows whose enrollistender is true, and marks
 * the context failed when the two counts differ. It never sets success back to true.
 */
package kd.scm.src.formplugin.comp;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <p>招标供应商选择无投标邀请校验</p>
 */
public class SrcSupplierValidateTenderModelData implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {

        // 取父视图数据
        IFormView parentView = context.getView().getParentView();
        // 只处理单据会生成投标邀请的情况
        if(!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        
        // 只处理招标供应商选择页面src_selectsupplier2
        if (!Objects.equals(parentView.getEntityId(), "src_selectsupplier2")) {
            return;
        }
        // 设置父单据及所属项目
        context.setBillObj(parentView.getModel().getDataEntity());
        // The same parent entity serves as both bill and project for the source type and flow
        // match that follows.
        context.setProjectObj(parentView.getModel().getDataEntity());

        // With no match for this class name and plugin number, the check is skipped and the
        // context is left unchanged.
        if (!ExtFilterUtils.isMatchSourceTypeAndSourceFlow(context, this.getClass().getName(),
                context.getPluginNumber())) {
            return;
        }
        validateTenderModelData(context);
    }

    /**
     * <p>校验引入报名供应商模型数据.</p>
     * 
     * @param context
     */
    public void validateTenderModelData(ExtPluginContext context) {

        // 邀请数量
        QFilter filter = new QFilter("billid", "=", context.getView().getModel().getDataEntity().getPkValue());
        // Only invitations flagged as tender ("1") are counted.
        filter.and("istender", "=", "1");
        DynamicObjectCollection isTenders = QueryServiceHelper.query("src_supplierinvite", "id", filter.toArray());

        // 供应商选择分录行数量
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryenroll");
        // Only rows with enrollistender set take part. With 4 rows of which 3 are flagged and 3
        // tender invitations, the counts agree and nothing is changed.
        List<DynamicObject> enrollSuppliers =
                rows.stream().filter(e -> e.getBoolean("enrollistender")).collect(Collectors.toList());
        // A mismatch in either direction fails the context; equal counts leave its state as it
        // was.
        if (isTenders.size() != enrollSuppliers.size()) {
            context.setSucced(false);
        }
    }
}
