package radio;

/**
 * What a source tab (views.RadioButton) shows when it is clicked; utils.SourceTabViews is the one
 * binding used.
 */
public interface TabBinding {
}
