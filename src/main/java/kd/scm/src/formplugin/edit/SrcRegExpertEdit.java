/*
 * Edit-page plug-in for an expert registration bill. It keeps the create and use organizations
 * equal to the chosen organization, limits organization lookup to the orgs found in src_auditorg
 * records whose org.enable is "1", and checks the returnedit operation. getOrgFilter builds the
 * lookup filter, and beforeF7Select applies it or cancels the lookup when it comes back null.
 * Before returnedit runs, a blank audit opinion cancels the operation with an error; otherwise the
 * current bill is saved first.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.PdsMetadataUtil;

public class SrcRegExpertEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Control orgfieldEdit = this.getView().getControl("org");
        // The listener is attached only when the org control exists and is a base-data field, so
        // the cast below cannot fail.
        if (Objects.nonNull(orgfieldEdit) && orgfieldEdit instanceof BasedataEdit) {
            BasedataEdit basedataEdit = (BasedataEdit) orgfieldEdit;
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String fieldKey = evt.getProperty().getName();
        switch (fieldKey) {
            case "org":
                // The new organization goes into both fields. Clearing org therefore also sets
                // createorg and useorg to null.
                final DynamicObject orgObj = (DynamicObject) evt.getChangeSet()[0].getNewValue();
                this.getModel().setValue("createorg", orgObj);
                this.getModel().setValue("useorg", orgObj);
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            case "returnedit":
                String auditOpinion = this.getModel().getDataEntity().getString("auditopinion");
                // An empty or blank opinion stops returnedit: setCancel blocks the operation and
                // the error names the field by its display name.
                if (StringUtils.isBlank(auditOpinion)) {
                    Control opinionControl = this.getControl("auditopinion");
                    String displayName = PdsMetadataUtil.getFieldDisplayName(opinionControl);
                    evt.setCancel(true);
                    this.getView().showErrorNotification(
                            String.format(ResManager.loadKDString("%s不能为空。", "SrcRegExpertEdit_1", "scm-src-formplugin", new Object[0])
                            , displayName));
                    return;
                }
                // The current bill, audit opinion included, is saved here, before the operation
                // itself proceeds.
                SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity(true)});
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter filter = null;
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key) {
            case "org":
                // 专家审批组织过滤
                filter = this.getOrgFilter();
                // A null filter means no matching audit-org records, so the lookup is cancelled
                // with a tip instead of showing every organization.
                if (null != filter) {
                    final ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    showParameter.getListFilterParameter().setFilter(filter);
                } else {// 未维护专家审批组织时取消选择
                    this.getView().showTipNotification(ResManager.loadKDString("请先维护专家审批组织。",
                            "SrcRegExpertEdit_3",
                            "scm-src-formplugin",
                            new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    public QFilter getOrgFilter() {

        // Only src_auditorg rows whose org has enable "1" are read, and only the org column is
        // fetched.
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("org.enable", "=", "1");
        DynamicObjectCollection auditOrgs = QueryServiceHelper.query("src_auditorg",
                "org", filters);
        QFilter filter = null;
        // If the query returns null or no rows, null is returned and the caller treats that as
        // "nothing to choose from".
        if (auditOrgs == null || auditOrgs.size() == 0) {
            return filter;
        }
        // The set drops duplicate org ids, so an org listed twice appears once in the "in" filter.
        Set<Long> orgList = new HashSet<>();
        for (DynamicObject obj : auditOrgs) {
            orgList.add(obj.getLong("org"));
        }
        filter = new QFilter("id", "in", orgList);
        return filter;
    }

}
