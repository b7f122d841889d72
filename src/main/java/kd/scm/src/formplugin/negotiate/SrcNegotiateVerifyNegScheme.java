/*
 * Enforces the project's negotiation scheme when its sourcing flow configuration enables
 * negotiation control. The scheme is loaded from the project base data and checked by its
 * negotiatetype code: "1" rejects outright, "2" limits how many rounds each selected row may
 * already have had, and "3" skips every check. Any scheme that passes those codes must also list
 * the business node of the current bill, or the request is refused.
 */
package kd.scm.src.formplugin.negotiate;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;

/**
 * 校验议价次数和议价方案
 */
public class SrcNegotiateVerifyNegScheme implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        verifyNegScheme(context);
    }

    protected void verifyNegScheme(ExtPluginContext context) {
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("srctype"));
        boolean isNeedNegotiateControl = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isNeedNegotiateControl", false,SrmCommonUtil.getPkValue(context.getProjectObj())));
        // With control off, or no scheme attached to the project, no rule applies and the context
        // is left as is.
        if (!isNeedNegotiateControl) {
        	return;
        }
        StringBuilder message = new StringBuilder();
        DynamicObject negSchemeObj = getNegSchemeObj(context);
        if (null == negSchemeObj) {
        	return;
        }
        //不启用
        if ("3".equals(negSchemeObj.getString("negotiatetype"))) { 
            return;
        }
        //不允许议价
        if ("1".equals(negSchemeObj.getString("negotiatetype"))) {
            message.append(negSchemeObj.getString("name"));
            message.append(ResManager.loadKDString(" 不允许议价。", "SrcNegotiateVerifyNegScheme_1", "scm-src-formplugin", new Object[0]));
            getUnSuccedResult(context, message.toString());
            return;
        }
        if ("2".equals(negSchemeObj.getString("negotiatetype"))) {
            // Row-count failures are listed together under the scheme name, one line per offending
            // row, rather than stopping at the first.
            StringBuilder sb = veriryNegTurns(context, negSchemeObj.getInt("count"));
            if (null != sb && sb.length() > 0) {
            	message = new StringBuilder(negSchemeObj.getString("name")).append("\n").append(sb);
                getUnSuccedResult(context, message.toString());
                return;
            }
        }
        // The node check runs only when the bill's entity name resolves to a positive
        // business-node id; zero or below skips it.
        String entityName = context.getBillObj().getDataEntityType().getName();
        long bizNodeId = ExtFilterUtils.getBizNodeId(entityName);
        if(bizNodeId>0) {
        	Set<Long> bizNodeSet = MultiBasedataUtils.getBasedataIdSet(negSchemeObj, "biznode");
        	//若议价方案不包含当前业务节点，则不允许发起议价
        	if(!bizNodeSet.contains(bizNodeId)) {
        		context.setSucced(false);
        		message.append(negSchemeObj.getString("name"));
        		message.append(ResManager.loadKDString(" 没有包含当前业务节点，不允许发起议价。", "SrcNegotiateVerifyNegScheme_7", "scm-src-formplugin", new Object[0]));
        		context.setMessage(message.toString());
        		return;
        	}
        }
        
    }

    /**
     * 获取议价方案
     */
    public DynamicObject getNegSchemeObj(ExtPluginContext context) {
        // Loads only the negscheme field of the project base record whose id equals the project's
        // primary key, returning null when no record is found or the field is empty.
        QFilter qfilter = new QFilter("id", "=", SrmCommonUtil.getPkValue(context.getProjectObj()));
        DynamicObject baseInfoObj = BusinessDataServiceHelper.loadSingle("src_project_base", "negscheme", qfilter.toArray());
        if(null != baseInfoObj && null != baseInfoObj.get("negscheme")) {
        	return baseInfoObj.getDynamicObject("negscheme");
        }
        
        return null;
    }

    /**
     * 验证议价次数
     */
    public StringBuilder veriryNegTurns(ExtPluginContext context, int count) {
        // Checks only the rows selected in the entry grid. The turns field is taken as the current
        // round, so one is subtracted to get the rounds already negotiated: with turns 3 and count
        // 2 the row has had 2 rounds, 2 >= 2, and it is reported by its one-based row number.
        // Returns null when the view has no model, and an empty builder when every row passes.
        IFormView view = context.getView();
        IDataModel model = view.getModel();
        if (null == model) {
            return null;
        }
        EntryGrid entryGrid = view.getControl("entryentity");
        StringBuilder sb = new StringBuilder();
        int[] selectRows = entryGrid.getSelectRows();
        for (int i = 0; i < selectRows.length; i++) {
        	int index = selectRows[i];
        	int seq = index+1;
            int turns = Integer.parseInt(model.getValue("turns", index).toString()) - 1;//已议价次数
            String materialnane = model.getValue("materialnane", index).toString();
            if (turns >= count) {
                sb = sb.append(
                        String.format(ResManager.loadKDString("第%1$s行（%2$s）：已议价次数(%3$s)大于等于允许议价次数(%4$s)，请勿添加到议价单。", "SrcNegotiateVerifyNegScheme_6", "scm-src-formplugin", new Object[0]), seq,
                                materialnane, turns, count))
                        .append('\n');
            }
        }

        return sb;
    }
}
