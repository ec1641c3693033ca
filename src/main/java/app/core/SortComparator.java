/*
 * Holds a kind and target and overrides equals; kinds 0 and 1 return true only for the same
 * reference, and other kinds defer to Object.equals.
 */
package app.core;

/**
 * Compares by identity for every kind.
 */
public final class SortComparator {
    public final int kind;
    public final Object target;

    public SortComparator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean equals(Object other) {
        switch (this.kind) {
            case 0:
                // Target is ignored; equality depends on reference alone.
                if (other != this) return false;
                else return true;
            case 1:
                if (other != this) return false;
                else return true;
            default:
                return super.equals(other);
        }
    }
}
