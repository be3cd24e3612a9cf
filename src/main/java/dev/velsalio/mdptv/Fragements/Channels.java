/*
 * Shows the channel list as a four-column grid and reloads it from the channel API once a minute
 * and on each pull to refresh. Each load queues a Volley GET. Its reply goes through volleyResult,
 * which checks the status and then rebuilds the shared dataList in place before the adapter is
 * notified. A status other than 200 opens a session-expired dialog that leads to LoginActivity.
 * The Timer is created in onCreateView and cancelled in onDestroyView, so polling lasts only as
 * long as the view.
 */
package dev.velsalio.mdptv.Fragements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.matchdaypass.live.R;

import dev.velsalio.mdptv.Constant;
import dev.velsalio.mdptv.CustomView.CustomGridLayoutManager;
import dev.velsalio.mdptv.ErrorListener;
import dev.velsalio.mdptv.Items;
import dev.velsalio.mdptv.LoginActivity;
import dev.velsalio.mdptv.VolleySingleton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the adapter as its listener. The callback body is empty.
 */
public class Channels extends Fragment implements dev.velsalio.mdptv.Adapters.Channels.TwentyFourHoursListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    ArrayList<Constant.Channels> dataList = new ArrayList<>();
    RecyclerView recyclerView;
    dev.velsalio.mdptv.Adapters.Channels mAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    Timer timer;
    /**
     * Keeps the session dialog so that logout can see whether it is already showing.
     */
    AlertDialog alert;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Channels() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Channels.
     */
    public static Channels newInstance(String param1, String param2) {
        Channels fragment = new Channels();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_channels, container, false);

        recyclerView = view.findViewById(R.id.itemRecyclerView);
        mAdapter = new dev.velsalio.mdptv.Adapters.Channels(getContext(), dataList,this);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh3);
        // Four columns per row.
        RecyclerView.LayoutManager mLayoutManager = new CustomGridLayoutManager(getActivity().getApplicationContext(),4);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // Reload the channel list every minute
        timer = new Timer();
        // The first run has no delay, so the initial load starts immediately and then repeats
        // every 60,000 ms, until onDestroyView cancels it.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so each tick is posted to
                // the main thread before it touches the fragment's views and request setup.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getChannels();
                    }
                });
            }
        },0,1000*60);
        // The spinner shows until the first parse succeeds, fails or the request fails.
        swipeRefreshLayout.setRefreshing(true);
        // A pull starts the same load as a timer tick. The spinner is stopped in the response and
        // error paths.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChannels();
            }
        });
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled Timer cannot be restarted, so each new view builds its own in onCreateView.
        timer.cancel();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host implements the interface; otherwise onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void getChannels(){
        doVolley(Constant.API_GET_CHANNELS);
        // Logs the URL at error level on every poll.
        Log.e("rrLOG",Constant.API_GET_CHANNELS);
    }

    /**
     * The list is cleared before parsing. A JSONException part-way leaves only the rows parsed so
     * far, and doVolley then notifies the adapter.
     */
    private void makeChannelArray(JSONArray jsonArray) throws JSONException {
        dataList.clear();
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            Constant.Channels data = new Constant.Channels();
            boolean isActive = false;
            // active is true only for the value 1; any other integer counts as inactive.
            if(obj.getInt("active") == 1){
                isActive = true;
            }
            // The value is split on "/". For a/b/c/d1234567890/e12345xyz, index 3 gives d1234567
            // and index 4 gives e1234, so the thumbnail name ends in d1234567e1234_1.jpg. This
            // needs at least five parts, and those two parts must be at least 8 and 5 characters
            // long.
            String[] iconSplit = obj.getString("channel_url").split("/");
            // channel_url must also be an object that holds both SD and HD keys, or getJSONObject
            // throws JSONException.
            data.addChannel(obj.getInt("channel_id"),obj.getString("channel_name"),
                    obj.getJSONObject("channel_url").getString("SD"),
                    obj.getJSONObject("channel_url").getString("HD"),
                    Constant.API_GET_CHANNEL_THUMB +
                            iconSplit[3].substring(0,8) + iconSplit[4].substring(0,5) + "_1.jpg", isActive);
            dataList.add(data);

        }

        // Runs only after every row has parsed; the failure path in doVolley does the same two
        // steps.
        swipeRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCategorySelected(Items data) {
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way out. The focus colours
     * are the reverse of the other screens: black when focused, appRed otherwise.
     */
    private AlertDialog.Builder makeAlert(Context context, String description, String buttonText , View.OnClickListener btnListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        alert.setView(view);
        final TextView text = view.findViewById(R.id.alertText);
        final Button btn = view.findViewById(R.id.alertButton);

        text.setText(description);
        btn.setText(buttonText);
        btn.setOnClickListener(btnListener);
        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    btn.setBackgroundColor(getContext().getResources().getColor(R.color.black));
                }
                else{
                    btn.setBackgroundColor(getContext().getResources().getColor(R.color.appRed));

                }
            }
        });
        alert.setCancelable(false);
        alert.create();

        return alert;
    }
    private void logout(){
        // One dialog at a time, however many polls are refused.
        if (alert != null && alert.isShowing()) return;
        // The button opens LoginActivity and finishes the host activity, so the user cannot go
        // back to the channel list.
        alert = makeAlert(getContext(),"Session Expired!","Login Again", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        }).show();
    }
    private void volleyResult(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // The status is compared as text. After logout the method still parses the response array,
        // so a refused reply without one throws a JSONException, which doVolley catches.
        if(!jsonObject.getString("status").equals("200")){

            logout();
        }
        makeChannelArray(jsonObject.getJSONArray("response"));
    }

    private void doVolley(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the whole response body on every poll.
                        Log.i("rrLOG", response);
                        //parse response
                        try {
                            volleyResult(response);
                        } catch (JSONException e) {
                            // On a parse failure the list keeps whatever makeChannelArray added
                            // before the error, and the adapter is told to redraw it.
                            e.printStackTrace();
                            Log.e("rrLOG", e.getMessage());
                            swipeRefreshLayout.setRefreshing(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new ErrorListener(getActivity().getApplicationContext()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the list keeps its previous rows; only the spinner stops.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void responsePreparation() {
            }

            @Override
            public void clientErrors(int error) {
                // Codes 400 and 401 get their own error log; any other code is logged only by this
                // verbose line.
                Log.v("rrLOG error msg", String.valueOf(error));
                switch (error) {
                    case 400:
                        Log.e("rrLOG", "error 400");
                        break;
                    case 401:
                        Log.e("rrLOG", "error 401");
                        break;
                }
            }
        });
        // Turns off Volley's response cache, so every poll goes to the network.
        stringRequest.setShouldCache(false);
        // Volley's default timeout, doubled on each of up to 5 retries before the error listener
        // is called.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue is fetched with the application context, not the activity.
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Implemented by activities that contain this fragment to receive
     * interaction events from it.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it receives.
         */
        void onFragmentInteraction(Uri uri);
    }
}
