package kd.scm.src.formplugin.edit;

import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;

/**
 * 采购项目组件模板插件
 */
public class SrcProjectCompTplEdit extends PdsBillCompTplEdit {

}
