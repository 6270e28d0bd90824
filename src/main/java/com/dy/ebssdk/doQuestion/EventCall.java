/*
 * Keeps one process-wide list of objects and sends events to them by reflection. sendEvent scans
 * each registered object's declared methods for an AI_EventCall annotation of the matching type
 * and invokes those methods with the given arguments. An object receives events only between
 * registerEvent and unRegisterEvent.
 */
package com.dy.ebssdk.doQuestion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventCall {
    private static final String methodName = "getEventBack";
    private List<Object> clsList;
    private static EventCall instance;

    /**
     * The creation of the single instance is synchronized, but the list itself is not.
     */
    public static synchronized EventCall getInstance() {
        if (instance == null) {
            instance = new EventCall();
        }

        return instance;
    }

    private void initList() {
        if (clsList == null) {
            clsList = new ArrayList<>();
        }
    }

    public void registerEvent(Object obj) {
        initList();
        // contains uses equals, so registering an equal object twice keeps a single entry.
        if (!clsList.contains(obj)) {
            clsList.add(obj);
        }
    }

    public void unRegisterEvent(Object obj) {
        if (com.dy.sso.util.Tools.isListNotNull(clsList)) {
            clsList.remove(obj);
        }
    }

    /**
     * 调用已注册对象中注解类型为 sType 的方法，最后注册的最先调用
     *
     * @param objects 传给回调方法的参数
     */
    public void sendEvent(AI_EventCall.TYPE sType, Object... objects) {
        if (com.dy.sso.util.Tools.isListNotNull(clsList)) {
            // Walking from the end means the most recently registered object receives the event
            // first.
            for (int j = clsList.size() - 1; j >= 0; j--) {//倒序
                Object obj = clsList.get(j);
                try {
                    // getDeclaredMethods covers only the object's own class, so annotated methods
                    // inherited from a superclass are not found.
                    Method[] methods = obj.getClass().getDeclaredMethods();
                    for (Method method : methods) {
                        if (method.isAnnotationPresent(AI_EventCall.class)) {
                            AI_EventCall ano = method.getAnnotation(AI_EventCall.class);
                            AI_EventCall.TYPE type = ano.type();
                            if (type == sType) {
                                method.setAccessible(true);
                                // The arguments must fit the method's parameters. A mismatch
                                // throws IllegalArgumentException, which the catches below do not
                                // handle.
                                method.invoke(obj, objects);
                            }
                        }
                    }
                } catch (InvocationTargetException ite) {
                    ite.printStackTrace();
                } catch (IllegalAccessException iae) {
                    iae.printStackTrace();
                }
            }
        }
    }
}
