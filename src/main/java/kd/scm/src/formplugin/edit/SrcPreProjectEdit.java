/*
 * Edit plugin for the pre-project bill. Field changes push header values into the demand
 * component, relink the chosen demand record to this bill, or reset the sourcing flow. The F7
 * pickers for source and srctype get filters built from the current bill. Before binding it
 * filters the sourcing mode combo and sets the business type default. Before save or submit it
 * fills numbering, status and node defaults. The plugin registers itself as the F7 listener in
 * registerListener, so its beforeF7Select receives picker events.
 */
package kd.scm.src.formplugin.edit;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.carryvalue.PdsCarryValueFacade;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * 预立项编辑插件
 */
public class SrcPreProjectEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);

        String fieldKey = evt.getProperty().getName();
        switch (fieldKey) {
            case "billno":
            case "bidname":
            case "org_tmp":
            case "srctype":
                // Any change to these four header fields carries values, keyed by org_tmp, into
                // the src_demand_comp component.
                PdsCarryValueFacade.carryValueToComponent(this.getView(), "org_tmp", Collections.singletonList("src_demand_comp"));
                break;
            case "source":
                reloadDemandComp(evt);
                // The reload runs after the demand records are relinked and saved, so the
                // component reads the new link.
                this.getView().invokeOperation("reloadcomp");
                break;
            case "biztype":
                SrcProjectUtil.resetSoureFlow(this.getView(), evt);
                break;
            default:
                break;
        }
    }

    public void reloadDemandComp(PropertyChangedArgs evt) {
        // Only the first change-set entry is used. The previously chosen demand is unlinked first,
        // with its parent id cleared to 0 and its entity keys set to null; then the new one is
        // pointed at this bill.
        if (null != evt.getChangeSet()[0].getOldValue()) {
            DynamicObject valueObj = (DynamicObject) evt.getChangeSet()[0].getOldValue();
            DynamicObject demandObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(valueObj), "src_demand", "parentid,pentitykey,entitykey");
            setDemandCompValue(demandObj, 0L, null, null);
        }
        if (null != evt.getChangeSet()[0].getNewValue()) {
            DynamicObject valueObj = (DynamicObject) evt.getChangeSet()[0].getNewValue();
            DynamicObject demandObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(valueObj), "src_demand", "parentid,pentitykey,entitykey");
            // The new demand is tied to this bill's primary key under entity src_preproject and
            // component src_demand_comp.
            setDemandCompValue(demandObj, SrmCommonUtil.getPkValue(this.getModel().getDataEntity()), "src_preproject", "src_demand_comp");
        }
    }

    public void setDemandCompValue(DynamicObject demandObj, long praentId, String pentityKey, String entityKey) {
        demandObj.set("parentid", praentId);
        demandObj.set("pentitykey", pentityKey);
        demandObj.set("entitykey", entityKey);
        // The demand is saved immediately, whether or not the bill itself is later saved.
        PdsCommonUtils.saveDynamicObjects(demandObj);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit sourcetype = this.getControl("sourcetype");
        if (Objects.nonNull(sourcetype)) {
            sourcetype.addBeforeF7SelectListener(this);
        }
        BasedataEdit srcType = this.getControl("srctype");
        if (Objects.nonNull(srcType)) {
            srcType.addBeforeF7SelectListener(this);
        }
        // 为source字段注册F7选择监听
        BasedataEdit source = this.getControl("source");
        if (Objects.nonNull(source)) {
            source.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 寻源方式根据所选标段类型过滤
        SrcProjectUtil.getManageTypeComboByTenderType(getModel().getDataEntity(), this.getView());
        // 业务类型默认值
        SrcProjectUtil.setBizTypeDefaultValue(this.getModel());
        // Resets the dirty flag so that defaults written during binding do not count as user
        // edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                setDefaultValue();
                break;
            default:
                break;
        }
    }

    public void setDefaultValue() {
        DynamicObject billObj = this.getModel().getDataEntity();
        PdsCommonUtils.setBillNo(this.getView().getEntityId(), billObj);
        // Source type and source class are overwritten from the chosen srctype's references on
        // every save or submit.
        getModel().setValue("sourcetype", billObj.getLong("srctype.sourcetype.id"));
        getModel().setValue("sourceclass", billObj.getLong("srctype.sourceclass.id"));
        if (StringUtils.isBlank(getModel().getValue("billstatus"))) {
            getModel().setValue("billstatus", BillStatusEnum.SAVE.getVal());
        }
        String bizStatus = billObj.getString("bizstatus");
        // A blank or not-started business status is moved to processing. Any other status is kept.
        if (StringUtils.isBlank(bizStatus) || ProcessStatusEnums.NOTSTARTED.getValue().equals(bizStatus)) {
            getModel().setValue("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
        }
        // 未设置当前节点时默认为预立项节点，并带出节点名称
        if (null == getModel().getValue("currentnode")) {
            getModel().setValue("currentnode", PdsBizNodeEnums.PREPROJECT.getId());
            // The name is read after currentnode is set, relying on that setValue to have
            // populated the reference on billObj.
            getModel().setValue("currentnodename", billObj.getString("currentnode.name"));
        }
        getModel().setValue("ispreproject", true);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        switch (key) {
            case "source":
                setSourceSelect(evt);
                break;
            case "srctype":
                setSrctypeSelect(evt);
                break;
            default:
                break;
        }
    }

    private void setSourceSelect(BeforeF7SelectEvent evt) {
        long billId = SrmCommonUtil.getPkValue(getModel().getDataEntity());
        long srctypeId = getModel().getDataEntity().getLong("srctype.id");
        // Lists only audited demand records whose srctype2 equals this bill's srctype. The
        // greater-than-zero condition means nothing matches while srctype is empty (id 0). Records
        // must also pass the parentid filter built from this bill's id and have project 0 in
        // entryentity.
        QFilter qfilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal());
        qfilter.and("srctype2", QCP.equals, srctypeId);
        qfilter.and("srctype2", QCP.large_than, 0);
        qfilter.and(ExtFilterUtils.getStringFilter("parentid", String.valueOf(billId)));
        qfilter.and("entryentity.project", QCP.equals, 0);
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qfilter);
    }

    private void setSrctypeSelect(BeforeF7SelectEvent evt) {
        // Only sourcing types with a node entry for the pre-project node are offered. The scheme
        // filter src_project_srctype_filter is applied on top, with the current sourcetype id and
        // ismustinput set to 1.
        QFilter qfilter = new QFilter("entrynode.biznode", QCP.equals, PdsBizNodeEnums.PREPROJECT.getId());
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qfilter);
        Map<String, Object> paramMap = new HashMap<String, Object>(2);
        long sourcetypeId = getModel().getDataEntity().getLong("sourcetype.id");
        paramMap.put("sourcetype", sourcetypeId);
        paramMap.put("ismustinput", "1");
        SchemeFilterUtils.setSchemeF7Filter(evt, getModel().getDataEntity(), "src_project_srctype_filter", paramMap);
    }

}
