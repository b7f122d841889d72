/*
 * Returns the message only when SrcNegotiateUtil.checkNegIsEnd is true for the project and
 * SrcNegotiateUtil.isVie is false; every other combination returns succed.
 */
package kd.scm.src.formplugin.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * Description: 是否已发起议价校验
 * 1.已发起议价且不是竞价时，再发起多轮竞价，应给出提示
 * 2.已发起的是竞价时，允许重复发起
 */
public class SrcBidStartVerifierIsNeg implements ISrcBidStartVerifier {

	private static final long serialVersionUID = 1L;

	@Override
	public String verify(long projectId) {

		if (SrcNegotiateUtil.checkNegIsEnd(projectId, false)) {
			if (SrcNegotiateUtil.isVie(projectId)) {
				return "succed";
			} else {
				return ResManager.loadKDString("已发起议价，请勿重复发起多轮竞价。", "SrcBidStartVerifierIsNeg_0", "scm-src-formplugin",
						new Object[] {});
			}
		}
		return "succed";
	}
}
