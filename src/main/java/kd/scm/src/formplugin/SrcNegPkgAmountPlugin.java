/*
 * A form plugin whose only override, beforeBindData, just calls the base class.
 */
package kd.scm.src.formplugin;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * description : 谈判包件金额表单插件
 *
 */
public class SrcNegPkgAmountPlugin extends AbstractFormPlugin{

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		
	}

}
