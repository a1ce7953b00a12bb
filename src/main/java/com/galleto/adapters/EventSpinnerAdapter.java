/*
 * Supplies rows for a spinner or list of events, each row showing an event's id and name. getView
 * reuses a recycled row when one is passed in, so its two text views are looked up only once per
 * row and then kept in an EventViewHolder stored as the row's tag. getItem and getEvent both
 * return the event at a position in the list given to the constructor.
 */
package com.galleto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleto.R;
import com.galleto.api.model.EventsResponse;
import com.galleto.utils.CustomTextView;

import java.util.List;

public class EventSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<EventsResponse.Event> events = null;

    public EventSpinnerAdapter(Context context, List<EventsResponse.Event> list) {
        this.mContext = context;
        this.events = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    public EventsResponse.Event getEvent(int position) {
        return events.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, e.g. position 3 has id 3, so they don't stay with an
        // event when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder holder;

        // A row is built only when no recycled row is given, because recycled rows already carry
        // their holder in the tag.
        if (convertView == null) {
            holder = new EventViewHolder();
            convertView = inflater.inflate(R.layout.row_events, null);
            holder.idView = convertView.findViewById(R.id.tv_event_id);
            holder.nameView = convertView.findViewById(R.id.tv_event_name);
            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }

        holder.idView.setText(events.get(position).getId());
        holder.nameView.setText(events.get(position).getName());

        return convertView;
    }

    public class EventViewHolder {
        TextView idView;
        CustomTextView nameView;
    }
}
