/*
 * Defines a JoinerApi that adds start and getVersion to IJoinerInterface, plus a factory that
 * builds one from a given class loader. The factory asks JoinerFactory for a joiner object tied to
 * JoinerApi.class and wraps it in JoinerApiImpl. JoinerApiImpl never casts the wrapped object; it
 * reaches both methods by reflection on the object's own runtime class, decoding each method name
 * at call time.
 */
package com.xiaomi.ad.joiner;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.pm.joiner.IJoinerInterface;
import com.miui.zeus.pm.joiner.JoinerFactory;

import java.lang.reflect.Method;

public interface JoinerApi extends IJoinerInterface {
    void start() throws Exception;
    String getVersion() throws Exception;
    final class JoinerApiFactory {
        /**
         * Any exception from JoinerFactory propagates unchanged to the caller; the loaded object
         * goes straight into the wrapper.
         */
        public static JoinerApi create(ClassLoader classLoader) throws Exception {
            Object joiner = newJoiner(classLoader);
            return new JoinerApiImpl(joiner);
        }

        /**
         * Create a dynamic and multi-classloader proxy object
         *
         * @param classLoader    Classloader
         * @param interfaceClazz proxy interface
         * @param joiner         joiner object
         * @return Object
         */
        private static Object newProxy(ClassLoader classLoader, Class<? extends IJoinerInterface>
                interfaceClazz, IJoinerInterface joiner) throws Exception {
            return JoinerFactory.newJoinerProxyObject(classLoader, interfaceClazz, joiner);
        }

        /**
         * Loading the joiner instance from sub classloader
         *
         * @param classLoader Classloader
         * @return Object
         */
        private static Object newJoiner(ClassLoader classLoader) throws Exception {
            return JoinerFactory.newJoinerObject(classLoader, JoinerApi.class);
        }

        static class JoinerApiImpl implements JoinerApi {
            private Object proxy;
            private Class proxyClass;
            private ClassLoader classLoader;

            /**
             * Caches the runtime class and its loader once. A null joiner fails here with a
             * NullPointerException from getClass.
             */
            private JoinerApiImpl(Object proxy) {
                this.proxy = proxy;
                this.proxyClass = proxy.getClass();
                this.classLoader = proxyClass.getClassLoader();
            }
            @Override
            public String getVersion() throws Exception {
                // getDeclaredMethod finds only methods declared on that exact class, not inherited
                // ones. A missing name throws NoSuchMethodException, and an exception thrown by
                // the target arrives wrapped in InvocationTargetException.
                Method method = proxyClass.getDeclaredMethod(
                        XorDecryptor.decode("AA0QJxY6Dw==", "ghdfrsk*8"));
                // The cast assumes the invoked method returns a String or null; any other type
                // throws ClassCastException.
                return (String) method.invoke(proxy);
            }
            @Override
            public void start() throws Exception {
                // The method is looked up again on every call rather than cached, under the same
                // no-argument lookup rules as getVersion.
                Method method = proxyClass.getDeclaredMethod(
                        XorDecryptor.decode("Aw0XEgAcEg==", "ghdfrsk*8"));
                method.invoke(proxy);
            }
        }
    }
}
