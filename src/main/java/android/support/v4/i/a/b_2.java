package android.support.v4.i.a;

import android.view.accessibility.AccessibilityEvent;

/**
 * The content change types of an accessibility event.
 */
class b_2 {

    static void a(AccessibilityEvent event, int types) {
        event.setContentChangeTypes(types);
    }

    static int a(AccessibilityEvent event) {
        return event.getContentChangeTypes();
    }
}
