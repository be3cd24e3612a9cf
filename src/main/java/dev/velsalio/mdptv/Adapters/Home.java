/*
 * Shows a mixed list in a RecyclerView where each Constant.Home's type decides how its row looks:
 * type 1 is a category header, type 2 is a sport header, and any other type is a match row with a
 * time or LIVE badge. onBindViewHolder restyles the same inflated layout for each case.
 * MyViewHolder adds a focus highlight and a click listener that starts VideoPlayerActivity. Clicks
 * act only on types 3 and above, and matches whose session is UPNEXT only show a toast.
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
import android.widget.LinearLayout;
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

public class Home extends RecyclerView.Adapter<Home.MyViewHolder> {

    private Context context;
    private ArrayList<Constant.Home> dataList;
    private HomeListener listener;

    /**
     * Keeps the caller's list itself, not a copy, so the caller must notify the adapter after
     * changing it.
     */
    public Home(Context context, ArrayList<Constant.Home> dataList, HomeListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type uses this one layout; the differences between headers and matches are applied
        // at bind time, not through view types.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Constant.Home data = dataList.get(position);

        // Each branch resets background, dateTime visibility, title colour, size and typeface,
        // container height and wrapper focusability, because a recycled view may still carry
        // another type's styling. Leaving any of these out of a branch would let that styling
        // carry over into the next row.
        if (data.getType() == 1) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.homeCategory));
            holder.dateTime.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.homeCategoryText));
            holder.title.setText(data.getName());
            // With a single argument setTextSize uses scaled pixels, so this is 25sp, against 22
            // for sport and match rows.
            holder.title.setTextSize(25);
            // Passing the current typeface keeps the font family and only adds bold; the match
            // branch undoes this with setTypeface(null, NORMAL).
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);

            ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
            // LayoutParams height is in raw pixels, not dp, so 80 gives a different physical
            // height on screens of different density.
            layoutParams.height = 80;

            holder.container.setLayoutParams(layoutParams);

            // Header rows make the wrapper non-focusable; the match branch sets it back to true.
            holder.wrapper.setFocusable(false);

        } else if (data.getType() == 2) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.homeSport));
            holder.dateTime.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.homeSportText));
            holder.title.setText(data.getName());
            holder.title.setTextSize(22);
            holder.wrapper.setFocusable(false);

            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);

            ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
            layoutParams.height = 80;

            holder.container.setLayoutParams(layoutParams);
        } else {

            holder.container.setBackgroundColor(context.getResources().getColor(R.color.homeMatch));
            holder.dateTime.setVisibility(View.VISIBLE);

            // trim() lets a session such as " UPNEXT " still count as upcoming, and every other
            // value is shown as LIVE; getSession() must not return null.
            if (data.getSession().trim().equals("UPNEXT")) {

                holder.dateTime.setBackgroundColor(context.getResources().getColor(R.color.homeMatchDateTime));
                holder.dateTime.setTextColor(context.getResources().getColor(R.color.homeMatchDateTimeText));

                holder.dateTime.setText(data.getDateTime());

            } else {
                holder.dateTime.setBackgroundColor(context.getResources().getColor(R.color.appRed));
                holder.dateTime.setTextColor(context.getResources().getColor(R.color.white));

                holder.dateTime.setText("LIVE");
            }
            holder.title.setTextColor(context.getResources().getColor(R.color.homeMatchText));
            // Match rows show getTitle(), while both header types show getName().
            holder.title.setText(data.getTitle());
            holder.title.setTextSize(22);
            holder.wrapper.setFocusable(true);

            holder.title.setTypeface(null, Typeface.NORMAL);

            ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
            // Match rows are 100 pixels tall, against 80 for both header types.
            layoutParams.height = 100;

            holder.container.setLayoutParams(layoutParams);
        }

        // Runs for every type, with disk and memory caching both off, so each bind fetches the
        // icon again.
        Glide.with(context).load(data.getGameIcon()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.itemicon);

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
        // The base class returns 0 for every position, so all types share one view type.
        return super.getItemViewType(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, dateTime;
        public ImageView itemicon, liveicon;
        public LinearLayout container;
        public RelativeLayout wrapper;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_home_container2);
            title = itemView.findViewById(R.id.item_home_name);
            dateTime = itemView.findViewById(R.id.item_home_datetime);
            itemicon = itemView.findViewById(R.id.item_icon);
            liveicon = itemView.findViewById(R.id.live_icon);
            wrapper = itemView.findViewById(R.id.wrapper);

            // The highlight goes on the wrapper, not on the item view itself, and the 5 pixels of
            // padding on each side insets the wrapper's children while it has focus; losing focus
            // clears both the colour and the padding.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        wrapper.setBackgroundColor(context.getResources().getColor(R.color.appRed));
                        wrapper.setPadding(5, 5, 5, 5);
                    }else {
                        wrapper.setBackgroundColor(context.getResources().getColor(R.color.black));
                        wrapper.setPadding(0, 0, 0, 0);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so a recycled holder opens its current
                    // row. A holder being removed or rebound has no position and ignores the click.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    final Constant.Home data = dataList.get(getAdapterPosition());

                    // Types 1 and 2, and any other type below 3, fall through with no action, even
                    // though the bind code draws types such as 0 as match rows.
                    if (data.getType() >= 3) {
                        if (data.getSession().trim().equals("UPNEXT")) {
                            // Upcoming matches stop here and never reach the stream checks.
                            Toast.makeText(context, "Match not LIVE yet!", Toast.LENGTH_LONG).show();
                        } else {

                            // Same rule as channels: a lone HD or lone SD stream plays directly,
                            // both open the dialog, and neither does not play.
                            if (data.getStreamSd().equals("null") && !data.getStreamHd().equals("null")) {
                                // These launches set only url, bufferTime, maxBufferTime and id,
                                // with no hdsd extra and no intent flags. The id is getName(), not
                                // the title the row shows.
                                Intent player = new Intent(context, VideoPlayerActivity.class);
                                player.putExtra("url", data.getStreamHd());
                                player.putExtra("bufferTime", "300");
                                player.putExtra("maxBufferTime", "1000");
                                player.putExtra("id", data.getName());
                                context.startActivity(player);
                            } else if (!data.getStreamSd().equals("null") && data.getStreamHd().equals("null")) {
                                Intent player = new Intent(context, VideoPlayerActivity.class);
                                player.putExtra("url", data.getStreamSd());
                                player.putExtra("bufferTime", "300");
                                player.putExtra("maxBufferTime", "1000");
                                player.putExtra("id", data.getName());
                                context.startActivity(player);
                            } else if (!data.getStreamSd().equals("null")) {
                                // Uses the same dialog_quality layout and button logic as the
                                // channel adapter, but leaves the row's own views unchanged.
                                AlertDialog.Builder quality = new AlertDialog.Builder(v.getContext());
                                View view = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_quality, null);
                                quality.setView(view);
                                final TextView sdBtn = view.findViewById(R.id.sdBtn);
                                final TextView hdBtn = view.findViewById(R.id.hdBtn);

                                // Both buttons repeat the appRed/black focus colouring used on the
                                // rows.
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

                                // The buttons start the player but do not dismiss the dialog; only
                                // Dismiss or, because of setCancelable(true), the back key closes
                                // it.
                                sdBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // data is the final local captured at click time, so this
                                        // plays the clicked match even if the list changes while
                                        // the dialog is open.
                                        Intent player = new Intent(context, VideoPlayerActivity.class);
                                        player.putExtra("url", data.getStreamSd());
                                        player.putExtra("bufferTime", "300");
                                        player.putExtra("maxBufferTime", "1000");
                                        player.putExtra("id", data.getName());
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
                                // A new dialog is built and shown on every click of a live match
                                // that has both streams.
                                quality.create().show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Callback type the constructor takes; its single method receives an Items.
     */
    public interface HomeListener {
        void onCategorySelected(Items item);
    }
}
