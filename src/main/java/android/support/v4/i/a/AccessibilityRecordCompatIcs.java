/*
 * Holds static forwarders that cast the untyped record to AccessibilityRecord and call its
 * matching setter; IcsImpl in AccessibilityRecordCompat calls them on ICE_CREAM_SANDWICH and
 * above.
 */
package android.support.v4.i.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * The accessibility record setters that AccessibilityRecordCompat forwards to.
 */
class AccessibilityRecordCompatIcs {

    /**
     * A record that is not an AccessibilityRecord throws ClassCastException here and a null one
     * throws NullPointerException; the same holds for every method below.
     */
    static void setFromIndex(Object record, int fromIndex) {
        ((AccessibilityRecord) record).setFromIndex(fromIndex);
    }

    static void setScrollable(Object record, boolean scrollable) {
        ((AccessibilityRecord) record).setScrollable(scrollable);
    }

    static void setItemCount(Object record, int itemCount) {
        ((AccessibilityRecord) record).setItemCount(itemCount);
    }

    static void setScrollX(Object record, int scrollX) {
        ((AccessibilityRecord) record).setScrollX(scrollX);
    }

    static void setScrollY(Object record, int scrollY) {
        ((AccessibilityRecord) record).setScrollY(scrollY);
    }

    static void setToIndex(Object record, int toIndex) {
        ((AccessibilityRecord) record).setToIndex(toIndex);
    }
}
