/*
 * Drives the bid-start dialog. Before data binding, it sets the project from the caller's billid
 * parameter and fills the turn fields from that project's compete bill. When the confirm operation
 * finishes, it refreshes the parent view and closes the dialog.
 */
package kd.scm.src.formplugin.vie;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * @Description 竞争开始单据插件
 */
public class SrcVieStartPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // setProjectId must run first, because setVieTurns reads the project back from the model
        // and stops if it is null.
        setProjectId();
        setVieTurns();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        if (evt.getOperateKey().equals("confirm")) {
            PdsCommonUtils.refreshParentView(getView());
            getView().close();
        }
    }

    private void setProjectId() {
        Map<String, Object> paramMap = getView().getFormShowParameter().getCustomParams();
        // billid comes from the custom parameters of the show parameter that opened this form.
        long projectId = PdsCommonUtils.object2Long(paramMap.get("billid"));
        getModel().setValue("project", projectId);
    }

    private void setVieTurns() {
        DynamicObject projectObj = getModel().getDataEntity().getDynamicObject("project");
        if (null == projectObj) {
            return;
        }

        long projectId = SrmCommonUtil.getPkValue(projectObj);
        Map<String, Object> turnsMap = new HashMap<>(4);

        // 竞争单
        DynamicObject competeBillObj = BusinessDataServiceHelper.loadSingle(projectId, "src_competebill");
        // Plan open date, bid time and bid status are copied from the compete bill no matter which
        // branch below supplies the turns.
        turnsMap.put("turnsopendate", competeBillObj.getDate("planopendate"));
        turnsMap.put("turnsbidtime", competeBillObj.getInt("bidtime"));
        turnsMap.put("turnsbidstatus", competeBillObj.getString("bidstatus"));
        DynamicObject vieTurnsObj = PdsVieHelper.getLastVieTurnsObj(competeBillObj, null);
        if (null != vieTurnsObj) {
            turnsMap.put("turns", vieTurnsObj.getString("turns"));
            turnsMap.put("vieturns", vieTurnsObj.getString("vieturns"));
        } else {
            // 竞争单的上一轮商务谈判轮次
            String negTurns = PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(SrmCommonUtil.getPkValue(competeBillObj)));
            // Example: with no vie turns record and a last negotiation turn of "2", turns becomes
            // "2"; a null or "0" value gives the NEGOTIATE00 value instead. In both cases vieturns
            // starts at VIE01.
            if (null != negTurns && !"0".equals(negTurns)) {
                turnsMap.put("turns", negTurns);
            } else {
                turnsMap.put("turns", QuoteTurnsEnums.NEGOTIATE00.getValue());
            }
            turnsMap.put("vieturns", VieTurnsEnums.VIE01.getValue());
        }

        setTurnsInfo(turnsMap);
    }

    private void setTurnsInfo(Map<String, Object> turnsMap) {
        // setVieTurns never puts entryid in the map, so this call sets entryid to null. The other
        // keys map one-to-one to model fields of the same name.
        getModel().setValue("entryid", turnsMap.get("entryid"));
        getModel().setValue("turns", turnsMap.get("turns"));
        getModel().setValue("vieturns", turnsMap.get("vieturns"));
        getModel().setValue("turnsopendate", turnsMap.get("turnsopendate"));
        getModel().setValue("turnsbidtime", turnsMap.get("turnsbidtime"));
        getModel().setValue("turnsbidstatus", turnsMap.get("turnsbidstatus"));
    }
}
