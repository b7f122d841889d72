/*
 * Declares no members, so the form runs on inherited AbstractFormPlugin behaviour alone.
 */
package kd.scm.src.formplugin.edit;

import kd.bos.form.plugin.AbstractFormPlugin;

public class SrcExpertTrainEdit extends AbstractFormPlugin {
}
