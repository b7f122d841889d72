// Replacement of the sourcing platform module's notice template plug-in: it builds a notice's content.
package kd.scm.pds.common.noticetpl;

public interface IPdsNoticeInterface {

    String decorateContent(PdsNoticeTplContext context);
}
