/*
 * Fails the check when the bill's supplier has any payment row in the bill's project whose pay
 * status is neither confirmed nor exempt. The packages of those rows are returned with the
 * failure, so the caller knows which ones are blocked.
 */
package kd.scm.src.common.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 标书下载校验：供应商的单据（报名、投标、报价）所在项目中，该供应商标书费（付款单src_payment）尚未确认或免缴的标段，不能下载标书
 */
public class SrcBidDocDownloadValidator implements ISrcValidator {

    @Override
    public void validate(SrcValidatorData data) {
        DynamicObject bill = data.getBillObj();
        QFilter filter = new QFilter("project", "=", bill.getLong("project.id"))
                .and("supplier", "=", bill.getLong("supplier.id"))
                .and("paystatus", "not in", PdsCommonUtils.buildSet(PayStatusEnums.CONFIRMED.getValue(), PayStatusEnums.EXEMPT.getValue()));
        Set<Long> packageIds = new HashSet<>();
        QueryServiceHelper.query("src_payment", "package.id", filter.toArray()).forEach(row -> packageIds.add(row.getLong("package.id")));
        // When no unpaid row is found, the data object is left untouched and the success flag
        // keeps whatever value it already had.
        if (packageIds.isEmpty()) {
            return;
        }
        data.setSucced(false);
        data.setPackageIds(packageIds);
        data.setMessage(ResManager.loadKDString("标书费未缴纳的标段不能下载标书。", "SrcBidDocDownloadValidator_0", "scm-src-common"));
    }
}
