/*
 * Hooks radio buttons that are direct children of the group to its passThroughListener as they are
 * added, and unhooks them on removal. It then forwards every add or remove to an optional
 * delegate.
 */
package widget;

import android.view.View;
import android.view.ViewGroup;

import com.valrerel.musicplayer.views.RadioButton;
import com.valrerel.musicplayer.views.RadioGroup;

public final class RadioGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    public final RadioGroup group;
    public ViewGroup.OnHierarchyChangeListener delegate;

    public RadioGroupHierarchyListener(RadioGroup radioGroup) {
        group = radioGroup;
    }

    @Override
    public final void onChildViewAdded(final View parent, final View child) {

        // Only children of this group itself are hooked; views added to other parents just pass
        // through to the delegate.
        if (parent == group && child instanceof RadioButton) {

            int id = child.getId();

            // generates an id if it's missing
            if (id == View.NO_ID) {
                // The button's hash code becomes its id, so it has one once it joins the group.
                id = child.hashCode();
                child.setId(id);
            }

            ((RadioButton) child).setOnCheckedChangeListener(group.passThroughListener);
        }

        // The delegate runs after the hook is in place, so it sees the button already connected; a
        // null delegate means nothing is forwarded.
        if (this.delegate != null) {
            this.delegate.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(final View parent, final View child) {

        if (parent == group && child instanceof RadioButton) {
            ((RadioButton) child).setOnCheckedChangeListener(null);
        }

        if (delegate != null) {
            delegate.onChildViewRemoved(parent, child);
        }
    }
}
