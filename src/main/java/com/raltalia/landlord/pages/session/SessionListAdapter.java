/*
 * Backs the session list with SessionListItem wrappers built from the session manager's sessions
 * and keeps them in step with that manager. The constructor registers a SessionListUpdateListener,
 * then loads all current sessions and reports through NotifyUpdateUI whether any exist. Manager
 * callbacks update, insert or move items by index, so items must stay aligned index for index with
 * the manager's order. The owner must call removeUpdateListener when done, since registration
 * happens in the constructor.
 */
package com.raltalia.landlord.pages.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * SessionList 的 adapter
 * */
public class SessionListAdapter extends BaseAdapter {
    private Logger logger = Logger.getLogger(SessionListAdapter.class.getName());
    private LayoutInflater mLayoutInflater;
    /**
     * Index-aligned with the session manager's order; exposed as the live list by getItems.
     */
    private ArrayList<SessionListItem> items;
    private SessionListUpdateListener sessionListUpdateListener;
    private NotifyUpdateUI notifyUpdateUI;
    
    
    public SessionListAdapter(Context context,NotifyUpdateUI notifyUpdateUI) {
        items = new ArrayList<SessionListItem>();
        this.notifyUpdateUI =  notifyUpdateUI;
        
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        createUpdateListener();
        loadSessions();
    }

    /**
     * Callers that change this list must call notifyDataSetChanged themselves.
     */
    public ArrayList<SessionListItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's id is just its position.
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        SessionListItemView sessionListItemView;

        // Recycled rows keep their SessionListItemView in the tag, so the view lookup happens once
        // per inflated row.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.session_list_item_wrapper, null);
            sessionListItemView = (SessionListItemView) convertView.findViewById(R.id.session_list_item_view);
            convertView.setTag(sessionListItemView);
        } else {
            sessionListItemView = (SessionListItemView) convertView.getTag();
        }

        sessionListItemView.update(items.get(position));

        return convertView;
    }




    /**
     * Appends one item per session; with zero sessions nothing is added and isHaveData(false)
     * shows the empty layout.
     */
    private void loadSessions() {
        List<Session> sessions = LandlordApplication.getInstance().getSessionManager().getAllSessions();
        for (int idx = 0; idx < sessions.size(); idx++) {
            SessionListItem anItem = new SessionListItem(sessions.get(idx));
            items.add(anItem);
        }


        if (items != null) {
            // E.g. three loaded sessions give isHaveData(true), so the list shows.
            if (items.size() > 0) {
                if (notifyUpdateUI != null){
                    notifyUpdateUI.isHaveData(true);
                }
            } else {
                if (notifyUpdateUI != null) {
                    notifyUpdateUI.isHaveData(false);
                }
            }
        }
    }


    public NotifyUpdateUI getNotifyUpdateUI() {
        return notifyUpdateUI;
    }

    public void setNotifyUpdateUI(NotifyUpdateUI notifyUpdateUI) {
        this.notifyUpdateUI = notifyUpdateUI;
    }

    private void createUpdateListener() {
        sessionListUpdateListener = new SessionListUpdateListener();

        LandlordApplication.getInstance().getSessionManager().addSessionListUpdateListener(sessionListUpdateListener);
    }

    /**
     * The list screen calls this when it is destroyed.
     */
    public void removeUpdateListener() {
        LandlordApplication.getInstance().getSessionManager().removeSessionListUpdateListener(sessionListUpdateListener);
    }

    private class SessionListUpdateListener implements SessionManager.ISessionListUpdateListener {
        @Override
        public void onSessionUpdate(Session session, int idx) {
            // idx must be a valid position in items; the row object is reused and only its fields
            // are refreshed.
            SessionListItem anItem = items.get(idx);
            anItem.update(session);
            notifyDataSetChanged();
        }

        @Override
        public void onNewSession(Session session, int idx) {
            SessionListItem anItem = new SessionListItem(session);
            // Inserted at the manager's index, e.g. idx 0 places the new session first; the empty
            // layout is then hidden.
            items.add(idx, anItem);
            notifyDataSetChanged();

            if (notifyUpdateUI != null){
                notifyUpdateUI.isHaveData(true);
            }
        }

        @Override
        public void onSessionIndexChanged(Session session, int fromIdx, int toIdx) {
            // E.g. fromIdx 3, toIdx 0: the item is taken out of position 3 and put at 0, and items
            // 0 to 2 shift down by one.
            SessionListItem anItem = items.get(fromIdx);
            items.remove(fromIdx);
            items.add(toIdx, anItem);
            notifyDataSetChanged();
        }

        @Override
        public void onTotalUnreadMessageCountChanged(int totalUnreadMessageCount) {
        }
    }
    


    /**
     * Tells the owner whether the list has rows, so it can switch to or from an empty view.
     */
    public interface NotifyUpdateUI{
        public void isHaveData(boolean isHaveData);
    }
}
