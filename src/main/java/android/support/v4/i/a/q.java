package android.support.v4.i.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * The maximum scroll setters of an accessibility record.
 */
class q {

    static void a(Object record, int maxScrollX) {
        ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
    }

    static void b(Object record, int maxScrollY) {
        ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
    }
}
