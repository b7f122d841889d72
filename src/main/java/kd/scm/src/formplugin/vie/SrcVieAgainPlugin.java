/*
 * Form plugin for the re-negotiation dialog. Before binding it puts the project and source bill
 * ids from the show parameters into the model. It copies the compete bill's rule fields into the
 * model and works out which round the user is confirming. It also limits the price tendency
 * options to the bidding type. Confirm is blocked when an opening date is given with a zero
 * duration, and a successful confirm refreshes the parent view and closes the dialog.
 */
package kd.scm.src.formplugin.vie;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * @Description 再议价窗体插件
 */
public class SrcVieAgainPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Order matters: setVieTurns reads the project set here, and setTendencyScope runs after
        // the compete bill's rule fields have been copied into the model.
        setProjectId();
        setVieTurns();
        setTendencyScope();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        if (StringUtils.equals("confirm", key)) {
            Date turnsopendate = this.getModel().getDataEntity().getDate("turnsopendate");
            int turnsbidtime = this.getModel().getDataEntity().getInt("turnsbidtime");
            // The zero-duration check applies only when an opening date is set, so a blank date
            // with duration 0 passes.
            if (null != turnsopendate && 0 == turnsbidtime) {
                getView().showTipNotification(ResManager
                    .loadKDString("竞价时长(分钟)不能为0。", "SrcVieAgainPlugin_0", "scm-src-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        // The dialog closes only after a successful confirm. A failed confirm leaves it open for
        // correction.
        if (evt.getOperateKey().equals("confirm") && evt.getOperationResult().isSuccess()) {
            PdsCommonUtils.refreshParentView(this.getView());
            this.getView().close();
        }
    }

    /**
     * 设置项目ID
     */
    private void setProjectId() {
        Map<String, Object> paramMap = getView().getFormShowParameter().getCustomParams();
        long projectId = PdsCommonUtils.object2Long(paramMap.get("billid"));
        long srcbillId = PdsCommonUtils.object2Long(paramMap.get("srcbillid"));
        getModel().setValue("project", projectId);
        getModel().setValue("srcbillid", srcbillId);
    }

    /**
     * 设置价格走向范围
     */
    private void setTendencyScope() {
        Map<String, String> comboMap = new HashMap<>();
        // Type "A" offers option "1" (price decreases only) and any other type offers option "2"
        // (increases only). Option "3" (either way) is always added, so the list always has two
        // items.
        if (getModel().getValue("vietype").equals("A")) {
            comboMap.put("1", ResManager.loadKDString("只允许降价", "SrcVieAgainPlugin_1", "scm-src-formplugin", new Object[0]));
        } else {
            comboMap.put("2", ResManager.loadKDString("只允许加价", "SrcVieAgainPlugin_2", "scm-src-formplugin", new Object[0]));
        }
        comboMap.put("3", ResManager.loadKDString("允许加价或降价", "SrcVieAgainPlugin_3", "scm-src-formplugin", new Object[0]));

        ComboEdit tendency = ((ComboEdit) this.getControl("tendency"));
        tendency.setComboItems(ComboEditUtils.getComboList(comboMap));

    }

    /**
     * 设置再议价轮次
     */
    private void setVieTurns() {
        DynamicObject projectObj = getModel().getDataEntity().getDynamicObject("project");
        // Without a project there is nothing to copy or derive.
        if (null == projectObj) {
            return;
        }
        String bidStatus = projectObj.getString("bidstatus");
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        // 复制再议价规则信息

        // 1、查询报价单信息
        DynamicObject vieBillObj = BusinessDataServiceHelper.loadSingle(projectId, "src_competebill");
        // 2、更新再议价规则信息
        Control control = getControl("fieldsetpanelap");
        List<String> properties = DynamicObjectUtil.getContainerProperties((Container) control);
        // Only the fields placed inside the fieldsetpanelap container are copied from the compete
        // bill into the dialog model.
        PdsCommonUtils.copyDynamicObjectValue(vieBillObj, properties, Collections.emptySet(), this.getModel(), "", "");

        // 查询最新再议价轮次
        DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(vieBillObj, null);
        // 获取最新一轮次
        String turns = PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(projectId));
        // A latest negotiation turn of "0" hides the confirm button.
        if (turns.equals("0")) {
            getView().setVisible(Boolean.FALSE, "confirm");
        }
        // Start with no entry id and no timing. The branches below fill in the values that apply.
        Map<String, Object> turnsMap = new HashMap<>(4);
        turnsMap.put("entryid", null);
        turnsMap.put("turnsopendate", null);
        turnsMap.put("turnsbidtime", null);
        // 最新议价轮次
        turnsMap.put("turns", turns);
        // No re-negotiation round exists yet on the compete bill.
        if (null == turnsObj) {
            // 第一次再议价
            if (SrcVieStatusEnums.EVALUATING.getValue().equals(bidStatus)
                || SrcVieStatusEnums.CONFIRMED.getValue().equals(bidStatus)) {
                turnsMap.put("vieturns", "2");
                turnsMap.put("turnsbidstatus", SrcVieStatusEnums.BEENEXAMINED.getValue());
            } else {
                // 从报价中进入
                turnsMap.put("vieturns", "1");
                DynamicObject competeBillObj = BusinessDataServiceHelper.loadSingle(projectId, "src_competebill");
                turnsMap.put("turnsopendate", competeBillObj.getDate("opendate"));
                turnsMap.put("turnsbidtime", competeBillObj.getInt("bidtime"));
                turnsMap.put("turnsbidstatus", competeBillObj.getString("bidstatus"));
            }
        } else {
            bidStatus = turnsObj.getString("turnsbidstatus");
            String vieturns = turnsObj.getString("vieturns");
            turnsMap.put("entryid", turnsObj.get("id"));
            turnsMap.put("vieturns", turnsObj.getString("vieturns"));
            turnsMap.put("turnsopendate", turnsObj.getDate("turnsopendate"));
            turnsMap.put("turnsbidtime", turnsObj.getInt("turnsbidtime"));
            turnsMap.put("turnsbidstatus", bidStatus);
            // Confirmed ("C") locks the date and duration and hides confirm. Terminated ("D")
            // starts the next round, for example "3" becomes 4, with the entry id cleared so that
            // confirming adds a new row. Examined ("B") and any other status edit the existing row
            // by its entry id.
            switch (bidStatus) {
                case "C": // 已确认
                    getView().setEnable(Boolean.FALSE, "turnsopendate", "turnsbidtime");
                    getView().setVisible(Boolean.FALSE, "confirm");
                    break;
                case "D": // 已终止
                    turnsMap.put("entryid", null);
                    turnsMap.put("vieturns", Integer.parseInt(vieturns) + 1);
                    turnsMap.put("turnsbidstatus", SrcVieStatusEnums.BEENEXAMINED.getValue());
                    turnsMap.put("turnsopendate", null);
                    turnsMap.put("turnsbidtime", null);
                    break;
                case "B": // 已审核
                default:
            }
        }
        setTurnsInfo(turnsMap);
    }

    /**
     * @Description 设置轮次信息
     * @param turnsMap 轮次信息
     */
    private void setTurnsInfo(Map<String, Object> turnsMap) {
        // A null entry id tells the confirm handler to create a new round row rather than update
        // one.
        getModel().setValue("entryid", turnsMap.get("entryid"));
        getModel().setValue("turns", turnsMap.get("turns"));
        getModel().setValue("vieturns", turnsMap.get("vieturns"));
        getModel().setValue("turnsopendate", turnsMap.get("turnsopendate"));
        getModel().setValue("turnsbidtime", turnsMap.get("turnsbidtime"));
        getModel().setValue("turnsbidstatus", turnsMap.get("turnsbidstatus"));
    }

}
