/*
 * Builds a composite button, an image button above a text label, by inflating alert_primary_button
 * into this vertical LinearLayout. XML attributes for the image, text and background are read in
 * the constructor and applied in onFinishInflate. When the view is built in code those fields stay
 * unset, and the setters write straight to the inner views. Click, enabled and selected calls go
 * to the inner image button.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevik.client.R;

public class AlertPrimaryButton extends LinearLayout {
    private ImageButton m_button = null;
    private TextView m_text;
    private Drawable m_image = null;
    private String m_alertText = null;
    private Drawable m_background = null;


    public AlertPrimaryButton(Context context) {
        super(context);
        initializeViews(context, null);
    }

    public AlertPrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context, attrs);
    }

    public AlertPrimaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context, attrs);
    }

    private void initializeViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this layout, so the children become its own and can be found here and
        // again in onFinishInflate.
        View view = inflater.inflate(R.layout.alert_primary_button, this);

        m_button = (ImageButton) view.findViewById(R.id.imageButton);
        m_text = (TextView) view.findViewById(R.id.textView);


        // Attributes are only stored here; they reach the views in onFinishInflate.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlertPrimaryButton);

            m_image = typedArray.getDrawable(R.styleable.AlertPrimaryButton_alertImage);
            m_alertText = typedArray.getString(R.styleable.AlertPrimaryButton_alertText);
            m_background = typedArray.getDrawable(R.styleable.AlertPrimaryButton_alertImageBackground);
            // The TypedArray must be recycled once it has been read.
            typedArray.recycle();
        }
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        m_button = (ImageButton) findViewById(R.id.imageButton);
        m_text = (TextView) findViewById(R.id.textView);
        // Applies the XML values; a missing image or text attribute passes null, which leaves the
        // inner view empty.
        m_button.setImageDrawable(m_image);
        m_text.setText(m_alertText);

        // Keeps the button's background from the layout unless the attribute supplied one.
        if (m_background != null) {
            m_button.setBackground(m_background);
        }
    }

    public void setButtonBackground(Drawable background) {
        m_button.setBackground(background);
    }

    public void setButtonBackgroundResource(int resid) {
        m_button.setBackgroundResource(resid);
    }

    public void setAlertText(CharSequence text) {
        m_text.setText(text);
    }

    public void setAlertText(@StringRes int text) {
        m_text.setText(text);
    }

    public void setImageResource(@DrawableRes int res) {
        m_button.setImageResource(res);
    }

    public void setImageDrawable(Drawable image) {
        m_button.setImageDrawable(image);
    }

    /**
     * Taps on the label don't reach this listener, because only the image button carries it.
     */
    public void setOnClickListener(OnClickListener l) {
        m_button.setOnClickListener(l);
    }

    /**
     * Only the image button changes state; the label and this layout keep theirs.
     */
    @Override
    public void setEnabled(boolean enabled) {
        m_button.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        m_button.setSelected(selected);
    }

    /**
     * Returns the inner button's background, not this layout's, matching setButtonBackground.
     */
    public Drawable getBackground() {
        return m_button.getBackground();
    }
}
