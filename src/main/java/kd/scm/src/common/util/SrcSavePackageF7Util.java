/*
 * Finds the "no package" package of the project that a component model belongs to.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 标段选择公共方法
 */
public class SrcSavePackageF7Util {

    /** 组件所属项目（parentid）的“无标段”标段，没有时为null */
    public static DynamicObject getNoPackageNameObj(IDataModel model) {
        // parentid is converted to a long project id.
        return PdsCommonUtils.getNoPackageNameObj(PdsCommonUtils.object2Long(model.getValue("parentid")));
    }
}
