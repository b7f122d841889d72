/*
 * Reuses PdsBillCompTplEdit as it is and adds no behaviour of its own.
 */
package kd.scm.src.formplugin.edit;

import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;

public class SrcDocCompTplEdit extends PdsBillCompTplEdit {
}
