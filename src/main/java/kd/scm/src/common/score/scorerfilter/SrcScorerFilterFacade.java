package kd.scm.src.common.score.scorerfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 评分人过滤：项目评委配置（src_projectscorer：project、basetype、scorer、isenable）中停用的评委不参与评分
 */
public class SrcScorerFilterFacade {

    /**
     * The score rows of the project's enabled scorers: those whose scorer is not disabled in the
     * project's scorer configuration (of the basetype given, when given).
     */
    public static QFilter getScorerFilterByProjectId(long projectId, Map<String, Object> paramMap) {
        QFilter disabled = new QFilter("project", "=", projectId).and("isenable", "=", Boolean.FALSE);
        Object baseType = paramMap == null ? null : paramMap.get("basetype");
        if (baseType != null) {
            disabled.and("basetype", "=", baseType);
        }
        List<Long> scorerIds = new ArrayList<>();
        QueryServiceHelper.query("src_projectscorer", "scorer.id", disabled.toArray()).forEach(row -> scorerIds.add(row.getLong("scorer.id")));
        return new QFilter("scorer", "not in", scorerIds);
    }
}
