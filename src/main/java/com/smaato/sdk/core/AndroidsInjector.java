package com.smaato.sdk.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.util.diinjection.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills {@link Inject} fields, by field type, from the SDK's DI container. Before the SDK is
 * initialised, and for types the container does not hold, the fields are left as they are.
 */
public final class AndroidsInjector {

    @Nullable
    private static volatile DiConstructor diConstructor;

    private AndroidsInjector() {
    }

    /**
     * Set by the SDK's initialisation.
     */
    static void setDiConstructor(@Nullable DiConstructor constructor) {
        diConstructor = constructor;
    }

    /**
     * Fills the static {@link Inject} fields declared by the class.
     */
    public static void injectStatic(@NonNull Class<?> clazz) {
        inject(clazz, null);
    }

    /**
     * Fills the instance {@link Inject} fields declared by the object's class, e.g. an Activity.
     */
    public static void inject(@NonNull Object target) {
        inject(target.getClass(), target);
    }

    private static void inject(@NonNull Class<?> clazz, @Nullable Object target) {
        DiConstructor constructor = diConstructor;
        if (constructor == null) {
            return;
        }
        for (Field field : clazz.getDeclaredFields()) {
            if (!field.isAnnotationPresent(Inject.class) || Modifier.isStatic(field.getModifiers()) != (target == null)) {
                continue;
            }
            Object value = constructor.getOrNull(null, field.getType());
            if (value != null) {
                field.setAccessible(true);
                try {
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot inject " + field, e);
                }
            }
        }
    }
}
