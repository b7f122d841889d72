/*
 * Prepares negotiation detail rows before they are saved, but only when the view is opened from a
 * negotiation bill parent. It rejects an empty entry list, writes a bill type on every row, and
 * for the two offline negotiation types recomputes local-currency prices and amounts through the
 * shared calculation helper. The steps run in that order, so the bill type is already written when
 * the local amounts are calculated.
 */
package kd.scm.src.formplugin.negotiate;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.calc.SrcGlobalCalcContext;

public class SrcNegotiatePreSaveData implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        preSaveData(context);
    }

    protected void preSaveData(ExtPluginContext context) {
        // Requires a parent view; a parent of any other entity, or the purchase-list item view
        // itself, ends processing with no changes.
        if(!"src_negotiatebill".equals(context.getView().getParentView().getEntityId())){
            return;
        }

        //采购清单项不计算本币
        if(Objects.equals(context.getView().getEntityId(), "src_purlist_item")){
            return;
        }

        DynamicObjectCollection purlistObjs = context.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // An empty entry list fails the save with a message and skips both the bill-type and
        // currency steps.
        if(purlistObjs.size() == 0){
            getUnSuccedResult(context,ResManager.loadKDString("议价单信息为空,不允许保存/提交。", "SrcNegotiatePreSaveData_0", "scm-src-formplugin", new Object[0]));
            return;
        }

        initBillType(context);

        // The negotiation type here comes from the parent bill, whereas initBillType reads it from
        // this view's own data.
        String negotiateType = context.getView().getParentView().getModel().getDataEntity().getString("negotiatetype");
        //线下议价需要计算本币
        if(Objects.equals(SrcNegotiatetypeEnums.OFFLINE_PURLIST.getValue(),negotiateType)
				|| Objects.equals(SrcNegotiatetypeEnums.OFFLINE_PACKAGE.getValue(),negotiateType)){
            calcLocalAmount(context,purlistObjs);
        }
    }
	/**
	 * Writes one bill type into the billtype field of every entry row, "4" for the two offline
	 * negotiation types and "3" for anything else; with zero rows the loop does nothing.
	 */
	private void initBillType(ExtPluginContext context) {
		DynamicObject data = context.getView().getModel().getDataEntity(true);
		DynamicObjectCollection cols = data.getDynamicObjectCollection("entryentity");
		int rowCount = cols.size();
		String negotiateType = data.getString("negotiatetype");
		String billType = "3";
		if (SrcNegotiatetypeEnums.OFFLINE_PURLIST.getValue().equals(negotiateType)
				|| SrcNegotiatetypeEnums.OFFLINE_PACKAGE.getValue().equals(negotiateType)) {
			billType = "4";
		}
		for(int i =0;i<rowCount;i++){
            context.getView().getModel().setValue("billtype", billType, i);
		}
		
	}
    /**
     * Builds a comparison calculation context for the parent's project id, hands it the entry rows
     * as an array, and runs the local price and amount calculation over those rows.
     */
    private void calcLocalAmount(ExtPluginContext context,DynamicObjectCollection purlistObjs) {
        //本币计算处理
        long projectId = context.getView().getParentView().getModel().getDataEntity().getLong("project.id");
        SrcCalcContext calcContext = SrcCalcHelper.createContext("src_compare",projectId,new SrcGlobalCalcContext(),false);
        calcContext.setPurlistObjs(purlistObjs.toArray(new DynamicObject[purlistObjs.size()]));
        SrcCalcHelper.getCalcLocalAmountInstance().calcLocalPriceAndAmount(calcContext);
    }
}
