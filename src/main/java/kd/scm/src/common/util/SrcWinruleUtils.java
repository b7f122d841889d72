package kd.scm.src.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 中标原则工具类
 */
public class SrcWinruleUtils {

    /**
     * 中标原则的中标供应商数量：项目的数量以项目ID为键，各标段的数量以标段ID为键
     */
    public static Map<Long, Integer> getWinruleWinerQtyMap(long projectId) {
        Map<Long, Integer> qtyMap = new HashMap<>(8);
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "winerqty", new QFilter("id", "=", projectId).toArray());
        qtyMap.put(projectId, projectObj == null ? 0 : projectObj.getInt("winerqty"));
        for (DynamicObject pkgRow : QueryServiceHelper.query("src_packagef7", "package.id,winerqty",
                new QFilter("project", "=", projectId).toArray())) {
            qtyMap.put(pkgRow.getLong("package.id"), pkgRow.getInt("winerqty"));
        }
        return qtyMap;
    }
}
