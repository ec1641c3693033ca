package app.core;

import entries.ListEntry;
import items.OrderedItem;

import java.util.Comparator;

/**
 * Default kind orders OrderedItems by order.
 */
public final class SortComparator implements Comparator {
    public final int kind;
    public final Object target;

    public SortComparator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean equals(Object other) {
        // Every kind ends up with identity comparison, because super is Object.equals.
        switch (this.kind) {
            case 0:
                if (other != this) return false;
                else return true;
            case 1:
                if (other != this) return false;
                else return true;
            default:
                return super.equals(other);
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                android.support.v4.media.a_2.x(first);
                android.support.v4.media.a_2.x(second);
                throw null;
            case 1:
                ListEntry firstEntry = (ListEntry) first;
                ListEntry secondEntry = (ListEntry) second;
                firstEntry.getClass();
                throw null;
            default:
                OrderedItem firstItem = (OrderedItem) first;
                OrderedItem secondItem = (OrderedItem) second;
                // Equal keys compare 0 regardless of order. Otherwise a lower order sorts first,
                // and anything not lower sorts after.
                if (firstItem.key.equals(secondItem.key)) return 0;
                if (firstItem.order < secondItem.order) return -1;
                return 1;
        }
    }
}
