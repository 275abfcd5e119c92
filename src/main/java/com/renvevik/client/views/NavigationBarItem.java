/*
 * Shows one navigation-bar reading: an icon plus value and units texts. The constructors inflate a
 * fixed child layout into this view and read the icon, color, units and value from XML attributes.
 * onFinishInflate binds these into the children and keeps references to the two text views, which
 * the setters then update. Those references exist only after onFinishInflate, which the framework
 * calls when this view is inflated from XML.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevik.client.R;

public class NavigationBarItem  extends RelativeLayout {

    private Drawable m_icon = null;

    private String m_units, m_value;
    private int m_colorText;

    private TextView m_textUnits, m_textValue;

    public NavigationBarItem(Context context)
    {
        super(context);
        // Zero means no color was chosen, so the layout's text colors are kept; the value stays
        // zero when attrs is null.
        m_colorText = 0;
        initializeViews(context,null);
    }
    public NavigationBarItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_colorText = 0;
        initializeViews(context, attrs);
    }
    public NavigationBarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_colorText = 0;
        initializeViews(context, attrs);
    }

    private void initializeViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_bar_item, this);

        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationBarItem);
            m_icon = typedArray.getDrawable(R.styleable.NavigationBarItem_navItemIcon);
            // When attributes exist but no color is given, renvevik_white is used, so the color
            // branch in onFinishInflate applies.
            m_colorText = typedArray.getColor(R.styleable.NavigationBarItem_navItemColor, ContextCompat.getColor(context, R.color.renvevik_white));
            m_units = typedArray.getString(R.styleable.NavigationBarItem_navItemUnits);
            m_value = typedArray.getString(R.styleable.NavigationBarItem_navItemText);
            typedArray.recycle();
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        m_textUnits = (TextView)findViewById(R.id.navigationTabItemTextUnits);
        m_textValue = (TextView)findViewById(R.id.navigationTabItemTextValue);

        if (m_icon != null) {
            ImageView image = (ImageView) findViewById(R.id.navigationTabItemImage);
            image.setImageDrawable(m_icon);
        }
        if (m_colorText != 0) {
            m_textUnits.setTextColor(m_colorText);
            m_textValue.setTextColor(m_colorText);
        }

        // Units and value are applied even when the attributes were absent and the fields are
        // null, replacing any text the layout defines.
        m_textUnits.setText(m_units);
        m_textValue.setText(m_value);
    }

    public void setValue(String value) {
        m_textValue.setText(value);
    }

    public void setUnits(String units){
        m_textUnits.setText(units);
    }

    public void setValueAndUnits(String value, String units){
        setValue(value);
        setUnits(units);
    }

    /**
     * Unlike the zero check during inflation, this applies any color, including 0, to both texts.
     */
    public void setTextColor(int color) {
        m_textUnits.setTextColor(color);
        m_textValue.setTextColor(color);
    }
}
