package app.text;

/**
 * Maps {@link CharKind} ordinals to switch case labels.
 */
public abstract class CharKindSwitchMap {
    public static final int[] CASE_LABELS = new int[CharKind.values().length];

    static {
        try {
            CASE_LABELS[CharKind.UPPER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_LABELS[CharKind.LOWER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_LABELS[CharKind.MIXED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_LABELS[CharKind.PUNCT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_LABELS[CharKind.DIGIT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
