/*
 * Keeps a temporary organization selector, "org_tmp", in sync with the stored "org" field across
 * several sourcing forms. beforeBindData writes a default org. afterBindData copies org into
 * org_tmp and makes org_tmp mandatory; both hooks then clear the dirty flag. Choosing org_tmp
 * writes org, and an org change sets the base currency of that org either on this form or, for
 * "src_project", on two sub pages found through cached page ids. Saving requires org_tmp and then
 * calls savePurOrg on the model.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcCurrencyUtil;
import kd.scm.src.common.util.SrcAppCache;

public class SrcPurchaseOrgEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Cache keys that hold the page ids of the base info and rule sub pages used on project forms.
     */
    private static final String BASEINFOPAGEID = "baseinfopageid";
    private static final String VIE_RULE_PAGE_ID = "vierulepageid";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit orgTmpEdit = this.getView().getControl("org_tmp");
        // Some forms have no org_tmp control, so the listener is added only when it exists.
        if (orgTmpEdit != null) {
            orgTmpEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        if ("org_tmp".equals(key)) {
            // Expert forms get an unfiltered organization list.
            if("src_expert".equals(this.getView().getEntityId())){
                return;
            }
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter()
                    .getShowParameter();
            // The list is filtered on "id" by the organization filter built for this form's entity
            // id.
            showParameter.getListFilterParameter()
                    .setFilter(PdsCommonUtils.setOrgFilter("id", this.getView().getEntityId()));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        String key = ((FormOperate) e.getSource()).getOperateKey();
        if ("save".equals(key)) {
            DynamicObject orgTmp = this.getModel().getDataEntity().getDynamicObject("org_tmp");
            if (Objects.isNull(orgTmp)) {
                // A save without an organization is cancelled with a tip, and savePurOrg does not
                // run.
                getView().showTipNotification(
                        ResManager.loadKDString("请填写采购组织/需求组织。", "SrcPurchaseOrgEdit_1", "scm-src-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            // Runs only after org_tmp has been confirmed present.
            PdsCommonUtils.savePurOrg(this.getModel());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Only the first change set entry is read; a cleared value returns early, so clearing
        // org_tmp leaves org and currency unchanged.
        Object newValue = e.getChangeSet()[0].getNewValue();
        if (Objects.isNull(newValue)) {
            return;
        }
        String entityId = this.getView().getEntityId();
        switch (fieldKey) {
            case "org_tmp":
                // Writing org raises this handler again for "org", which then fills the currency.
                getModel().setValue("org", ((DynamicObject) newValue).getPkValue());
                if (Objects.equals("src_expert", entityId)) {
                    // Expert forms also take the chosen organization as the creating organization.
                    getModel().setValue("createorg", ((DynamicObject) newValue).getPkValue());
                }
                getModel().setValue("org", ((DynamicObject) newValue).getPkValue());
                if (Objects.equals(this.getView().getEntityId(), "src_project")) { return; }
                if (Objects.equals(this.getView().getEntityId(), "src_expert")) { return; }
                break;
            case "org":
                if (Objects.equals("src_expert", entityId) || Objects.equals("src_myexpert", entityId)
                        || Objects.equals("src_myexpertchg", entityId)) {
                    // 专家相关页面不设置币别
                } else if (Objects.equals(entityId, "src_project")) {
                    // Project forms keep their currency on sub pages, so both cached sub pages are
                    // updated instead of this model.
                    setCompCurr(BASEINFOPAGEID, newValue);
                    setCompCurr(VIE_RULE_PAGE_ID, newValue);
                } else {
                    // Other forms take the base currency of the new organization directly.
                    getModel().setValue("currency",
                            SrcCurrencyUtil.getBaseCurrIdByOrg(((DynamicObject) newValue).getPkValue()));
                }
                break;
            default:
                break;
        }
    }

    private void setCompCurr(String key, Object newValue) {
        // The page id comes from the cache; if no view matches it, nothing is set.
        String pageId = (String) SrcAppCache.get(key, String.class, getView());
        IFormView iFormView = getView().getView(pageId);
        if (Objects.nonNull(iFormView)) {
            iFormView.getModel().setValue("currency",
                    SrcCurrencyUtil.getBaseCurrIdByOrg(((DynamicObject) newValue).getPkValue()));
            // Pushes the sub page's currency change to its client.
            getView().sendFormAction(iFormView);// 同步视图
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 将org字段的值赋值到采购组织中去
        getModel().setValue("org_tmp", getModel().getDataEntity().getDynamicObject("org"));
        // 设置org_tmp字段为必录
        PdsCommonUtils.setFieldMastInput(this.getView(), "org_tmp", true);
        // Clears the dirty flag so the copy into org_tmp does not count as an unsaved user edit.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Sets the default organization for this entity before binding, then marks the model
        // unchanged.
        PdsCommonUtils.setDefaultOrg(getModel(), getView().getEntityId());
        getModel().setDataChanged(false);
    }
}
