// Stand-in for the host platform's session of the current user: the pages open in it.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.standin.FormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open page of that id, or null. */
    public IFormView getView(String pageId) {
        return FormView.openView(pageId);
    }
}
