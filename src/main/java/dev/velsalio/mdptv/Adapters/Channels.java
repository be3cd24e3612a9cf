/*
 * Shows a list of channels in a RecyclerView and starts video playback when a row is clicked.
 * onCreateViewHolder inflates a row and attaches a red/black focus highlight. onBindViewHolder
 * fills the name, thumbnail and HD badge from the Constant.Channels at that position.
 * MyViewHolder's click listener looks the item up again at click time. Active channels open
 * VideoPlayerActivity with a stream URL, either directly or through a quality dialog, and inactive
 * ones only show a toast.
 */
package dev.velsalio.mdptv.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.matchdaypass.live.R;

import dev.velsalio.mdptv.Constant;
import dev.velsalio.mdptv.Items;
import dev.velsalio.mdptv.player.VideoPlayerActivity;

import java.util.ArrayList;

public class Channels extends RecyclerView.Adapter<Channels.MyViewHolder> {

    private Context context;
    private ArrayList<Constant.Channels> dataList;
    private TwentyFourHoursListener listener;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up only after the
     * caller notifies the adapter.
     */
    public Channels(Context context, ArrayList<Constant.Channels> dataList, TwentyFourHoursListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the layout's own width and height params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_item, parent, false);

        // Attached once per created view rather than per bind, so the listener stays with the view
        // through recycling: gaining focus paints the row appRed and losing it paints it black.
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    v.setBackgroundColor(context.getResources().getColor(R.color.appRed));

                }
                else
                {
                    v.setBackgroundColor(context.getResources().getColor(R.color.black));
                }
            }
        });

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Every bind must set each field it touches in both cases, because a recycled view still
        // carries the previous row's state; the HD badge is set to VISIBLE or GONE for that
        // reason.
        Constant.Channels data = dataList.get(position);

        holder.name.setText(data.getName());
        // A Typeface is created from assets on every bind, and createFromAsset throws if
        // fonts/abc.ttf is not in the assets folder.
        holder.name.setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/abc.ttf"));

        // Disk caching and memory caching are both switched off, so Glide fetches the thumbnail
        // again each time a row is bound.
        Glide.with(context).load(data.getImage()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.image);

        // A missing stream is marked by the literal text "null", not a Java null, and a real null
        // here would throw NullPointerException. For example, getStreamHd() returning "null" gives
        // GONE, so the badge takes no space; any other string shows it.
        if (!data.getStreamHd().equals("null")) {
            holder.hdimage.setVisibility(View.VISIBLE);
        } else {
            holder.hdimage.setVisibility(View.GONE);
        }

        holder.wrapper.setFocusable(true);
    }

    @Override
    public long getItemId(int position) {
        // The base class returns RecyclerView.NO_ID, so rows carry no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0 for every position, so all rows share one view type and one
        // layout.
        return super.getItemViewType(position);
    }

    /**
     * An inner (non-static) class, so its listeners can reach the adapter's context and dataList;
     * the view lookups run once per created holder, not per bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        RelativeLayout wrapper;
        ImageView hdimage;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_category_item_thumb);
            name = itemView.findViewById(R.id.item_home_name);
            wrapper = itemView.findViewById(R.id.wrapper);
            hdimage = itemView.findViewById(R.id.itemhd);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a recycled holder opens the row it
                    // currently shows, not the row it was created for. A holder being removed or
                    // rebound has no position and ignores the click.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    final Constant.Channels data = dataList.get(getAdapterPosition());

                    // isActive gates all playback, and an inactive channel drops to the toast in
                    // the final else.
                    if (data.isActive()) {
                        // Only SD present plays SD; only HD present plays HD; both open the
                        // quality dialog, and neither does not play.
                        if (data.getStreamHd().equals("null") && !data.getStreamSd().equals("null")) {
                            // Each launch in this adapter passes the same extras: the URL,
                            // bufferTime "300" and maxBufferTime "1000" as strings, the channel
                            // name as id, and "SD" or "HD" as hdsd. FLAG_ACTIVITY_NEW_TASK lets
                            // startActivity work even when context is not an Activity.
                            Intent player = new Intent(context, VideoPlayerActivity.class);
                            player.putExtra("url", data.getStreamSd());
                            player.putExtra("bufferTime", "300");
                            player.putExtra("maxBufferTime", "1000");
                            player.putExtra("id", data.getName());
                            player.putExtra("hdsd", "SD");
                            player.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(player);

                        } else if (!data.getStreamHd().equals("null") && data.getStreamSd().equals("null")) {
                            Intent player = new Intent(context, VideoPlayerActivity.class);
                            player.putExtra("url", data.getStreamHd());
                            player.putExtra("bufferTime", "300");
                            player.putExtra("maxBufferTime", "1000");
                            player.putExtra("id", data.getName());
                            player.putExtra("hdsd", "HD");
                            player.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(player);
                        } else if (!data.getStreamSd().equals("null")) {
                            // Both qualities available: let the user pick one
                            AlertDialog.Builder quality = new AlertDialog.Builder(v.getContext());
                            // Inflated with a null parent because the AlertDialog provides its own
                            // container once setView is called.
                            View view = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_quality, null);
                            quality.setView(view);
                            hdimage.setVisibility(View.VISIBLE);
                            final TextView sdBtn = view.findViewById(R.id.sdBtn);
                            final TextView hdBtn = view.findViewById(R.id.hdBtn);

                            // Both dialog buttons reuse the row's appRed/black focus colouring so
                            // the focused choice stands out.
                            sdBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if(hasFocus)
                                    {
                                        v.setBackgroundColor(context.getResources().getColor(R.color.appRed));

                                    }
                                    else
                                    {
                                        v.setBackgroundColor(context.getResources().getColor(R.color.black));
                                    }
                                }
                            });

                            hdBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {

                                    if(hasFocus)
                                    {
                                        v.setBackgroundColor(context.getResources().getColor(R.color.appRed));

                                    }
                                    else
                                    {
                                        v.setBackgroundColor(context.getResources().getColor(R.color.black));
                                    }

                                }
                            });

                            // The SD and HD buttons start the player but do not dismiss the
                            // dialog; only Dismiss or, because of setCancelable(true), the back
                            // key closes it.
                            sdBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // data is the final local captured when the row was clicked,
                                    // so this button plays that item even if the list changes
                                    // while the dialog is open.
                                    Intent player = new Intent(context, VideoPlayerActivity.class);
                                    player.putExtra("url", data.getStreamSd());
                                    player.putExtra("bufferTime", "300");
                                    player.putExtra("maxBufferTime", "1000");
                                    player.putExtra("id", data.getName());
                                    player.putExtra("hdsd", "SD");
                                    player.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(player);
                                }
                            });

                            hdBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent player = new Intent(context, VideoPlayerActivity.class);
                                    player.putExtra("url", data.getStreamHd());
                                    player.putExtra("bufferTime", "300");
                                    player.putExtra("maxBufferTime", "1000");
                                    player.putExtra("id", data.getName());
                                    player.putExtra("hdsd", "HD");
                                    player.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(player);
                                }
                            });

                            quality.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            quality.setCancelable(true);
                            // A new dialog is built and shown on every click of a row with both
                            // streams.
                            quality.create().show();
                        }
                    } else {
                        Toast.makeText(context, "Channel not active!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Callback type the constructor takes; its single method receives an Items.
     */
    public interface TwentyFourHoursListener {
        void onCategorySelected(Items item);
    }
}
