/*
 * Keeps one shared list of registered objects and delivers request codes to their
 * PermissionAno-annotated methods by reflection. Objects join through registerEvent and leave
 * through unRegisterEvent. sendEvent walks that list, invokes each annotated method whose
 * requestCode equals the sent code with the given arguments, and can stop early when such a method
 * is marked END. requestPermission is a static pass-through to the activity and does not touch the
 * list.
 */
package com.dy.sdk.utils.permission;

import com.dy.sdk.activity.CollectActionFragmentActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionEvent {

    /**
     * Created lazily by the first registerEvent and null until then; isListNotNull treats null the
     * same as an empty list.
     */
    private List<Object> clsList;
    private static PermissionEvent instance;

    private PermissionEvent() {
    }

    public static synchronized PermissionEvent getInstance() {
        if (instance == null) {
            instance = new PermissionEvent();
        }
        return instance;
    }


    public static void requestPermission(CollectActionFragmentActivity activity, String perssion, int requestCode) {
        activity.requestPermission(perssion, requestCode);
    }

    private void initList() {
        if (clsList == null) {
            clsList = new ArrayList<>();
        }
    }

    public void registerEvent(Object cls) {
        initList();
        // contains uses equals, so registering the same object twice keeps one entry at its first
        // position in dispatch order.
        if (!clsList.contains(cls)) {
            clsList.add(cls);
        }
    }

    public void unRegisterEvent(Object cls) {
        if (isListNotNull(clsList)) {
            clsList.remove(cls);
        }
    }

    public void sendEvent(int requestCode, Object... objs) {
        if (isListNotNull(clsList)) {
            // Newest registrations are visited first, so an END method that a later-registered
            // object runs for the event stops delivery to every earlier one.
            for (int i = clsList.size() - 1; i >= 0; i--) {//进行逆遍历
                Object cls = clsList.get(i);
                boolean isEnd = false;
                Method[] methods;
                try {
                    // getDeclaredMethods returns only methods declared by the object's own class,
                    // in no guaranteed order, so annotated methods inherited from a superclass are
                    // not found.
                    methods = cls.getClass().getDeclaredMethods();
                    for (Method method : methods) {

                        if (method.isAnnotationPresent(PermissionAno.class)) {
                            PermissionAno ano = method.getAnnotation(PermissionAno.class);

                            final int requestCodeN = ano.requestCode();
                            final PermissionAno.Level level = ano.level();

                            if (requestCode == requestCodeN) {
                                method.setAccessible(true);
                                // objs is spread as the method's arguments, so each matching
                                // method's parameters must fit what the sender passes.
                                method.invoke(cls, objs);
                            }
                            // END stops dispatch only after this method ran for the event's
                            // request code.
                            if (requestCode == requestCodeN && level == PermissionAno.Level.END) {
                                isEnd = true;
                                break;
                            }
                        }
                    }
                } catch (InvocationTargetException e) {
                    // Because the try wraps the whole method loop, one failing method skips the
                    // rest of this object's methods, but dispatch moves on to the next object.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (isEnd) {
                    return;
                }
            }
        }
    }


    /**
     * Guard that makes sendEvent and unRegisterEvent do nothing before any registration or once
     * every object has been removed.
     */
    private static boolean isListNotNull(List list) {
        return list != null && list.size() > 0;
    }
}
