// Replacement of the sourcing platform module's bid document filters: the kinds of bid document a
// project lets its assessors see (pds_docfilter: project, doctypes as "2,8").
package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PdsBidDocUtils {

    /** The document filter of the project, or null when it has none. */
    public static DynamicObject getDocFilterObj(IFormView view, DynamicObject projectObj) {
        if (projectObj == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle("pds_docfilter", "doctypes",
                new QFilter("project", "=", projectObj.getPkValue()).toArray());
    }

    /** The kinds of document the filter allows; empty for no filter. */
    public static Set<String> getAllowDocTypeSet(DynamicObject filterObj) {
        Set<String> docTypes = new HashSet<>();
        String text = filterObj == null ? null : filterObj.getString("doctypes");
        if (text != null) {
            for (String docType : text.split(",")) {
                if (!docType.trim().isEmpty()) {
                    docTypes.add(docType.trim());
                }
            }
        }
        return docTypes;
    }
}
