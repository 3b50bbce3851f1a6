/*
 * Shows each saved profile as one text row. On a click it copies that profile's details into the
 * loginprefsmultiuser preferences, then asks MultiUserActivity to load a profile of its type. The
 * list is held by reference, so changes the owner makes to it appear after the usual RecyclerView
 * notify calls.
 */
package com.pririvio.iptv365tviptvbox.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvio.iptv365tviptvbox.R;
import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppConstants;
import com.pririvio.iptv365tviptvbox.model.UserItem;
import com.pririvio.iptv365tviptvbox.view.activity.MultiUserActivity;

import java.util.ArrayList;

// The grid of saved profiles: a click makes the profile the chosen one and loads it.
public class MultiUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final ArrayList<UserItem> users;

    public MultiUserAdapter(Activity activity, ArrayList<UserItem> users, Context context, LinearLayout addNewUser, TextView listOptions) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. item_user must inflate to a
        // TextView at its root, because onBindViewHolder casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row shows the profile name, or the username when the name is null or empty.
        final UserItem user = users.get(position);
        ((TextView) holder.itemView).setText(TextUtils.isEmpty(user.getName()) ? user.getUsername() : user.getName());
        // The listener is set on every bind, so a recycled row always acts on the profile it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The portal is stored under AppConstants.KEY_SERVER_URL and the server url under
                // serverUrl. apply() updates the in-memory preferences before returning, so
                // loadSavedUser already sees these values. The cast requires the adapter's
                // activity to be a MultiUserActivity.
                activity.getSharedPreferences("loginprefsmultiuser", Context.MODE_PRIVATE).edit()
                        .putString("name", user.getName())
                        .putString("username", user.getUsername())
                        .putString("password", user.getPassword())
                        .putString(AppConstants.KEY_SERVER_URL, user.getPortal())
                        .putString("serverUrl", user.getServerUrl())
                        .apply();
                ((MultiUserActivity) activity).loadSavedUser(user.getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
