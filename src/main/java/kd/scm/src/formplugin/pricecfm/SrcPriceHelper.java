/*
 * Runs the price flow for a form view as three handler stages in a fixed order on one shared
 * context: preparation, then the strategy named by the number in paramMap, then write-back.
 */
package kd.scm.src.formplugin.pricecfm;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class SrcPriceHelper {
	public static void handlePrice(IFormView view, Map<String, Object> paramMap) {
		SrcPriceContext context = new SrcPriceContext();
		context.setView(view);
		context.setHandleNumber(SrcPriceConfirmPrePare.class.getSimpleName());
		processPrice(context);
		// A missing number entry becomes the text "null" through String.valueOf.
		context.setHandleNumber(String.valueOf(paramMap.get("number")));
		processPrice(context);
		context.setHandleNumber(SrcPriceConfirmWriteBack.class.getSimpleName());
		processPrice(context);
	} 
	

	public static void processPrice(SrcPriceContext context) {
		List<ISrcPriceHandler> handlers = getPriceHandlers(context);

		// A stage with no registered handlers is skipped without error.
		if (handlers != null && handlers.size() > 0) {
			for (ISrcPriceHandler handler : handlers) {
				handler.process(context);
			}
		}
	}

	private static List<ISrcPriceHandler> getPriceHandlers(SrcPriceContext context) {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(context.getHandleNumber(), null);
	}
}
