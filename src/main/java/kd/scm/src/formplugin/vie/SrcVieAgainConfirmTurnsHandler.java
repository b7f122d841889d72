/*
 * Applies a confirmed re-negotiation to the project's compete bill and keeps its list of bidding
 * rounds in step. The compete bill is loaded by the project id. On the first re-negotiation a
 * round-1 row is added, recording the original bidding. The header then takes the new opening
 * date, duration and status, and the pause and extension state is cleared. Except for round 1, the
 * current round's row is then found by entry id, or a new one is added. Shared rule fields are
 * copied by name through a property list that ignores the "turns" text in names. The compete bill
 * is saved once, at the end.
 */
package kd.scm.src.formplugin.vie;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * @Description 确认启动再议价
 */
public class SrcVieAgainConfirmTurnsHandler implements ISrcVieAgainConfirmHandler {
    
    private static final long serialVersionUID = 1L;
    
    /*
     * (non-Javadoc)
     * @see kd.scm.src.formplugin.vie.ISrcVieAgainConfirmHandler#process(kd.bos.dataentity.entity.DynamicObject)
     */
    @Override
    public void process(DynamicObject billObj) {
        // An entry id of 0 means no existing round row was chosen in the dialog, so a new row is
        // wanted.
        long entryId = PdsCommonUtils.object2Long(billObj.get("entryid"));
        //1、 根据项目主键，查询报价单详情
        long projectId = billObj.getLong("project.id");
        DynamicObject competeBillObj = BusinessDataServiceHelper.loadSingle(projectId, "src_competebill");
        DynamicObjectCollection turnsObjs = competeBillObj.getDynamicObjectCollection("entryentityturns");
        // 第一次再议价
        if ("2".equals(billObj.getString("vieturns")) && entryId == 0) {
            createFirstTurns(turnsObjs, competeBillObj);
        }
        // 更新报价单上信息
        updateCompeteBill(competeBillObj, billObj);
        // Round "1" means the original bidding is being confirmed. Only the header is updated and
        // no round row is created or changed.
        if (!"1".equals(billObj.getString("vieturns"))) {
            // 2.1、创建或更新报价轮次
            DynamicObject turnsObj = getOrCreateTurnsObj(billObj, turnsObjs, entryId);
            updateCurrentTurns(turnsObj, billObj, competeBillObj);
        }
        // 2.2、保存报价单及轮次信息
        PdsCommonUtils.saveDynamicObjects(competeBillObj);
    }
    
    /**
     * @Description  更新报价单上信息
     * @param competeBillObj 报价单
     * @param billObj 再议价单据
     */
    private void updateCompeteBill(DynamicObject competeBillObj, DynamicObject billObj) {
        // With an empty prefix, rule fields that both objects share are copied from the dialog
        // bill to the header under the same names.
        updateOtherVieRules(billObj, competeBillObj, "");
        competeBillObj.set("opendate", billObj.getDate("turnsopendate"));
        competeBillObj.set("planopendate", billObj.getDate("turnsopendate"));
        competeBillObj.set("bidtime", billObj.getInt("turnsbidtime"));
        competeBillObj.set("bidstatus", billObj.getString("turnsbidstatus"));
        // Pause, remaining-time, extension and last-quote values are reset, so the new round
        // starts without state left over from the previous one.
        competeBillObj.set("pausetime", null);
        competeBillObj.set("bidrestoftime", null);
        competeBillObj.set("pauseamt", null);
        competeBillObj.set("pausestarttime", null);
        competeBillObj.set("addtimecount", 0);
        competeBillObj.set("addtime", null);
        competeBillObj.set("lastquotedate", null);
    }
    
    /**
     * @Description 第一次再议价，需要往分录添加首轮信息
     * @param turnsObjs 轮次分录
     */
    private void createFirstTurns(DynamicObjectCollection turnsObjs, DynamicObject competeBillObj) {
        DynamicObject firstTurnsObj = turnsObjs.addNew();
        PdsCommonUtils.setPrimaryKey(firstTurnsObj);
        // The prefix "turns" goes to the copy helper together with a property list whose names
        // have had "turns" removed. Header fields and round-row fields that differ only by that
        // text therefore count as one property.
        updateOtherVieRules(competeBillObj, firstTurnsObj, "turns");
        firstTurnsObj.set("seq", 1);
        firstTurnsObj.set("turns", "1");
        firstTurnsObj.set("vieturns", "1");
        firstTurnsObj.set("turnsopendate", competeBillObj.getDate("opendate"));
        firstTurnsObj.set("turnsbidtime", competeBillObj.getInt("bidtime"));
        firstTurnsObj.set("turnsbidstatus", SrcVieStatusEnums.CONFIRMED.getValue());
    }
    
