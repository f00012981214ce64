/*
 * Fills an Activity's fields marked with InjectView with the views whose ids those annotations
 * carry, using reflection. Callers take the one shared instance from getInstance and call
 * injectView once the activity's layout is set, since findViewById searches the current view
 * hierarchy.
 */
package com.tg.transparent.repairing.inject;

import android.app.Activity;

import java.lang.reflect.Field;

public class InjectManager {

    private static InjectManager instance;

    private InjectManager() {
    }

    public static InjectManager getInstance() {
        if (instance == null) {
            synchronized (InjectManager.class) {
                instance = new InjectManager();
            }
        }
        return instance;
    }

    public void injectView(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Missing necessary parameters");
        }

        // getDeclaredFields lists only fields of the activity's own class, so marked fields in a
        // superclass are left unset.
        Field[] fields = activity.getClass().getDeclaredFields();
        for (int index = 0, size = fields.length; index < size; index++) {
            Field field = fields[index];
            if (field.isAnnotationPresent(InjectView.class)) {
                InjectView inject = field.getAnnotation(InjectView.class);
                int id = inject.value();

                // Needed so private fields can be written.
                field.setAccessible(true);

                try {
                    // If no view has this id, the field is set to null. An access or type mismatch
                    // is printed, and the loop moves on to the next field.
                    field.set(activity, activity.findViewById(id));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
