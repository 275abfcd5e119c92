/*
 * Builds a labelled value cell. The constructors inflate a fixed child layout into this grid and
 * read the icon, label and one shared color from XML attributes. onFinishInflate then binds those
 * values into the children, and callers fill in the value and units text afterwards. The TextView
 * fields are assigned only in onFinishInflate, which the framework calls after inflating this view
 * from XML, so setValue and setUnits depend on that having run.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.client.R;

public class FinishScreenItem extends GridLayout {

    /**
     * Stays null when no icon attribute is given, and then the layout's own image is left as it
     * is.
     */
    private Drawable m_icon = null;
    private String m_label = null;
    private int m_colorLable;
    private int m_colorText;

    private TextView m_textUnits;
    private TextView m_textValue;

    public FinishScreenItem(Context context) {
        super(context);
        // Zero marks that no color was chosen, so onFinishInflate keeps the layout's own colors;
        // the value stays zero whenever attrs is null.
        m_colorLable = m_colorText = 0;
        initializeViews(context, null);
    }
    public FinishScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_colorLable = m_colorText = 0;
        initializeViews(context, attrs);
    }
    public FinishScreenItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_colorLable = m_colorText = 0;
        initializeViews(context, attrs);
    }

    private void initializeViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as the root attaches the inflated children directly, so findViewById
        // on this view reaches them.
        inflater.inflate(R.layout.finish_screen_details_item, this);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.FinishScreenItem);
            m_icon = typedArray.getDrawable(R.styleable.FinishScreenItem_finishLabelIcon);
            m_label = typedArray.getString(R.styleable.FinishScreenItem_finishLabel);
            // Label and value share one color. When attributes exist but no color is given,
            // renvevik_black is used.
            m_colorLable = m_colorText = typedArray.getColor(R.styleable.FinishScreenItem_finishLabelColor, ContextCompat.getColor(context, R.color.renvevik_black));
            // The TypedArray is returned once its values are copied into fields, and nothing reads
            // it afterwards.
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.renvevik_white));
        m_textUnits = (TextView)findViewById(R.id.finishScreenDetailsItemTextUnits);
        m_textValue = (TextView)findViewById(R.id.finishScreenDetailsItemTextValue);

        if (m_icon != null) {
            ImageView image = (ImageView) findViewById(R.id.finishScreenDetailsItemImage);
            image.setImageDrawable(m_icon);
        }
        TextView label = (TextView) findViewById(R.id.finishScreenDetailsItemLabel);
        // A null or empty label keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(m_label)) {
            label.setText(m_label);
        }
        // A resolved color of 0 is treated like no color and skipped; when attrs exist, the black
        // fallback is non-zero, so the color is applied.
        if (m_colorLable != 0) {
            label.setTextColor(m_colorLable);
        }
        if (m_colorText != 0) {
            m_textUnits.setTextColor(m_colorText);
            m_textValue.setTextColor(m_colorText);
        }
    }

    public void setValue(String value) {
        m_textValue.setText(value);
    }
    public void setUnits(String units) {
        m_textUnits.setText(units);
    }

    /**
     * Sets the value and then the units, for example ("12.5", "km").
     */
    public void setValueAndUnits(String value, String units) {
        setValue(value);
        setUnits(units);
    }


}
