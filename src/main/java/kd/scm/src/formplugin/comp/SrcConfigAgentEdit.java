/*
 * Configures the evaluator agent for review or bid evaluation. When agenttype is empty at binding,
 * it reads a default from the flow configuration of the parent bill's srctype, then stores the
 * matching user id in agentid. On save or submit, and on newly added rows, that id is copied into
 * each entry row's agent field, except for manual entry ("4"). Type "0" clears the rows on save or
 * submit. getAgentId maps each agent type to a user: the project creator, or the first member of a
 * role's bidder set for the project.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @Description 评审/评标-评委配置编辑插件
 */
public class SrcConfigAgentEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = getView().getParentView();
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        DynamicObject billObj = parentView.getModel().getDataEntity();
        // Only an empty agenttype triggers the lookup, so a saved configuration is not
        // overwritten.
        if (null == getModel().getValue("agenttype")) {
            //设置初值，从流程配置取
            long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
            String number = "isAgentScoreForBidAssess";//配置类型为评审/评标：评委配置（系统自动生成',或 者为  '人工录入'
            // Both aptitude-audit parents read the aptitude parameter. Every other parent reads
            // the bid-assessment parameter.
            if ("src_aptitudeaudit".equals(parentView.getEntityId())
                    || "src_aptitudeaudit2".equals(parentView.getEntityId())) {
                number = "isAgentScoreForAptitude";//配置类型为资格性审查：评委配置（系统自动生成',或 者为  '人工录入'
            }
            String agentType = (String) ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, number, "0",
                    SrmCommonUtil.getPkValue(billObj));
            this.getModel().setValue("agenttype", agentType);
            //写值
            this.getModel().setValue("agentid", getAgentId());
            // Marks the written defaults as unchanged so that opening the form does not leave
            // unsaved edits.
            getModel().setDataChanged(false);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opKey) {
            //暂存或提交时写上代理人ID
            case "save":
            case "submit":
                setAgentId();
                break;
        }
    }

    /**
     * 暂存或提交时写上代理人ID
     */
    public void setAgentId() {
        // A missing agenttype is treated as "0".
        String agentType = PdsCommonUtils.object2String(getModel().getValue("agenttype"), "0");
        if ("4".equals(agentType)) {// 人工录入
            return;
        }
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject row : rows) {
            // Type "0" clears agent on every row. Any other type except "4" writes the current
            // agentid into each row.
            if ("0".equals(agentType)) {
                row.set("agent", null);
            } else {
                row.set("agent", getModel().getValue("agentid"));
            }
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs evt) {
        //新增初值
        String agentType = PdsCommonUtils.object2String(getModel().getValue("agenttype"), "0");
        // Types "0" and "4" leave added rows empty. Other types prefill them with agentid.
        if ("0".equals(agentType) || "4".equals(agentType)) {// 对于人工录入
            return;
        }
        // Each added or inserted row is written at its own index.
        for (RowDataEntity rowData : evt.getRowDataEntities()) {
            this.getModel().setValue("agent", this.getModel().getValue("agentid"), rowData.getRowIndex());
        }
    }

    /**
     * 获取代理人ID
     * @return 代理人ID
     */
    public long getAgentId() {
        // Reads the parent bill. The project id used for the role lookups is that bill's primary
        // key.
        DynamicObject billObj = getView().getParentView().getModel().getDataEntity();
        long projectId = SrmCommonUtil.getPkValue(billObj);
        Set<Long> bidderSet = null;
        String agentType = PdsCommonUtils.object2String(getModel().getValue("agenttype"), "0");
        switch (agentType) {
            case "1"://项目创建人
                return billObj.getLong("creator.id");
            case "2"://采购负责人
                bidderSet = PdsCommonUtils.getBiddersByRoleNumber(projectId, "SYS001");
                // A null bidder set gives 0. Otherwise the first element from the set's iterator
                // is used.
                return null == bidderSet ? 0 : bidderSet.iterator().next();
            case "3"://需求提出部门的评委
                // The parent entity chooses the role: src_aptitudeaudit uses SYS019,
                // src_aptitudeaudit2 uses SYS020, and any other parent uses SYS017.
                if ("src_aptitudeaudit".equals(getView().getParentView().getEntityId())) {
                    bidderSet = PdsCommonUtils.getBiddersByRoleNumber(projectId, "SYS019");
                } else if ("src_aptitudeaudit2".equals(getView().getParentView().getEntityId())) {
                    bidderSet = PdsCommonUtils.getBiddersByRoleNumber(projectId, "SYS020");
                } else {
                    bidderSet = PdsCommonUtils.getBiddersByRoleNumber(projectId, "SYS017");
                }
                return null == bidderSet ? 0 : bidderSet.iterator().next();// 默认取需求提出部门对应的第一个人
            default:
                // Any other type, including "0" and "4", gives 0.
                return 0;
        }
    }
}
