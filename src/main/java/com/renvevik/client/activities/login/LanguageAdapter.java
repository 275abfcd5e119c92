/*
 * Binds LanguageItems to checkable text rows and moves the check mark when a row is tapped. A tap
 * first reports the item to the IClickOnItem listener. Then the adapter clears the previously
 * checked item's flag, sets the flag on the tapped item and redraws the whole list.
 */
package com.renvevik.client.activities.login;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.renvevik.client.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private IClickOnItem m_listener;
    private ArrayList<LanguageItem> m_data = new ArrayList<>();
    private LanguageItem m_checkedItem = null;

    public LanguageAdapter(IClickOnItem listener)
    {
	m_listener = listener;
    }

    /**
     * Copies the items into the adapter's own list but does not notify, so the caller must call
     * notifyDataSetChanged. checked should be the item whose flag is set, because it is the item
     * that gets unchecked on the next tap.
     */
    public void setData(ArrayList<LanguageItem> data, LanguageItem checked)
    {
	m_checkedItem = checked;
	m_data.clear();
	m_data.addAll(data);
    }

    private void setChackedItem(LanguageItem item)
    {
	if (m_checkedItem != null)
	{
	    m_checkedItem.m_checked = false;
	}

	m_checkedItem = item;
	// item must be non-null, because it is dereferenced here.
	m_checkedItem.m_checked = true;
	notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_language_item, parent, false);
	return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
	final LanguageItem item = m_data.get(position);
	LanguageViewHolder holderLanguage = (LanguageViewHolder) holder;

	holderLanguage.updateText(item);

	// Each bind replaces the click listener of a recycled row, so the listener refers to the item
	// now shown.
	holderLanguage.m_text.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		m_listener.onClickItem(item);
		setChackedItem(item);
	    }
	});
    }

    @Override
    public int getItemCount()
    {
	return m_data.size();
    }

    private static class LanguageViewHolder extends RecyclerView.ViewHolder
    {
	private CheckedTextView m_text;

	public LanguageViewHolder(View itemView)
	{
	    super(itemView);
	    // The root view of the row layout must be a CheckedTextView, or this cast throws
	    // ClassCastException.
	    m_text = (CheckedTextView) itemView;
	}

	public void updateText(LanguageItem item)
	{
	    m_text.setText(item.m_displayName);
	    m_text.setChecked(item.m_checked);
	}
    }

    public interface IClickOnItem
    {
	void onClickItem(LanguageItem item);
    }

    public static class LanguageItem
    {
	private String m_key;
	private String m_displayName;
	/**
	 * The adapter changes this flag in place when the selection moves.
	 */
	private boolean m_checked;

	public LanguageItem(String key, String displayName, boolean isChecked)
	{
	    m_key = key;
	    m_displayName = displayName;
	    m_checked = isChecked;
	}

	public String getKey()
	{
	    return m_key;
	}

	@Override
	public String toString()
	{
	    return "key: " + m_key + " displayName: " + m_displayName + " checked: " + m_checked;
	}
    }
}
