/*
 * Wraps an untyped record object and forwards its scroll and item setters to an implementation
 * chosen by SDK level. Each instance method passes the wrapped record to impl, which either casts
 * it to AccessibilityRecord inside AccessibilityRecordCompatIcs or
 * AccessibilityRecordCompatIcsMr1, or ignores the call on older levels. The chain BaseImpl,
 * IcsImpl, IcsMr1Impl, JellyBeanImpl adds forwarding step by step, so each level inherits
 * everything below it. Equality and hashing depend only on the wrapped record, so two wrappers of
 * one record compare equal.
 */
package android.support.v4.i.a;

import android.os.Build;

public class AccessibilityRecordCompat {
    private static RecordImpl impl;

    static {
        // The implementation is chosen once, when the class loads. JELLY_BEAN and
        // ICE_CREAM_SANDWICH_MR1 behave alike, since JellyBeanImpl adds nothing to IcsMr1Impl.
        // ICE_CREAM_SANDWICH forwards everything except the maximum scrolls, and anything older
        // ignores every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            impl = new IcsMr1Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new IcsImpl();
        } else {
            impl = new BaseImpl();
        }
    }

    /**
     * Stored as given and checked only at the cast in the forwarding helpers: from
     * ICE_CREAM_SANDWICH on, an object that is not an AccessibilityRecord throws
     * ClassCastException and a null record throws NullPointerException there, while below that
     * level every call is ignored.
     */
    private final Object record;

    /**
     * Accepts any Object, including null; AccessibilityEventCompat.asRecord passes an
     * AccessibilityEvent here.
     */
    @Deprecated
    public AccessibilityRecordCompat(Object record) {
        this.record = record;
    }

    /**
     * Like every setter except the maximum scrolls, this takes effect from ICE_CREAM_SANDWICH on
     * and is ignored below it.
     */
    public void setScrollable(boolean flag) {
        impl.setScrollable(record, flag);
    }

    public void setItemCount(int value) {
        impl.setItemCount(record, value);
    }

    public void setFromIndex(int value) {
        impl.setFromIndex(record, value);
    }

    public void setToIndex(int value) {
        impl.setToIndex(record, value);
    }

    public void setScrollX(int value) {
        impl.setScrollX(record, value);
    }

    public void setScrollY(int value) {
        impl.setScrollY(record, value);
    }

    /**
     * Ignored below ICE_CREAM_SANDWICH_MR1, because IcsImpl keeps the BaseImpl no-op for both
     * maximum scrolls.
     */
    public void setMaxScrollX(int value) {
        impl.setMaxScrollX(record, value);
    }

    public void setMaxScrollY(int value) {
        impl.setMaxScrollY(record, value);
    }

    @Override
    public int hashCode() {
        // Matches equals: both depend only on record, and a null record hashes to 0.
        return record == null ? 0 : record.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other == null) {
                return false;
            } else {
                // Compares exact classes, so a subclass instance is never equal to an
                // AccessibilityRecordCompat.
                if (getClass() != other.getClass()) {
                    return false;
                } else {
                    // The cast cannot fail, because the two classes were just found identical.
                    AccessibilityRecordCompat that = (AccessibilityRecordCompat) other;
                    if (record == null) {
                        return that.record == null;
                    } else {
                        // Uses the record's own equals, so wrappers of equal records are equal;
                        // two wrappers around the same event compare true.
                        return record.equals(that.record);
                    }
                }
            }
        }
    }

    /**
     * Every operation here is a no-op.
     */
    static class BaseImpl implements RecordImpl {
        /**
         * Root of the hierarchy: each subclass overrides only what its level supports, and
         * anything it does not override stays empty.
         */
        @Override
        public void setFromIndex(Object record, int value) {
        }

        @Override
        public void setItemCount(Object record, int value) {
        }

        @Override
        public void setMaxScrollX(Object record, int value) {
        }

        @Override
        public void setMaxScrollY(Object record, int value) {
        }

        @Override
        public void setScrollX(Object record, int value) {
        }

        @Override
        public void setScrollY(Object record, int value) {
        }

        @Override
        public void setScrollable(Object record, boolean flag) {
        }

        @Override
        public void setToIndex(Object record, int value) {
        }
    }

    /**
     * Leaves the maximum scrolls as no-ops from BaseImpl.
     */
    static class IcsImpl extends BaseImpl {
        /**
         * Each override hands the record to a helper that casts it, which happens only on
         * ICE_CREAM_SANDWICH and above, where the static block selects this class or a subclass.
         */
        @Override
        public void setFromIndex(Object record, int value) {
            AccessibilityRecordCompatIcs.setFromIndex(record, value);
        }

        @Override
        public void setItemCount(Object record, int value) {
            AccessibilityRecordCompatIcs.setItemCount(record, value);
        }

        @Override
        public void setScrollX(Object record, int value) {
            AccessibilityRecordCompatIcs.setScrollX(record, value);
        }

        @Override
        public void setScrollY(Object record, int value) {
            AccessibilityRecordCompatIcs.setScrollY(record, value);
        }

        @Override
        public void setScrollable(Object record, boolean flag) {
            AccessibilityRecordCompatIcs.setScrollable(record, flag);
        }

        @Override
        public void setToIndex(Object record, int value) {
            AccessibilityRecordCompatIcs.setToIndex(record, value);
        }
    }

    /**
     * Adds the maximum scrolls through AccessibilityRecordCompatIcsMr1, and keeps the
     * AccessibilityRecordCompatIcs-backed operations from IcsImpl.
     */
    static class IcsMr1Impl extends IcsImpl {
        /**
         * Reached from ICE_CREAM_SANDWICH_MR1 on; on plain ICE_CREAM_SANDWICH, IcsImpl still
         * inherits the empty BaseImpl methods for these two.
         */
        @Override
        public void setMaxScrollX(Object record, int value) {
            AccessibilityRecordCompatIcsMr1.setMaxScrollX(record, value);
        }

        @Override
        public void setMaxScrollY(Object record, int value) {
            AccessibilityRecordCompatIcsMr1.setMaxScrollY(record, value);
        }
    }

    static class JellyBeanImpl extends IcsMr1Impl {

    }

    /**
     * Every method takes the record as a plain Object; casts happen only in the helper classes
     * reached through IcsImpl and IcsMr1Impl.
     */
    interface RecordImpl {

        public void setFromIndex(Object record, int value);

        public void setScrollable(Object record, boolean flag);

        public void setItemCount(Object record, int value);

        public void setScrollX(Object record, int value);

        public void setScrollY(Object record, int value);

        public void setToIndex(Object record, int value);

        public void setMaxScrollX(Object record, int value);

        public void setMaxScrollY(Object record, int value);
    }

}
