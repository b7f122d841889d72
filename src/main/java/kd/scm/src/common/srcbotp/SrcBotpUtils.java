/*
 * Looks up the default purchase-list template id of a sourcing type, used when demands are pushed
 * to sourcing projects.
 */
package kd.scm.src.common.srcbotp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 需求下推寻源项目的公共方法
 */
public class SrcBotpUtils {

    /** 寻源方式的默认采购清单模板（src_purlisttpl 中该寻源方式标为默认的，没有时取其第一个）的ID；没有寻源方式或模板时为0 */
    public static long getDefaultPurlistTplId(DynamicObject sourceType) {
        if (sourceType == null) {
            return 0L;
        }
        QFilter filter = new QFilter("sourcetype", "=", sourceType.getPkValue());
        DynamicObject tpl = QueryServiceHelper.queryOne("src_purlisttpl", "id", filter.and("isdefault", "=", true).toArray());
        // No template is marked default, so any template of the type is taken, using a fresh
        // filter without the isdefault condition.
        if (tpl == null) {
            tpl = QueryServiceHelper.queryOne("src_purlisttpl", "id", new QFilter("sourcetype", "=", sourceType.getPkValue()).toArray());
        }
        return tpl == null ? 0L : tpl.getLong("id");
    }
}
