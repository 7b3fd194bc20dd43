package com.teldelor.cheb.bilal;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers that start screens through LifecycleHelper instead of calling startActivity on
 * the activity directly.
 */
public final class ActivityLauncher {

    /**
     * Starts the given <code>Intent</code> through {@link LifecycleHelper}.
     * 
     * @param intent
     *            the {@link Intent} to launch
     */
    public static void launchIntent(final Activity activity, final Intent intent) {
        // prepare() always runs before post() on both launch paths, so keep that order if either
        // path changes.
        LifecycleHelper.prepare();
        LifecycleHelper.post(activity, new StartActivityAction(activity, intent));
    }

    /**
     * Resolves a class inside the application package. An {@link Activity}
     * class is started; any other class is instantiated and its
     * <code>runIntent</code> methods are called with the activity.
     * 
     * @param className
     *            the name of the {@link Activity} or <code>IntentRunner</code>
     *            class, relative to the package
     * @param tag
     *            the tag, used only in the error message
     */
    public static void launchByClassName(Activity activity, String className, String tag) {
        // Callers pass a name relative to the application package. For example, "Player" resolves
        // to the package name plus ".Player".
        className = activity.getPackageName() + "." + className;
        try {
            final Class<?> cls = Class.forName(className);
            if (Activity.class.isAssignableFrom(cls)) {
                final Intent intent = new Intent(activity, cls);
                // If the activity already exists in the task, CLEAR_TOP finishes the activities
                // above it instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.prepare();
                LifecycleHelper.post(activity, new StartActivityAction(activity, intent));
            } else {
                // The class needs an accessible no-argument constructor. Otherwise the outer catch
                // prints the error and nothing runs.
                final Object object = cls.newInstance();
                // Only methods declared by the class itself are searched, not inherited ones.
                // Every one named runIntent is invoked with the activity.
                for (final Method method : cls.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // If one runIntent throws, its stack trace is printed and the loop
                            // goes on to the next match.
                            method.invoke(object, activity);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String error = "Unknown class '" + className + "' for '" + tag + "' activity.";
            System.err.println(error);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
