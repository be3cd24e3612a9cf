/*
 * Shows a refreshable list of matches fetched from Constant.API_GET_HOME, reloading on a 15-second
 * timer started in onCreate and on each swipe. Both triggers call getData, which hands the body of
 * a 200 response to processJSON. processJSON parses a category → sport → match tree, splits the
 * matches into in-play and upcoming lists, and refills dataList, the same list object the adapter
 * renders. A 401 opens a non-cancelable dialog that leads to LoginActivity. Calls to the host
 * activity go through OnFragmentInteractionListener, which is set only while the fragment is
 * attached.
 */
package dev.velsalio.mdptv.Fragements;

import android.app.Activity;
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

import com.matchdaypass.live.R;

import dev.velsalio.mdptv.Constant;
import dev.velsalio.mdptv.Items;
import dev.velsalio.mdptv.LoginActivity;
import dev.velsalio.mdptv.Utils.CustomLinearLayoutManager;
import dev.velsalio.mdptv.http.IServiceResult;
import dev.velsalio.mdptv.http.ServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements dev.velsalio.mdptv.Adapters.Home.HomeListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView recyclerView;
    dev.velsalio.mdptv.Adapters.Home mAdapter;
    /**
     * Created once and handed to the adapter in onCreateView. processJSON clears and refills this
     * same object, so reassigning it would leave the adapter showing the old list.
     */
    ArrayList<Constant.Home> dataList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    Timer timer;
    AlertDialog alert;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Home() {
        // Required empty public constructor
    }
    /**
     * Static, so every Home instance shares it. onCreate resets it to 0, and processJSON adds 1 at
     * the start of each parse of a 200 response, even a parse that later throws.
     */
    public static int loadCount=0;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Home.
     */
    public static Home newInstance(String param1, String param2) {
        // The parameters go into the arguments Bundle rather than into fields because the
        // framework keeps a fragment's arguments and restores them when it recreates the fragment
        // through the empty constructor. onCreate reads them back.
        Home fragment = new Home();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Category selections reported by the adapter are accepted and do nothing here.
     */
    @Override
    public void onCategorySelected(Items item) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        loadCount=0;
        // The TimerTask runs on the Timer's own thread, so each reload is posted back to the UI
        // thread. The first run has no delay, and later runs come every 15000 ms at a fixed rate.
        // onDestroy cancels it.
        timer = new Timer();
        // With no activity, the timer still exists so onDestroy can cancel it, but no task is
        // scheduled and the list loads only on a swipe.
        if(getActivity()==null)return;
        // Reload the home data every 15 seconds
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // getActivity returns null once the fragment is detached. The task then cancels
                // itself instead of posting to an activity that is gone.
                Activity activity = getActivity();
                if (activity == null) {
                    cancel();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
            }
        }, 0, 15000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = view.findViewById(R.id.homeRecyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh1);
        // The adapter receives dataList itself, so changes processJSON makes to that list appear
        // after notifyDataSetChanged.
        mAdapter = new dev.velsalio.mdptv.Adapters.Home(this.getContext(), dataList, this);
        RecyclerView.LayoutManager mLayoutManager = new CustomLinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // The spinner shows until processJSON finishes a 200 response, or a body can't be read or
        // the request fails.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        return view;
    }

    /**
     * Returns the builder, not a dialog; the caller's show() builds and displays it. The layout's
     * own text and button stand in for the standard title and buttons, so closing the dialog
     * depends on what btnListener does.
     */
    private AlertDialog.Builder makeAlert(Context context, String description, String buttonText, View.OnClickListener btnListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        alert.setView(view);
        final TextView text = view.findViewById(R.id.alertText);
        final Button btn = view.findViewById(R.id.alertButton);
        text.setText(description);
        btn.setText(buttonText);
        btn.setOnClickListener(btnListener);
        // The button turns black while focused and goes back to appRed when focus leaves, which
        // marks where focus is.
        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    btn.setBackgroundColor(Home.this.getContext().getResources().getColor(R.color.black));
                else btn.setBackgroundColor(Home.this.getContext().getResources().getColor(R.color.appRed));
            }
        });
        // Back presses and outside touches can't dismiss it, so the button is the only way out.
        alert.setCancelable(false);
        alert.create();
        return alert;
    }

    /**
     * Shows the session-expired dialog, unless it is already showing. Its button opens
     * LoginActivity and finishes the current activity.
     */
    private void logout() {
        // A 401 can come back on every 15-second reload. Keeping the shown dialog in alert and
        // checking isShowing stops a second dialog from stacking on the first.
        if (alert != null && alert.isShowing()) return;
        alert = makeAlert(this.getContext(), "Session Expired!", "Login Again", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        }).show();
    }

    /**
     * Fetches API_GET_HOME. Only code 200 updates the list. Code 401 shows the session-expired
     * dialog, an unreadable body or a failed request (402) stops the spinner, and any other code
     * is ignored.
     */
    private void getData() {
        ServiceManager.getResult(Constant.API_GET_HOME, new IServiceResult() {
            @Override
            public void onResponse(int code, String result) {
                // Codes not listed fall through with no action. The spinner keeps turning for them
                // and for 400, since neither path calls setRefreshing(false).
                switch (code) {
                    case 200: {
                        try {
                            JSONObject response = new JSONObject(result);
                            // Only the "response" object is parsed. A missing key or a value that
                            // isn't an object throws into the catch below.
                            processJSON(response.getJSONObject("response"));
                        } catch (JSONException e) {
                            Log.e("Get Home Data Error", e.toString());
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;
                    case 400: {
                        Log.i("Succs","2222");
                    }
                    break;
                    case 401: {
                        Log.i("Succs","2222");
                        logout();
                    }
                    break;
                    case 402: {
                        Log.i("Succs","2222");
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Builds two lists and joins them with in-play matches first. Each category key adds a header
     * entry to upnext, followed by that category's other matches. For {"Cup":{"Soccer":[A with
     * session "INPLAY", B with any other session]}}, the result is [A, Cup header, B]. A category
     * whose matches are all in play still leaves its header in upnext. Any missing field throws
     * JSONException back to getData before dataList is touched.
     */
    private void processJSON(JSONObject raw) throws JSONException {

        ArrayList<Constant.Home> inplay = new ArrayList<>();
        ArrayList<Constant.Home> upnext = new ArrayList<>();
        loadCount=loadCount+1;
        // Categories, sports and matches are taken in the order the key iterators and the array
        // return them. Nothing is sorted.
        for (Iterator<String> iter = raw.keys(); iter.hasNext(); ) {
            String category = iter.next();
            Constant.Home home = new Constant.Home();
            home.addCategory(category);
Log.i("Categonry====",category);
            upnext.add(home);
            JSONObject sports = raw.getJSONObject(category);
            for (Iterator<String> iterator = sports.keys(); iterator.hasNext(); ) {
                String sport = iterator.next();
                Constant.Home sportHome = new Constant.Home();

                sportHome.addSports(sport);

                JSONArray matches = sports.getJSONArray(sport);
                if(matches.length()!=1)
                {
                    Log.i("cnt=",String.valueOf(matches.length()));
                }
                for (int i = 0; i < matches.length(); i++) {
                    JSONObject match = matches.getJSONObject(i);
                    Constant.Home matchHome = new Constant.Home();
                    // A match that has broadcast_id uses the addMatch overload that also takes it
                    // as an int. Both overloads get the same ten other values, with SD and HD read
                    // from the nested "stream" object.
                    if (!match.has("broadcast_id")) {
                        matchHome.addMatch(
                                match.getString("session"),
                                match.getString("match_title"),
                                match.getString("match_datetime"),
                                match.getString("match_venue"),
                                match.getString("match_countdown"),
                                match.getJSONObject("stream").getString("SD"),
                                match.getJSONObject("stream").getString("HD"),
                                match.getString("icon"),
                                match.getString("liveicon"),
                                category
                        );
                    } else {
                        matchHome.addMatch(
                                match.getInt("broadcast_id"),
                                match.getString("session"),
                                match.getString("match_title"),
                                match.getString("match_datetime"),
                                match.getString("match_venue"),
                                match.getString("match_countdown"),
                                match.getJSONObject("stream").getString("SD"),
                                match.getJSONObject("stream").getString("HD"),
                                match.getString("icon"),
                                match.getString("liveicon"),
                                category
                        );
                    }
                    // Only a session exactly equal to "INPLAY" counts as live. Any other value
                    // sends the match to upnext after its category header.
                    if (match.getString("session").equals("INPLAY")) {
                        inplay.add(matchHome);
                    } else {
                        upnext.add(matchHome);
                    }
                    Log.i("rrLOG", match.getString("match_title"));
                }
            }
        }
        // Cleared only once the whole tree has parsed, so each refresh replaces the list and a
        // failed one leaves it as it was.
        dataList.clear();
        dataList.addAll(inplay);
        dataList.addAll(upnext);
        Log.i("rrLOG", String.valueOf(dataList.size()));
        // The spinner stops only once dataList holds the new rows. notifyDataSetChanged then
        // redraws the whole list, since positions can shift between loads.
        swipeRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null when the host activity doesn't implement the interface, and the press
        // is then dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding on to the activity after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
