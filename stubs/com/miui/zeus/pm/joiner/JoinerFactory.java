// Stand-in for the plug-in joiner: finds an interface's implementation with ServiceLoader and proxies it.
package com.miui.zeus.pm.joiner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ServiceLoader;

public final class JoinerFactory {

    public static Object newJoinerObject(ClassLoader classLoader, Class<? extends IJoinerInterface> interfaceClazz) throws Exception {
        for (IJoinerInterface joiner : ServiceLoader.load(interfaceClazz, classLoader)) {
            return newJoinerProxyObject(classLoader, interfaceClazz, joiner);
        }
        throw new ClassNotFoundException("no implementation of " + interfaceClazz.getName());
    }

    // calls are matched by name and parameter types, so the joiner may come from another class loader
    public static Object newJoinerProxyObject(ClassLoader classLoader, Class<? extends IJoinerInterface> interfaceClazz,
            IJoinerInterface joiner) {
        return Proxy.newProxyInstance(classLoader, new Class<?>[]{interfaceClazz}, (proxy, method, args) -> {
            try {
                return joiner.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(joiner, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
