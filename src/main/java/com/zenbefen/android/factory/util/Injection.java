/*
 * Sets marked fields by reflection: each field's name is looked up as an id resource in the app's
 * package, the view with that id is found under root, and the field is written with it.
 */
package com.zenbefen.android.factory.util;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the target's @InjectByName fields with the views under root whose id names equal the
 * field names (the field vod_detail_list_ll gets the view R.id.vod_detail_list_ll). A field
 * with no such view is left as it is.
 */
public class Injection {

	public static void init(Object target, View root) {
		String pkg = root.getContext().getPackageName();
		// Fields of superclasses count too; the walk stops at Object.
		for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				if (!field.isAnnotationPresent(InjectByName.class)) {
					continue;
				}
				int id = root.getResources().getIdentifier(field.getName(), "id", pkg);
				// getIdentifier gives 0 for an unknown name, so no view lookup is made then.
				View view = id == 0 ? null : root.findViewById(id);
				if (view == null) {
					continue;
				}
				try {
					// Lets private fields be written as well.
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
