/*
 * Lets callers set and read the content change types of an accessibility event on any API level,
 * and wrap an event as a record. Both static methods go through impl, an EventImpl picked by the
 * static block, so the behaviour depends only on the running SDK. KitKatImpl forwards to
 * AccessibilityEventCompatKitKat, while the other implementations inherit the do-nothing BaseImpl.
 */
package android.support.v4.i.a;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public final class AccessibilityEventCompat {

    /**
     * Assigned once in the static initializer and never reassigned, so every call in the process
     * uses the same implementation.
     */
    private static EventImpl impl;

    static {
        // The implementation is chosen once, when the class loads. Only API 19 and above forward
        // calls to AccessibilityEventCompatKitKat; on lower levels the setter does nothing and the
        // getter returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new IcsImpl();
        } else {
            impl = new BaseImpl();
        }
    }

    /**
     * Returns a new wrapper on each call.
     */
    public static AccessibilityRecordCompat asRecord(AccessibilityEvent event) {
        return new AccessibilityRecordCompat(event);
    }

    /**
     * Below KITKAT the value is dropped without any error.
     */
    public static void setContentChangeTypes(AccessibilityEvent event, int value) {
        impl.setContentChangeTypes(event, value);
    }

    /**
     * Below KITKAT this returns 0 whatever the event holds.
     */
    public static int getContentChangeTypes(AccessibilityEvent event) {
        return impl.getContentChangeTypes(event);
    }

    /**
     * Base behaviour: writes are ignored and reads return 0.
     */
    static class BaseImpl implements EventImpl {
        @Override
        public void setContentChangeTypes(AccessibilityEvent event, int value) {
        }

        @Override
        public int getContentChangeTypes(AccessibilityEvent event) {
            return 0;
        }
    }

    /**
     * IcsImpl and JellyBeanImpl override nothing, so on those levels both calls reach BaseImpl.
     */
    static class IcsImpl extends BaseImpl {

    }

    static class JellyBeanImpl extends IcsImpl {

    }

    static class KitKatImpl extends JellyBeanImpl {
        @Override
        public void setContentChangeTypes(AccessibilityEvent event, int value) {
            AccessibilityEventCompatKitKat.setContentChangeTypes(event, value);
        }

        @Override
        public int getContentChangeTypes(AccessibilityEvent event) {
            return AccessibilityEventCompatKitKat.getContentChangeTypes(event);
        }
    }

    interface EventImpl {

        public int getContentChangeTypes(AccessibilityEvent event);

        public void setContentChangeTypes(AccessibilityEvent event, int value);
    }
}
