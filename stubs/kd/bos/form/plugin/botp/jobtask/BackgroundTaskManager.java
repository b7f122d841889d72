// Stand-in for the host platform's background pushes: the stand-in runs the push at once.
package kd.bos.form.plugin.botp.jobtask;

import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class BackgroundTaskManager {

    private final IFormView view;

    private BackgroundTaskManager(IFormView view) {
        this.view = view;
    }

    public static BackgroundTaskManager newInstance(IFormView view) {
        return new BackgroundTaskManager(view);
    }

    public void dispatchBackgroundTask(PushArgs args) {
        ConvertServiceHelper.push(args);
    }
}
