/*
 * Helpers for the aptitude audit pages: showing supplier replies, and issuing, deleting and
 * re-issuing the score tasks of an audit. src_aptitudeaudit2 is told apart from the first audit by
 * entity id, which picks basetype 7 and the isaptpush2 flag instead of 4 and isaptpush.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 资格审查
 */
public class SrcAptitudeUtils {

    /** 项目是否要求供应商答复资格审查（isaptitudereply） */
    public static boolean isSupplierReplyAptitude(DynamicObject projectObj) {
        // A null project counts as not requiring replies.
        return projectObj != null && projectObj.getBoolean("isaptitudereply");
    }

    /** 按项目是否要求供应商答复资格审查显示或隐藏答复及其附件 */
    public static void showOrHideSupplierReply(IFormView view, DynamicObject projectObj) {
        view.setVisible(isSupplierReplyAptitude(projectObj), "aptitudereply", "aptitudereply_fj");
    }

    /**
     * Each row of the entry shows its supplier's reply to the aptitude index the key field names
     * (src_aptitudereply: project, supplier, entryid, reply, replydate): the reply, its date and
     * whether it was given.
     */
    public static void loadAptitudeReplyAttach(IFormView view, String entryKey, String keyField) {
        // The project is the parent page's data entity, so the page must be opened from one.
        long projectId = SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity());
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        model.beginInit();
        for (int i = 0; i < rows.size(); i++) {
            // One query per row, matching the project, the row's supplier and the row's key field
            // against entryid.
            QFilter filter = new QFilter("project", "=", projectId).and("supplier", "=", rows.get(i).getLong("supplier.id"))
                    .and("entryid", "=", rows.get(i).getLong(keyField));
            DynamicObject reply = QueryServiceHelper.queryOne("src_aptitudereply", "reply,replydate", filter.toArray());
            // Without a reply the row is marked unanswered and its reply and date are cleared, so
            // earlier values do not remain.
            model.setValue("isaptitudereply", reply != null, i);
            model.setValue("aptitudereply", reply == null ? null : reply.getString("reply"), i);
            model.setValue("aptitudedate", reply == null ? null : reply.get("replydate"), i);
        }
        model.endInit();
    }

    /** Issues the aptitude audit's score tasks for the tender supplier rows given: every index of its configuration. */
    public static void pushScoreTask(IFormView view, java.util.List<DynamicObject> rows) {
        // Delegates with the operate key allopen.
        kd.scm.src.common.bidopen.SrcBidOpenFacade.pushScoreTask(view, "allopen", rows);
    }

    /**
     * 删除资格审查单（view）项目未评分的、本审查下达的评分任务（basetype 4；资格审查2为7），并把该单据的投标供应商行恢复为未下达（isaptpush；资格审查2为isaptpush2）
     */
    public static void deleteScoreTask(IFormView view) {
        long billId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
        // Only unscored tasks are removed; tasks already scored stay.
        QFilter taskFilter = new QFilter("project", "=", billId).and("bizstatus", "=", kd.scm.common.enums.SrmScoreStatusEnum.UNSCORED.getValue())
                .and("basetype", "=", "src_aptitudeaudit2".equals(view.getEntityId()) ? "7" : "4");
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete("src_scoretask", taskFilter.toArray());
        String pushedField = "src_aptitudeaudit2".equals(view.getEntityId()) ? "isaptpush2" : "isaptpush";
        // Loads just the flag field of the bill's supplier rows whose flag is set, clears it and
        // saves all of them in one call.
        DynamicObject[] pushed = kd.bos.servicehelper.BusinessDataServiceHelper.load("src_bidopensupplier", pushedField,
                new QFilter("billid", "=", billId).and(pushedField, "=", Boolean.TRUE).toArray());
        for (DynamicObject row : pushed) {
            row.set(pushedField, Boolean.FALSE);
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(pushed);
    }

    /** 保存资格审查页面的数据 */
    public static void saveModelData(IFormView view) {
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {view.getModel().getDataEntity(true)});
    }

    /** 下达资格审查的评分任务：未指定投标供应商行时，取单据尚未下达的全部投标供应商（src_bidopensupplier） */
    public static void pushScoreTask(IFormView view, String operateKey, java.util.List<DynamicObject> rows) {
        // Passes view and rows on to the two-argument overload, which uses the allopen operate
        // key.
        pushScoreTask(view, rows);
    }

    /** 重新下达：删除未评分的评分任务后，重新为全部投标供应商下达 */
    public static void rePushScoreTask(IFormView view) {
        // Deletion comes first so the unscored tasks are gone and the pushed flags are reset
        // before tasks are issued again with an empty row list.
        deleteScoreTask(view);
        pushScoreTask(view, "repushaptitude", java.util.Collections.emptyList());
    }
}
