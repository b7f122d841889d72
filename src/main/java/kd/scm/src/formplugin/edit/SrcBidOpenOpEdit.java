package kd.scm.src.formplugin.edit;

import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;

/**
 * 开标操作界面插件.
 */
public class SrcBidOpenOpEdit extends PdsBillCompTplEdit {

}
