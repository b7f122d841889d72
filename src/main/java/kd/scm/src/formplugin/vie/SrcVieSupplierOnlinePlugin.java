/*
 * Fills the "entryentity" grid with one row per supplier in the current bargaining round, showing
 * whether each supplier is online, its sign-in time and a count. The grid is rebuilt when new data
 * is created and on the "refresh" operation. The "initial" operation first removes the
 * online-status entry, keyed from a context built from the parent view, and then rebuilds the
 * grid. Project, round and bargaining round come from the view's custom parameters, and both
 * rounds fall back to enum defaults when absent.
 */
package kd.scm.src.formplugin.vie;

import java.util.EventObject;
import java.util.Set;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.vie.SrcVieFactory;

/**
 * @Description 供应商参与在线议价
 */
public class SrcVieSupplierOnlinePlugin extends AbstractFormPlugin {

	@Override
    public void afterCreateNewData(EventObject e) {
        createEntry();
    }
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate operate = (AbstractOperate)evt.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
		case "refresh":
			createEntry();
			break;
		case "initial":
			// The status key comes from a context built from the parent view, not from this form's
			// own parameters. Removing it under that key clears the online state before the rows
			// are read again.
			PdsVieContext context = SrcVieFactory.createVieContext(getView().getParentView());
			String statusKey = PdsVieHelper.getSupplierVieOnlineKey(context);
			PdsVieHelper.getInstance().remove(statusKey);
			createEntry();
			break;
		default:
			break;
		}
	}
	
	/**
     * 生成分录行
     */
    public void createEntry() {
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Old rows are cleared first, so an empty or null supplier set leaves an empty grid
        // instead of stale rows.
        model.deleteEntryData("entryentity");
        Set<Long> supplierIds = PdsVieHelper.getAllVieSupplierIdSet(getProjectId(), getTurns());
        // Returning here happens before beginInit, so no init bracket is left open.
        if (null == supplierIds || supplierIds.size() == 0) {
        	return;
        }
        PdsVieContext context = new PdsVieContext();
        context.setProjectId(getProjectId());
        context.setTurns(this.getTurns());
        context.setVieturns(this.getVieTurns());
        // Rows are created in one batch between beginInit and endInit, and index ties each set
        // call to its row.
        model.beginInit();
        TableValueSetter ts = new TableValueSetter(new String[0]);
        int index = 0;
        for (long supplierId : supplierIds) {
        	ts.set("supplier", Long.valueOf(supplierId), index);
        	context.setSupplierId(supplierId);
        	String[] status = PdsVieHelper.getSupplierOnlineStatus(context);
            // A first status element of "0" marks the supplier offline and blanks time and count.
            // Otherwise status[0] is stored as the count and status[1] is parsed as the sign-in
            // time. For example, a status of "3" plus a time string gives isonline true and count
            // "3".
            if ("0".equals(status[0])) {
                ts.set("isonline", Boolean.valueOf(false), index);
                ts.set("signintime", null, index);
                ts.set("count", null, index);
            } else {
                ts.set("isonline", Boolean.valueOf(true), index);
                ts.set("signintime", DateUtil.string2date(status[1], "yyyy-MM-dd HH:mm:ss"), index);
                ts.set("count", status[0], index);
            }
            index++;
        }
        model.batchCreateNewEntryRow("entryentity", ts);
        model.endInit();
        // Refreshes the grid control so the rebuilt rows are shown.
        this.getView().updateView("entryentity");
    }
    
    /**
	 * 获取单据主键项目ID
	 */
	private long getProjectId() {
        return PdsCommonUtils
                .object2Long(PdsCommonUtils.getCustomParamValue(getView(), "project"));
    }    
    
    /**
     *  当前轮次
     */
    private String getTurns() {
    	Object turnsObj = PdsCommonUtils.getCustomParamValue(getView(), "turns");
    	// Falls back to NEGOTIATE00 when the "turns" parameter is missing.
    	return PdsCommonUtils.object2String(turnsObj, QuoteTurnsEnums.NEGOTIATE00.getValue());
    }
    
    /**
     *  当前议价轮次
     */
    private String getVieTurns() {
    	Object vieTurnsObj = PdsCommonUtils.getCustomParamValue(getView(), "vieturns");
    	// Falls back to VIE01 when the "vieturns" parameter is missing.
    	return PdsCommonUtils.object2String(vieTurnsObj, VieTurnsEnums.VIE01.getValue());
    }
    
}
