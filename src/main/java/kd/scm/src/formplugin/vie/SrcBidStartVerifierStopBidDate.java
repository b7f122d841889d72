/*
 * Refuses to start bidding once the project's stop-bid date has passed, and returns succed when
 * the project row or its date is missing.
 */
package kd.scm.src.formplugin.vie;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * description: 投标截止时间
 *
 */
public class SrcBidStartVerifierStopBidDate implements ISrcBidStartVerifier {

	private static final long serialVersionUID = 1L;

	@Override
	public String verify(long projectId) {
        QFilter qfilter = new QFilter("id", "=", projectId);
        DynamicObject billObj = QueryServiceHelper.queryOne("src_project", "stopbiddate", qfilter.toArray());
		if (null == billObj) {
            return "succed";
		}
        Date stopBidDate = billObj.getDate("stopbiddate");
        if (Objects.isNull(stopBidDate)) {
            return "succed";
		}
        // A date equal to now is not before it, so bidding may still start at the exact deadline;
        // the message shows the date as yyyy-MM-dd HH:mm:ss.
        if (stopBidDate.before(TimeServiceHelper.now())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			return String.format(ResManager.loadKDString("投标截止时间(%1$s)已过，不允许启动竞价。", "SrcBidStartVerifierStopBidDate_1", "scm-src-formplugin", new Object[] {}), sdf.format(stopBidDate));
		} else {
			return "succed";
		}
	}
}
