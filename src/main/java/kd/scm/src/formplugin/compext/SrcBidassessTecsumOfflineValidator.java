/*
 * Decides whether the current scoring view is in offline mode, reading a different header field
 * depending on the page key in pentitykey. The value "2" means offline. The attachment and input
 * score validators call it through the plugin factory.
 */
package kd.scm.src.formplugin.compext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.IExtendPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 校验是否为线下评分
 *
 */
public class SrcBidassessTecsumOfflineValidator implements IExtendPlugin {

    private static final long serialVersionUID = 1L;

    public boolean isOfflineScore(IFormView view) {
        DynamicObject billObj = view.getModel().getDataEntity();
        String pentitykey = billObj.getString("pentitykey");
        String scoretype = null;
        // 资质审查取 aptitudetype，其余取 scoretype，值为2时为线下评分
        if (pentitykey.equals("src_aptitudeaudit") || pentitykey.equals("src_aptitudeaudit2")) {
            scoretype = billObj.getString("aptitudetype");
            // StringUtils.equals accepts null, so a missing field value counts as not offline.
            if (!StringUtils.equals("2", scoretype)) {
                return false;
            }
            return true;
        } else if (pentitykey.equals("src_expertevaluate")) {
            scoretype = billObj.getString("scoretype");
            if (!StringUtils.equals("2", scoretype)) {
                return false;
            }
            return true;
        } else if (StringUtils.equals("src_bidassess", pentitykey) || StringUtils.equals("src_scorertask", pentitykey)
                || StringUtils.equals("src_compare", pentitykey) || StringUtils.equals("src_decision", pentitykey)) {
            scoretype = billObj.getString("scoretype");
            if (!StringUtils.equals("2", scoretype)) {
                return false;
            }
            return true;
        }
        // Any other page key is treated as not offline.
        return false;
    }
}
