/*
 * A vertical layout that tracks one checked RadioButton id. Buttons may sit directly in the group
 * or one level down inside a LinearLayout. addView attaches a CheckableTouchListener to each such
 * button, and uncheckOthers walks the same two levels to clear every button but the chosen one.
 * Hierarchy changes go to a fixed RadioGroupHierarchyListener, which also holds any listener set
 * from outside. Static helpers let other classes reach the private setCheckedId and the
 * LinearLayout touch handling.
 */
package com.valrerel.musicplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import app.listeners.CheckedChangeListener;

import radio.OnRadioCheckedListener;
import widget.CheckableTouchListener;
import widget.LinearLayoutParams;
import widget.RadioGroupHierarchyListener;

// 单选组：RadioButton可直接放在组内，也可嵌套在一层LinearLayout中
public class RadioGroup extends LinearLayout {
    /**
     * -1 means no button is checked.
     */
    public int checkedId = -1;
    /**
     * True only while onFinishInflate checks the stored button.
     */
    public boolean checking = false;
    public static void checkById(RadioGroup group, int id) {
        group.setCheckedId(id);
    }
    public static void callSuperOnTouchEvent(RadioGroup group, MotionEvent event) {
        group.superOnTouchEvent(event);
    }
    private boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    /**
     * Buttons nested deeper than one LinearLayout are not reached. Passing null unchecks every
     * button found.
     */
    public static void uncheckOthers(RadioGroup group, RadioButton button) {
        int childs = group.getChildCount();
        // 获取其子元素
        for (int i = 0; i < childs; i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child != button) {
                    ((RadioButton) child).setChecked(false);
                }
            } else if (child instanceof LinearLayout) {
                LinearLayout inner = (LinearLayout) child;
                int innerChilds = inner.getChildCount();
                for (int j = 0; j < innerChilds; j++) {
                    View child2 = inner.getChildAt(j);
                    if (child2 instanceof RadioButton) {
                        RadioButton button2 = (RadioButton) child2;
                        if (button2 != button) {
                            button2.setChecked(false);
                        }
                    }
                }
            }
        }
    }
    public final void onFinishInflate() {
        super.onFinishInflate();
        // 这个方法是由系统进行调用的，在inflate过程完成后即之后才能通过子类的引用获取子类的对象
        // 否则都是null，
        if (checkedId != -1) {
            checking = true;
            final View radioButton = findViewById(checkedId);
            if (radioButton != null && radioButton instanceof RadioButton) {
                ((RadioButton) radioButton).setChecked(true);
            }
            checking = false;
            setCheckedId(checkedId);
        }
    }
    /**
     * Only LinearLayoutParams are accepted; other params are converted through
     * generateLayoutParams.
     */
    @Override public final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LinearLayoutParams;
    }
    @Override public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(RadioGroup.class.getName());
    }
    @Override public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGroup.class.getName());
    }
    @Override final public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get LinearLayoutParams, so checkLayoutParams accepts them without
        // conversion.
        return new LinearLayoutParams(getContext(), attrs);
    }
    @Override final public LayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap their content in both directions.
        return new LinearLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    public RadioGroup(Context context) {
        super(context);
        // Here and in the two-argument constructor, this overrides any orientation given in XML.
        setOrientation(LinearLayout.VERTICAL);
        passThroughListener = new CheckedChangeListener(this);
        hierarchyListener = new RadioGroupHierarchyListener(this);
        // Calls super directly because this class's override only stores a delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }
    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        passThroughListener = new CheckedChangeListener(this);
        hierarchyListener = new RadioGroupHierarchyListener(this);
        super.setOnHierarchyChangeListener(hierarchyListener);
    }
    public void setOnCheckedChangeListener(OnRadioCheckedListener onRadioCheckedListener) {}
    private void setCheckedId(int id) {
        checkedId = id;
    }
    public int getCheckedRadioButtonId() {
        return checkedId;
    }
    /**
     * The other addView overloads and inflation all pass through here. A nested LinearLayout gets
     * listeners only for the buttons it already holds, so buttons added to it afterwards get none.
     */
    @Override public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            // The last argument is 0 for a direct child and 1 for a button nested one level down.
            child.setOnTouchListener(new CheckableTouchListener(this, child, 0));
        } else if (child instanceof LinearLayout) {
            LinearLayout inner = (LinearLayout) child;
            for (int i = 0; i < inner.getChildCount(); i++) {
                View inner_child = inner.getChildAt(i);
                if (inner_child instanceof RadioButton) {
                    inner_child.setOnTouchListener(new CheckableTouchListener(this, inner_child, 1));
                }
            }
        }
        super.addView(child, index, params);
    }
    public final CheckedChangeListener passThroughListener;
    @Override public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our hierarchy listener
        hierarchyListener.delegate = listener;
    }
    public final RadioGroupHierarchyListener hierarchyListener;
}
