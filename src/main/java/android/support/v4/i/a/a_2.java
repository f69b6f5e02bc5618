package android.support.v4.i.a;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public final class a_2 {

    private static e a;

    static {
        // The implementation is chosen once, when the class loads. Only API 19 and above forward
        // calls to b_2; on lower levels the setter does nothing and the getter returns 0.
        if (Build.VERSION.SDK_INT >= 19) {
            a = new c_2();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new b_2();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new a_3();
        } else {
            a = new d_2();
        }
    }

    /**
     * Returns a new wrapper on each call.
     */
    public static o a(AccessibilityEvent event) {
        return new o(event);
    }

    public static void a(AccessibilityEvent event, int value) {
        a.a(event, value);
    }

    public static int b(AccessibilityEvent event) {
        return a.a(event);
    }

    /**
     * Base behaviour: writes are ignored and reads return 0.
     */
    static class d_2 implements e {
        @Override
        public void a(AccessibilityEvent event, int value) {
        }

        @Override
        public int a(AccessibilityEvent event) {
            return 0;
        }
    }

    static class a_3 extends d_2 {

    }

    static class b_2 extends a_3 {

    }

    static class c_2 extends b_2 {
        @Override
        public void a(AccessibilityEvent event, int value) {
            android.support.v4.i.a.b_2.a(event, value);
        }

        @Override
        public int a(AccessibilityEvent event) {
            return android.support.v4.i.a.b_2.a(event);
        }
    }

    interface e {

        public int a(AccessibilityEvent event);

        public void a(AccessibilityEvent event, int value);
    }
}
