/*
 * Reads the number of a change template, with an empty string as the fallback.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 方案变更公共方法
 */
public class SrcSchemeChgUtils {

    /** 变更单模板的编号；未选模板时为空串 */
    public static String getTemplateNumber(Object templateObj) {
        // Anything that is not a DynamicObject, null included, gives "".
        if (templateObj instanceof DynamicObject) {
            String number = ((DynamicObject) templateObj).getString("number");
            return number == null ? "" : number;
        }
        return "";
    }
}
