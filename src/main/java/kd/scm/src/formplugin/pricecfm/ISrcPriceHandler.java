/*
 * Contract for one step of the price flow, run on a shared SrcPriceContext.
 */
package kd.scm.src.formplugin.pricecfm;

import java.io.Serializable;

public interface ISrcPriceHandler extends Serializable {
	void process(SrcPriceContext context);
}
