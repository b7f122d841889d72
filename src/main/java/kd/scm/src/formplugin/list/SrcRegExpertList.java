/*
 * Calls the platform's default setFilter and adds no filters of its own.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 注册专家
 *
 */
public class SrcRegExpertList extends AbstractListPlugin {
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
	}

}
