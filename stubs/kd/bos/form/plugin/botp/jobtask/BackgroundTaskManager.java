// Stand-in for the host platform's background pushes: the stand-in runs the push at once.
package kd.bos.form.plugin.botp.jobtask;

import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class BackgroundTaskManager {

    /** A manager for the pushes of the view (the stand-in's push needs no view). */
    public static BackgroundTaskManager newInstance(IFormView view) {
        return new BackgroundTaskManager();
    }

    public void dispatchBackgroundTask(PushArgs args) {
        ConvertServiceHelper.push(args);
    }
}
