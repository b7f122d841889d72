/*
 * Loads the material lines of the current project for the mobile form and stores them in the
 * context, which setData passes to PdsMobUtils.createEntry. The rows come from src_purlistf7. They
 * are filtered by project and, depending on which form is showing, by bill type and line status.
 */
package kd.scm.src.formplugin.mob;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.mob.IPdsMobDataHandler;
import kd.scm.pds.common.mob.PdsMobDataContext;
import kd.scm.pds.common.mob.PdsMobUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <p>物料相关移动数据处理</p>
 *
 */
public class SrcMobPurlistHandler implements IPdsMobDataHandler {

    private static final long serialVersionUID = -4964400985422167358L;

    @Override
    public void initContext(PdsMobDataContext context) {
        // The suffix is set first, since the entry name is built from it: "entry_purlist".
        context.setSuffix("_purlist");
        context.setEntryEntity("entry" + context.getSuffix());
    }

    @Override
    public void getData(PdsMobDataContext context) {
        // 行项目/物料信息
        long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
        QFilter qfilter = new QFilter("project", "=", projectId);
        String entityName = context.getView().getEntityId();
        // Project, publication and bid document forms keep type 1 lines awaiting quotes. Scorer
        // task through contract forms keep type 2 or 4 lines already opened. Any other form gets
        // every line of the project.
        switch (entityName) {
            case "src_project":
            case "src_bidpublish":
            case "src_biddoc":
                qfilter.and("billtype", "=", "1");
                qfilter.and("entrystatus", "=", ProjectStatusEnums.TOQUOTE.getValue());
                break;
            case "src_scorertask":
            case "src_compare":
            case "src_predecision":
            case "src_decision":
            case "src_contract":
                qfilter.and("billtype", "in", PdsCommonUtils.buildSet(new String[]{"2", "4"}));
                qfilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
                break;
            default:
                break;
        }
        String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", false);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", selectFields, qfilter.toArray());
        // No rows found leaves the context without rows from this handler.
        if (rows == null || rows.length == 0) {
            return;
        }

        context.setRows(rows);
    }

    @Override
    public void setData(PdsMobDataContext context) {
        PdsMobUtils.createEntry(context);
    }

}
