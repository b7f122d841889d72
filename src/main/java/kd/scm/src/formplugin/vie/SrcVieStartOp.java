/*
 * Runs before the bid-start operation's transaction. For each valid entity it loads the compete
 * bill behind the entity's project and its last vie turns record, then updates compete-bill and
 * quote-bill statuses through SrcVieFacade. Cost-detail statuses are derived afterwards from all
 * the collected quote bills, and the three collections are then saved.
 */
package kd.scm.src.formplugin.vie;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.vie.SrcVieFacade;

/**
 * @Description 竞争开始操作插件
 */
public class SrcVieStartOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // project is read in beforeExecuteOperationTransaction to find the compete bill.
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("opendate");
        e.getFieldKeys().add("project");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        List<ExtendedDataEntity> dataEntitys = e.getValidExtDataEntities();
        List<DynamicObject> competeBillObjs = new ArrayList<>(1);
        List<DynamicObject> quoteBillObjs = new ArrayList<>(8);
        List<DynamicObject> costDetailObjs = new ArrayList<>(128);
        for (ExtendedDataEntity extDataEntity : dataEntitys) {
            DynamicObject billObj = extDataEntity.getDataEntity();
            // The project's primary key is used directly as the compete bill id for loadSingle on
            // src_competebill.
            long projectId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("project"));
            DynamicObject competebillObj = BusinessDataServiceHelper.loadSingle(projectId, "src_competebill");
            DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(competebillObj, null);
            SrcVieFacade.setCompeteBillStatus(billObj, competebillObj, turnsObj, competeBillObjs);
            // When the compete bill has no turns record yet, both the quote turns and the vie
            // turns fall back to "1".
            SrcVieFacade.setQuoteBillStatus(projectId,
                    turnsObj == null ? "1" : turnsObj.getString("turns"),
                    turnsObj == null ? "1" : turnsObj.getString("vieturns"),
                    quoteBillObjs);
        }
        // Cost details are derived once, after the loop, from the quote bills collected for every
        // processed entity.
        SrcVieFacade.setCostDetailStatus(quoteBillObjs, costDetailObjs);

        // The three lists start empty, are filled by the facade calls, and are saved in this
        // order, with compete bills first.
        PdsCommonUtils.saveDynamicObjects(competeBillObjs);
        PdsCommonUtils.saveDynamicObjects(quoteBillObjs);
        PdsCommonUtils.saveDynamicObjects(costDetailObjs);
    }
}
