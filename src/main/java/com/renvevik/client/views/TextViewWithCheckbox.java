/*
 * A checkable row that shows a caption with a check icon beside it, set up from XML attributes.
 * Construction reads the caption, icon, initial value and two text colours, builds the text and
 * image views, and places them by layout direction. setChecked and toggle update m_isSelected and
 * then call changeSelectedState, which alone redraws the icon and the text colour. Clicks reach
 * the row through the inner text view, which toggles the state and then tells the listener given
 * to setOnClickListener.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevik.client.R;

public class TextViewWithCheckbox extends RelativeLayout implements Checkable {
    private TextView m_textView;
    private ImageView m_imageView;

    /**
     * The text colour changes only when both colour lists are set. If either is missing, the text
     * keeps its layout colour.
     */
    private ColorStateList m_selectedColor = null;
    private ColorStateList m_notSelectedColor = null;

    private boolean m_isSelected = false;
    private View.OnClickListener m_onClickListener = null;


    public TextViewWithCheckbox(Context context) {
        // Null attributes leave every styled value at its default: no caption or icon, unchecked,
        // and no colours.
        this(context, null);
    }

    public TextViewWithCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializedTextView(context, attrs);
    }

    public TextViewWithCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializedTextView(context, attrs);
    }

    private void initializedTextView(Context context, AttributeSet attrs)
    {
        Drawable icon;
        String showText;

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewWithCheckbox, 0, 0);

        try {
            showText = attributes.getString(R.styleable.TextViewWithCheckbox_checkboxCaption);
            icon = attributes.getDrawable(R.styleable.TextViewWithCheckbox_checkboxIcon);
            m_isSelected = attributes.getBoolean(R.styleable.TextViewWithCheckbox_checkboxValue, false);
            m_notSelectedColor = attributes.getColorStateList(R.styleable.TextViewWithCheckbox_checkboxUnselectedColor);
            m_selectedColor = attributes.getColorStateList(R.styleable.TextViewWithCheckbox_checkboxSelectedColor);
        } finally {
            // The typed array must be recycled once read, and finally does so even if a read
            // throws.
            attributes.recycle();
        }

        // Inflated without attaching, so its layout params can be replaced below before it is
        // added.
        m_textView = (AppCompatTextView) LayoutInflater.from(context).inflate(R.layout.text_view_for_checkbox, this, false);
        m_imageView = new AppCompatImageView(context);

        // The image needs an id so that the text's RIGHT_OF or LEFT_OF rule can refer to it.
        int imageId = View.generateViewId();

        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Direction comes from a resource flag, not from the view's layout direction. In
        // right-to-left mode the icon sits at the left edge with the text filling the space to its
        // right; otherwise the sides are swapped.
        if(isRtl()) {
            paramsImage.addRule(ALIGN_PARENT_LEFT);
            paramsImage.addRule(CENTER_VERTICAL);

            paramsText.addRule(ALIGN_PARENT_RIGHT);
            paramsText.addRule(CENTER_VERTICAL);
            paramsText.addRule(RIGHT_OF, imageId);
        }
        else {
            paramsImage.addRule(ALIGN_PARENT_RIGHT);
            paramsImage.addRule(CENTER_VERTICAL);

            paramsText.addRule(ALIGN_PARENT_LEFT);
            paramsText.addRule(CENTER_VERTICAL);
            paramsText.addRule(LEFT_OF, imageId);
        }

        m_imageView.setLayoutParams(paramsImage);
        m_imageView.setImageDrawable(icon);
        m_imageView.setId(imageId);
        m_imageView.setAdjustViewBounds(true);

        // Added before the text, which is laid out relative to it.
        addView(m_imageView);

        m_textView.setLayoutParams(paramsText);
        m_textView.setText(showText);
        addView(m_textView);
        // The icon and colours follow the initial state from the start, not only after a toggle.
        changeSelectedState();
    }

    @Override
    public void setChecked(boolean isChecked) {
        m_isSelected = isChecked;
        changeSelectedState();
    }

    @Override
    public boolean isChecked() {
        return m_isSelected;
    }

    @Override
    public void toggle() {
        setChecked(!m_isSelected);
    }

    private void changeSelectedState() {
        if(m_selectedColor != null && m_notSelectedColor != null) {
            m_textView.setTextColor(m_isSelected ? m_selectedColor : m_notSelectedColor);
        }
        // INVISIBLE keeps the icon's space, so the text width does not change when the state
        // flips.
        m_imageView.setVisibility(m_isSelected ? VISIBLE : INVISIBLE);
        invalidate();
        requestLayout();
    }

    public void setText(CharSequence text) {
        m_textView.setText(text);
    }

    public void setText(@StringRes int textId) {
        m_textView.setText(textId);
    }

    /**
     * The listener is put on the inner text view, not on this layout. Each click toggles first and
     * then reports this row, so the listener already sees the new state. Even with a null
     * listener, a click still toggles.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        m_onClickListener = l;
        m_textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (m_onClickListener != null) {
                    m_onClickListener.onClick(TextViewWithCheckbox.this);
                }
            }
        });
    }

    private boolean isRtl() {
        Resources res = getResources();
        return  res.getBoolean(R.bool.isRtl);
    }
}
