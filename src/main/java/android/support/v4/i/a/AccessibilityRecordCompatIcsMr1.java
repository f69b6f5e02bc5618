/*
 * Casts the untyped record to AccessibilityRecord and sets its maximum scroll offsets; only
 * IcsMr1Impl and its subclass call these, from ICE_CREAM_SANDWICH_MR1 on.
 */
package android.support.v4.i.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * The maximum scroll setters of an accessibility record.
 */
class AccessibilityRecordCompatIcsMr1 {

    static void setMaxScrollX(Object record, int maxScrollX) {
        ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
    }

    static void setMaxScrollY(Object record, int maxScrollY) {
        ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
    }
}
