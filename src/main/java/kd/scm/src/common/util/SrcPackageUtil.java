package kd.scm.src.common.util;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 标段公共方法
 */
public class SrcPackageUtil {

    /**
     * 标段列表的项目过滤：页面参数 project 为项目ID时只列该项目的标段，没有时返回null（不限项目）
     */
    public static QFilter getProjectFilter(IFormView view) {
        long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "project"));
        return projectId > 0 ? new QFilter("project", "=", projectId) : null;
    }
}
