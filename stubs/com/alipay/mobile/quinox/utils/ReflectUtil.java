package com.alipay.mobile.quinox.utils;

import java.lang.reflect.Field;

/**
 * Stands in for the mPaaS Quinox framework's ReflectUtil: reads and writes a declared field, private or not.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    public static Object getFieldValue(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setFieldValue(Class<?> type, Object target, String name, Object value)
            throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
