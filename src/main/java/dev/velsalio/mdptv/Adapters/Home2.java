/*
 * Binds a list of Constant.Home rows into item_home2 rows for a RecyclerView, styling each row by
 * its session and its type. The session decides the live or upcoming look: colours, visible icons
 * and title height. The type decides which text fields are filled. Each row turns appRed when it
 * gains focus and black when it loses it. A click on a match row reads the row's stream fields and
 * either shows a toast, starts VideoPlayerActivity with one stream, or opens a dialog to choose SD
 * or HD.
 */
package dev.velsalio.mdptv.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

public class Home2 extends RecyclerView.Adapter<Home2.MyViewHolder> {
    /**
     * Callback type the constructor takes; the adapter keeps the instance in listener.
     */
    public interface HomeListener{
        void onCategorySelected(Items data);
    }
    private Context context;
    /**
     * Held by reference, not copied. getItemCount and the click handler read it live, so whoever
     * changes the list must notify the adapter.
     */
    private ArrayList<Constant.Home> dataList;
    private HomeListener listener;


    public Home2(Context context, ArrayList<Constant.Home> dataList, HomeListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home2,viewGroup,false);
        // Set once per created holder, so the highlight follows key focus for any row the holder
        // later shows.
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    view.setBackgroundColor(context.getResources().getColor(R.color.appRed));
                }
                else{
                    view.setBackgroundColor(context.getResources().getColor(R.color.black));
                }
            }
        });

        return new MyViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int i) {
        // Only a session that equals UPNEXT after trimming gets the upcoming style; any other
        // value, including an empty one, is styled as live.
        final Constant.Home data = dataList.get(i);
        if(data.getSession().trim().equals("UPNEXT")){
            holder.title.setTextColor(Color.WHITE);
            holder.type.setTextColor(Color.WHITE);

            // Each branch sets every visibility and colour, because holders are recycled and a
            // view hidden by one row would stay hidden for the next.
            holder.time.setVisibility(View.VISIBLE);
            holder.time1.setVisibility(View.GONE);
            holder.time2.setVisibility(View.GONE);
            holder.time3.setVisibility(View.GONE);
            holder.time4.setVisibility(View.GONE);
            holder.timecomma.setVisibility(View.GONE);

            holder.liveicon.setVisibility(View.GONE);
            holder.lplay.setVisibility(View.GONE);

            holder.container.setBackgroundColor(context.getResources().getColor(R.color.upCategory));

            // Undoes the fixed height that a live row leaves on a recycled holder.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)holder.title.getLayoutParams();
            linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.title.setLayoutParams(linearParams);
        }
        else{
            holder.title.setTextColor(Color.BLACK);
            holder.type.setTextColor(Color.BLACK);

            // Live rows hide time as well, so the countdown text set below for match rows appears
            // only on UPNEXT rows.
            holder.time.setVisibility(View.GONE);
            holder.time1.setVisibility(View.GONE);
            holder.time2.setVisibility(View.GONE);
            holder.time3.setVisibility(View.GONE);
            holder.time4.setVisibility(View.GONE);
            holder.timecomma.setVisibility(View.GONE);

            holder.liveicon.setVisibility(View.VISIBLE);
            holder.lplay.setVisibility(View.VISIBLE);

            holder.container.setBackgroundColor(context.getResources().getColor(R.color.playCategory));

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)holder.title.getLayoutParams();
            // LayoutParams heights are in pixels, so live rows get a fixed title height of 100 px
            // whatever the screen density.
            linearParams.height = 100;
            holder.title.setLayoutParams(linearParams);
        }
        // createFromAsset builds a new Typeface on every bind. All three text views share this one
        // instance.
        Typeface custom_font = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                "fonts/abc.ttf");
        holder.title.setTypeface(custom_font);
        // Only the type label uses the bold style of the font.
        holder.type.setTypeface(custom_font, Typeface.BOLD);
        holder.time.setTypeface(custom_font);


        // Type 1 shows only the name at size 25, and clears the type label. Type 2 adds the
        // category at size 22. Any other value is drawn as a match, using the title and a
        // countdown at size 18.
        if(data.getType() == 1){
            holder.title.setTextColor(context.getResources().getColor(R.color.homeCategoryText));
            holder.title.setText(data.getName());
            holder.title.setTextSize(25);
            holder.type.setText("");
        }
        else {
            if(data.getType() == 2){
                holder.title.setTextColor(context.getResources().getColor(R.color.homeSportText));
                holder.title.setText(data.getName());
                holder.title.setTextSize(22);
                holder.type.setText(data.getCatName());
            }
            else{
                holder.title.setTextColor(context.getResources().getColor(R.color.homeMatchText));
                holder.title.setText(data.getTitle());

                holder.title.setTextSize(18);
                holder.type.setText(data.getCatName());
                holder.time.setTextSize(18);
                // The countdown is joined with no space before the unit, so a countdown of 5 shows
                // "Starts in 5HRS".
                holder.time.setText("Starts in " + data.getCountDown() + "HRS");
            }
        }
        // Set on every bind so the wrapper can always take key focus.
        holder.wrapper.setFocusable(true);
        // Disk and memory caching are both off, so every bind fetches the icon again, including
        // when a recycled holder scrolls back into view.
        Glide.with(context)
                .load(data.getGameIcon())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.itemicon);
        // Loaded on every row, although the live icon stays hidden on UPNEXT rows.
        Glide.with(context)
                .load(data.getLiveIcon())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.liveicon);
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    /**
     * Looks up each child view once per holder, so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout container;
        public TextView title;
        public TextView dateTime;
        public ImageView itemicon;
        public ImageView liveicon;
        public RelativeLayout wrapper;
        public TextView type;
        public LinearLayout lplay;
        public TextView time;
        public TextView time1;
        public TextView time2;
        public TextView time3;
        public TextView time4;
        public TextView timecomma;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The ids must exist in item_home2; a missing id leaves the field null and the bind
            // fails at its first use.
            container = itemView.findViewById(R.id.item_home_container2);
            title = itemView.findViewById(R.id.item_home_name);
            dateTime = itemView.findViewById(R.id.item_home_datetime);
            itemicon = itemView.findViewById(R.id.item_icon);
            liveicon = itemView.findViewById(R.id.live_icon);
            wrapper =  itemView.findViewById(R.id.wrapper);
            type = itemView.findViewById(R.id.item_type);
            lplay = itemView.findViewById(R.id.id_lplay);

            time = itemView.findViewById(R.id.id_time);
            time1 = itemView.findViewById(R.id.id_time1);
            time2 = itemView.findViewById(R.id.id_time2);
            time3 = itemView.findViewById(R.id.id_time3);
            time4 = itemView.findViewById(R.id.id_time4);
            timecomma = itemView.findViewById(R.id.id_comma);


            // Attached once per holder in the constructor rather than in onBindViewHolder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is read at click time rather than captured at bind, so the click
                    // follows whatever row the holder currently shows. A holder being removed or
                    // rebound has no position and ignores the click.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    final Constant.Home data = dataList.get(getAdapterPosition());
                    // Only match rows react. Rows of type 1 and 2 ignore clicks.
                    if(data.getType() >= 3 ){
                        // Upcoming matches show a message and never start the player.
                        if(data.getSession().trim().equals("UPNEXT")){
                            Toast.makeText(context,"Match not LIVE yet!",Toast.LENGTH_LONG).show();
                        }
                        else if (data.getStreamSd().equals("null") && !data.getStreamHd().equals("null")){
                            Intent i = new Intent(context,VideoPlayerActivity.class);
                            i.putExtra("url", data.getStreamHd());
                            // Every launch path sends the same four extras; keep them in step if
                            // one changes.
                            i.putExtra("bufferTime", "300");
                            i.putExtra("maxBufferTime", "1000");
                            i.putExtra("id", data.getName());
                            // Starting an activity from a Context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK, and the stored context may not be one.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        else if (!data.getStreamSd().equals("null") && data.getStreamHd().equals("null")){
                            Intent i = new Intent(context,VideoPlayerActivity.class);
                            i.putExtra("url", data.getStreamSd());
                            i.putExtra("bufferTime", "300");
                            i.putExtra("maxBufferTime", "1000");
                            i.putExtra("id", data.getName());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        else if (!data.getStreamSd().equals("null")) {
                            // Both streams: the user picks one. A row with neither does not play.
                            // The dialog is built from the clicked view's context, which comes
                            // from the view hierarchy and not the adapter's stored context.
                            AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                            View qualityView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_quality,null);
                            alert.setView(qualityView);
                            final TextView sdBtn = qualityView.findViewById(R.id.sdBtn);
                            final TextView hdBtn = qualityView.findViewById(R.id.hdBtn);

                            // The dialog buttons use the same focus colours as the rows, so key
                            // navigation inside the dialog looks the same.
                            sdBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    if(b){
                                        view.setBackgroundColor(context.getResources().getColor(R.color.appRed));
                                    }
                                    else{
                                        view.setBackgroundColor(context.getResources().getColor(R.color.black));
                                    }
                                }
                            });
                            hdBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    if(b){
                                        view.setBackgroundColor(context.getResources().getColor(R.color.appRed));
                                    }
                                    else{
                                        view.setBackgroundColor(context.getResources().getColor(R.color.black));
                                    }
                                }
                            });

                            // data is the row captured when the row was clicked, so each button
                            // plays that row's stream even if the list changes while the dialog is
                            // open.
                            sdBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(context,VideoPlayerActivity.class);
                                    i.putExtra("url", data.getStreamSd());
                                    i.putExtra("bufferTime", "300");
                                    i.putExtra("maxBufferTime", "1000");
                                    i.putExtra("id", data.getName());
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                }
                            });

                            hdBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(context,VideoPlayerActivity.class);
                                    i.putExtra("url", data.getStreamHd());
                                    i.putExtra("bufferTime", "300");
                                    i.putExtra("maxBufferTime", "1000");
                                    i.putExtra("id", data.getName());
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                }
                            });
                            // Dismiss closes the dialog without playing. setCancelable also lets
                            // the back key close it.
                            alert.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.setCancelable(true);
                            alert.create().show();
                        }
                    }
                }
            });
        }
    }
}
