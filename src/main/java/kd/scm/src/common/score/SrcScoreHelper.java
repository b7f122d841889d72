package kd.scm.src.common.score;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.ExtParameterUtils;

/**
 * 评分辅助方法
 */
public class SrcScoreHelper {

    /** 是否为数字，如 "8.5"、"-1"；空值、"null" 和其它文本不是 */
    public static boolean isNumberValue(String value) {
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
        if (projectId == 0) {
            return false;
        }
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "srctype.id",
            new QFilter[] {new QFilter("id", "=", projectId)});
        if (null == projectObj) {
            return false;
        }
        return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
            projectObj.getLong("srctype.id"), "isNeedSuggestion", false, projectId));
    }
}
