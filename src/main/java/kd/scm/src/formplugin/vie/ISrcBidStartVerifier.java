/*
 * Pre-start check on a project; the implementations here return succed on pass, else a message.
 */
package kd.scm.src.formplugin.vie;

import java.io.Serializable;

public interface ISrcBidStartVerifier extends Serializable {

	String verify(long projectId);

}
