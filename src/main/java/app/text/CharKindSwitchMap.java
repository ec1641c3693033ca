package app.text;

/**
 * Maps {@link CharKind} ordinals to switch case labels.
 */
public abstract class CharKindSwitchMap {
    public static final int[] $SwitchMap$app$text$CharKind = new int[CharKind.values().length];

    static {
        try {
            $SwitchMap$app$text$CharKind[CharKind.UPPER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$text$CharKind[CharKind.LOWER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$text$CharKind[CharKind.MIXED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$text$CharKind[CharKind.PUNCT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$text$CharKind[CharKind.DIGIT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
