package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 寻源需求公共方法
 */
public class SrcDemandUtils {

    /**
     * 参考价：每行取其物料最近一次定标（src_purlistf7 中 isdecision 为 1 的最大 id 行）的含税单价（referprice），
     * 没有定标记录的行不变
     */
    public static void updateReferPrice(DynamicObject demand) {
        for (DynamicObject row : demand.getDynamicObjectCollection("entryentity")) {
            long materialId = row.getLong("material1.id");
            if (materialId == 0L) {
                continue;
            }
            QFilter filter = new QFilter("material", "=", materialId).and("isdecision", "=", "1");
            QueryServiceHelper.query("src_purlistf7", "id,taxprice", filter.toArray(), "id desc").stream().findFirst()
                    .ifPresent(decided -> row.set("referprice", decided.getBigDecimal("taxprice")));
        }
    }

    /** 按寻源方式下推后：打开由本需求生成的寻源项目（srcbillid 为需求 ID）；一个都没有时提示 */
    public static void afterPushOperation(AfterDoOperationEventArgs args, IFormView view) {
        Object demandId = view.getModel().getDataEntity().getPkValue();
        QFilter filter = new QFilter("srcbillid", "=", demandId);
        int count = QueryServiceHelper.query("src_project", "id", filter.toArray()).size();
        if (count == 0) {
            view.showTipNotification(ResManager.loadKDString("没有由该需求生成的寻源项目。", "SrcDemandUtils_0", "scm-src-common"));
            return;
        }
        OpenFormUtils.openListPage(view, "src_project", ShowType.MainNewTabPage, null, filter, null);
    }
}
