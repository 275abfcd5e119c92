/*
 * A square tile with an icon and a caption, inflated from alert_item. onMeasure forces equal
 * sides, and the setters and getters pass straight through to the two child views.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.client.R;

public class ReportItemView extends PercentRelativeLayout {
    public TextView m_text;
    public ImageView m_icon;

    /**
     * Uses the smaller of the two proposed sizes for both sides, so a proposal 300 wide and 200
     * high measures as 200 by 200. The whole spec, mode included, is reused for both sides.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        int proposedWidth = MeasureSpec.getSize(widthMeasureSpec);
        if(proposedWidth > proposedheight){
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
        else{
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    public ReportItemView(Context context) {
        super(context);
        initializeViews(context);
    }

    public ReportItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    public ReportItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    /**
     * Every constructor inflates the layout into this view and looks up the children, so the
     * setters work even when the view is created in code.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.alert_item, this);
        m_icon = (ImageView)findViewById(R.id.alertItemImage);
        m_text = (TextView)findViewById(R.id.alertItemText);
    }

    /**
     * Runs only when the view is inflated from XML. It sets the tile background and repeats the
     * child lookup.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundResource(R.drawable.alerts_btn_background);
        m_icon = (ImageView)findViewById(R.id.alertItemImage);
        m_text = (TextView)findViewById(R.id.alertItemText);
    }

    public void setImageRes(@DrawableRes int drawable) {m_icon.setImageResource(drawable);}
    public void setImageDrawable(Drawable drawable) {m_icon.setImageDrawable(drawable);}
    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the caption stays in place.
     */
    public void setIconVisible(boolean visible) {m_icon.setVisibility(visible ? VISIBLE : INVISIBLE);}

    public void setText(CharSequence text) {m_text.setText(text);}
    public CharSequence getAlertText() {return m_text.getText();}

    public Drawable getImageDrawable() {return m_icon.getDrawable();}
}
