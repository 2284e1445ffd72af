package android.support.v4.util;

/** Stand-in for support-v4's SparseArrayCompat (material-calendarview 1.4.3): androidx's under the old name. */
public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
