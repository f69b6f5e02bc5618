package android.support.v4.i.a;

import android.os.Build;

public class o {
    private static c_2 a;

    static {
        // The implementation is chosen once, when the class loads. JELLY_BEAN and
        // ICE_CREAM_SANDWICH_MR1 behave alike, since d_2 adds nothing to b_2. ICE_CREAM_SANDWICH
        // forwards everything except f and g, and anything older ignores every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            a = new d_2();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            a = new b_2();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            a = new a_2();
        } else {
            a = new e();
        }
    }

    private final Object b;

    @Deprecated
    public o(Object record) {
        this.b = record;
    }

    public void a(boolean flag) {
        a.a(b, flag);
    }

    public void a(int value) {
        a.b(b, value);
    }

    /**
     * The wrapper's method letters do not match the implementation's: b calls a, a(int) calls b, c
     * calls e, d calls c and e calls d. Keep this mapping when editing.
     */
    public void b(int value) {
        a.a(b, value);
    }

    public void c(int value) {
        a.e(b, value);
    }

    public void d(int value) {
        a.c(b, value);
    }

    public void e(int value) {
        a.d(b, value);
    }

    public void f(int value) {
        a.f(b, value);
    }

    public void g(int value) {
        a.g(b, value);
    }

    @Override
    public int hashCode() {
        // Matches equals: both depend only on b, and a null record hashes to 0.
        return b == null ? 0 : b.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other == null) {
                return false;
            } else {
                // Compares exact classes, so a subclass instance is never equal to an o.
                if (getClass() != other.getClass()) {
                    return false;
                } else {
                    o that = (o) other;
                    if (b == null) {
                        return that.b == null;
                    } else {
                        return b.equals(that.b);
                    }
                }
            }
        }
    }

    /**
     * Every operation here is a no-op.
     */
    static class e implements c_2 {
        @Override
        public void a(Object record, int value) {
        }

        @Override
        public void b(Object record, int value) {
        }

        @Override
        public void f(Object record, int value) {
        }

        @Override
        public void g(Object record, int value) {
        }

        @Override
        public void c(Object record, int value) {
        }

        @Override
        public void d(Object record, int value) {
        }

        @Override
        public void a(Object record, boolean flag) {
        }

        @Override
        public void e(Object record, int value) {
        }
    }

    /**
     * Leaves f and g as no-ops from e.
     */
    static class a_2 extends e {
        @Override
        public void a(Object record, int value) {
            p.a(record, value);
        }

        @Override
        public void b(Object record, int value) {
            p.b(record, value);
        }

        @Override
        public void c(Object record, int value) {
            p.c(record, value);
        }

        @Override
        public void d(Object record, int value) {
            p.d(record, value);
        }

        @Override
        public void a(Object record, boolean flag) {
            p.a(record, flag);
        }

        @Override
        public void e(Object record, int value) {
            p.e(record, value);
        }
    }

    /**
     * Adds f and g through q, and keeps the p-backed operations from a_2.
     */
    static class b_2 extends a_2 {
        @Override
        public void f(Object record, int value) {
            q.a(record, value);
        }

        @Override
        public void g(Object record, int value) {
            q.b(record, value);
        }
    }

    static class d_2 extends b_2 {

    }

    interface c_2 {

        public void a(Object record, int value);

        public void a(Object record, boolean flag);

        public void b(Object record, int value);

        public void c(Object record, int value);

        public void d(Object record, int value);

        public void e(Object record, int value);

        public void f(Object record, int value);

        public void g(Object record, int value);
    }

}