    /**
     * @Description 将之前未确认的轮次修改为已确认状态
     * @param turnsObjs 轮次分录
     */
    private void updatePreviousTurns(DynamicObjectCollection turnsObjs, DynamicObject billObj) {
        int currentTurn = billObj.getInt("vieturns");
        // Selects earlier rounds that are not yet confirmed. For example, with current round 4 and
        // rows for rounds 2 (confirmed) and 3 (examined), only the round-3 row is switched to
        // confirmed.
        List<DynamicObject> rows = turnsObjs.stream().filter(e -> (e.getInt("vieturns") < currentTurn)
            && !e.getString("turnsbidstatus").equals(SrcVieStatusEnums.CONFIRMED.getValue()))
            .collect(Collectors.toList());
        if (rows.size() > 0) {
            for (DynamicObject row : rows) {
                row.set("turnsbidstatus", SrcVieStatusEnums.CONFIRMED.getValue());
            }
        }
    }
    
    /**
     * @Description 更新当前轮次
     * @param turnsObj 当前轮次分录行
     */
    private void updateCurrentTurns(DynamicObject turnsObj, DynamicObject billObj, DynamicObject competeBillObj) {
        // Null when an entry id was given but no row with that key exists. Nothing is updated
        // then.
        if (null == turnsObj) {
            return;
        }
        updateOtherVieRules(competeBillObj, turnsObj, "turns");
        turnsObj.set("vieturns", billObj.getString("vieturns"));
        turnsObj.set("turnsopendate", billObj.getDate("turnsopendate"));
        turnsObj.set("turnsbidtime", billObj.getInt("turnsbidtime"));
        turnsObj.set("turnsbidstatus", billObj.getString("turnsbidstatus"));
        // The row is stamped with the project's latest negotiation turn, not with a value from the
        // dialog.
        turnsObj.set("turns",
            PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(billObj.getLong("project.id"))));
    }
    
    /**
     * @Description 按分录主键查找轮次行，无主键时新增轮次行
     */
    private DynamicObject getOrCreateTurnsObj(DynamicObject billObj, DynamicObjectCollection turnsObjs, long entryId) {
        DynamicObject turnsObj = null;
        // An existing row is matched on its primary key. If none matches, null is returned and
        // earlier rounds are not closed.
        if (entryId != 0) {
            for (DynamicObject obj : turnsObjs) {
                if (PdsCommonUtils.object2Long(obj.getPkValue()) == entryId) {
                    turnsObj = obj;
                    break;
                }
            }
            return turnsObj;
        }
        // From round 3 onwards, every earlier round still open is marked confirmed before the new
        // row is added.
        if (!"2".equals(billObj.getString("vieturns"))) {
            // 非第一次再议价 将之前的轮次修改为已确认状态
            updatePreviousTurns(turnsObjs, billObj);
        }
        turnsObj = turnsObjs.addNew();
        PdsCommonUtils.setPrimaryKey(turnsObj);
        // The new row's seq is the collection size after adding it, so with two rows present the
        // new one gets seq 3.
        turnsObj.set("seq", turnsObjs.size());
        return turnsObj;
    }
    
    /**
     * Copies the values of every property that both objects expose, after the "turns" text has
     * been stripped from the names.
     */
    public void updateOtherVieRules(DynamicObject sourceObj, DynamicObject targetObj, String prefix) {
        List<String> properties = getProperties(sourceObj, targetObj);
        PdsCommonUtils.copyDynamicObjectValue(sourceObj, targetObj, properties, Collections.emptySet(), -1, "",
            prefix);
    }
    
    /**
     * Only names present on both sides are copied, so fields unique to one object are skipped.
     */
    private List<String> getProperties(DynamicObject sourceObj, DynamicObject targetObj) {
        List<String> properties = getProperties(sourceObj);
        List<String> properties2 = getProperties(targetObj);
        return PdsCommonUtils.getIntersectList(properties, properties2);
    }
    
    private List<String> getProperties(DynamicObject billObj) {
        List<String> properties = null;
        // Re-negotiation bills contribute their entry properties, while other objects, such as the
        // compete bill or a round row, contribute all of their properties.
        if ("src_vie_again".equals(billObj.getDataEntityType().getName())
            || "src_vie_again_region".equals(billObj.getDataEntityType().getName())) {
            properties = DynamicObjectUtil.getEntryentityProperties(billObj.getDataEntityType());
        } else {
            properties = DynamicObjectUtil.getDynamicAllProperties(billObj);
        }
        // Round identity fields are removed here because callers set them explicitly. Copying them
        // would overwrite the round number, status and timing.
        properties.remove("seq");
        properties.remove("turns");
        properties.remove("vieturns");
        properties.remove("turnsopendate");
        properties.remove("turnsbidtime");
        properties.remove("turnsbidstatus");
        // Every occurrence of "turns" is stripped, so a round field named "turnsX" lines up with a
        // header field named "X".
        return properties.stream().map(e -> e.replace("turns", "")).collect(Collectors.toList());
    }
    
}
