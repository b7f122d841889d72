// Stand-in for the host platform's call of another application's service: the service is the class
// kd.CLOUD.APP.common.service.SERVICE (a replacement in stubs/, or this application's own), its method called
// with the arguments given.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        try {
            Class<?> service = Class.forName("kd." + cloudId + "." + appId + ".common.service." + serviceName);
            for (Method method : service.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                    return method.invoke(service.getDeclaredConstructor().newInstance(), paras);
                }
            }
            throw new IllegalArgumentException("no method " + methodName + " in " + serviceName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(serviceName + "." + methodName + ": " + e, e);
        }
    }
}
