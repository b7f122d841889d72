package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 专家评价公共方法
 */
public class SrcEvaluateUtils {

    /**
     * 评分所在的等级：等级方案（src_gradescheme）分录中 minscore &lt;= 得分 &lt;= maxscore 的行的等级（grade）ID，
     * 上下限为空时不限；没有方案或没有合适的行时为0。schemeCache 按方案ID缓存已加载的方案
     */
    public static long getScoreGrade(Map<Long, DynamicObject> schemeCache, long gradeSchemeId, BigDecimal score) {
        DynamicObject scheme = schemeCache.computeIfAbsent(gradeSchemeId,
            id -> BusinessDataServiceHelper.loadSingle(id, "src_gradescheme"));
        if (scheme == null || score == null) {
            return 0L;
        }
        for (DynamicObject row : scheme.getDynamicObjectCollection("entryentity")) {
            BigDecimal min = (BigDecimal) row.get("minscore");
            BigDecimal max = (BigDecimal) row.get("maxscore");
            if ((min == null || score.compareTo(min) >= 0) && (max == null || score.compareTo(max) <= 0)) {
                return row.getLong("grade.id");
            }
        }
        return 0L;
    }
}
