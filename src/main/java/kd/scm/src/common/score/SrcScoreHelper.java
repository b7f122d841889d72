/*
 * Helpers for scoring: a numeric-text check, the project flow setting for review comments, the
 * bill id of the page's project, and src_scoretask filters for scored and unscored tasks. The two
 * filters, built with the same arguments, feed isAllScored.
 */
package kd.scm.src.common.score;

import java.math.BigDecimal;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * 评分辅助方法
 */
public class SrcScoreHelper {

    /** 是否为数字，如 "8.5"、"-1"；空值、"null" 和其它文本不是 */
    public static boolean isNumberValue(String value) {
        // Surrounding spaces are ignored, so " 8 " counts as a number. Exponent text such as "1E2"
        // also passes, because BigDecimal accepts it.
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            new BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 项目的寻源流程配置是否要求评分提交后填写评审意见（isNeedSuggestion，默认否） */
    public static boolean isNeedSuggestion(IFormView view, long projectId) {
        // A project id of 0 returns false without reading the flow configuration.
        return projectId != 0 && ExtParameterUtils.convertToBoolen(
            SrcProjectUtil.getFlowConfigParam(projectId, "isNeedSuggestion", false));
    }

    /** 评审意见及其附件所属单据的ID：页面所选项目的ID，未选项目时为0 */
    public static long getBillId(IFormView view) {
        return view.getModel().getDataEntity().getLong("project.id");
    }

    /** 项目已评分的评分任务（src_scoretask，bizstatus 已评分）；scorerId 非0时只取该评分人的，indexFilter 为附加条件 */
    public static QFilter getHasScoreIndexFilter(long projectId, long scorerId, QFilter indexFilter) {
        return getScoreIndexFilter(projectId, scorerId, indexFilter, "=");
    }

    /** 项目未评分的评分任务（bizstatus 不为已评分），条件同上 */
    public static QFilter getUnScoreIndexFilter(long projectId, long scorerId, QFilter indexFilter) {
        return getScoreIndexFilter(projectId, scorerId, indexFilter, "!=");
    }

    private static QFilter getScoreIndexFilter(long projectId, long scorerId, QFilter indexFilter, String compare) {
        // Both public filters share everything except the bizstatus comparison. With the same
        // arguments, they split a project's tasks into scored and unscored.
        QFilter filter = new QFilter("project", "=", projectId)
            .and("bizstatus", compare, kd.scm.common.enums.SrmScoreStatusEnum.SCORED.getValue());
        if (scorerId != 0) {
            filter.and("scorer", "=", scorerId);
        }
        // A null indexFilter returns the base filter unchanged.
        return indexFilter == null ? filter : filter.and(indexFilter);
    }

    /** 全部评完：有已评分的任务，且没有未评分的任务 */
    public static boolean isAllScored(QFilter hasScoreFilter, QFilter unScoreFilter) {
        // Both filters should be built with the same project, scorer and index filter. For
        // example, 3 scored tasks and 0 unscored give true, while a project with no tasks at all
        // gives false.
        return QueryServiceHelper.exists("src_scoretask", hasScoreFilter.toArray())
            && !QueryServiceHelper.exists("src_scoretask", unScoreFilter.toArray());
    }
}
