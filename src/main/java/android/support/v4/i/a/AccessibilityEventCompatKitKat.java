/*
 * Calls the event's own content change type accessors directly; only KitKatImpl in
 * AccessibilityEventCompat reaches it, on API 19 and above.
 */
package android.support.v4.i.a;

import android.view.accessibility.AccessibilityEvent;

/**
 * The content change types of an accessibility event.
 */
class AccessibilityEventCompatKitKat {

    static void setContentChangeTypes(AccessibilityEvent event, int types) {
        event.setContentChangeTypes(types);
    }

    static int getContentChangeTypes(AccessibilityEvent event) {
        return event.getContentChangeTypes();
    }
}
