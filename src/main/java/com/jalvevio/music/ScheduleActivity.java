/*
 * Shows a paged schedule list fetched through Retrofit with ApiInterface.getSchedule, which takes
 * the page number as a string. Page 1 loads in onResume, or on a swipe refresh, but only while the
 * list is empty; later pages come from the endless scroll listener. Each page is appended to
 * listItems, the list the adapter displays. Page 1 clears it and installs a new adapter, while
 * later pages only notify the existing one. The most recent call is kept so onStop can cancel it.
 */
package com.jalvevio.music;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvevio.music.adapter.AdapterSchedule;
import com.jalvevio.music.custom.EndlessRecyclerOnScrollListener;
import com.jalvevio.music.model.BeanSchedule;
import com.jalvevio.music.parsing.ApiClient;
import com.jalvevio.music.parsing.ApiInterface;
import com.jalvevio.music.parsing.ConnectionDetector;
import com.jalvevio.music.parsing.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView Title;
    private RecyclerView mRecyclerView;
    private AdapterSchedule adapterSchedule;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    /**
     * Never changes from 1, so refresh and resume loads always request the first page; later page
     * numbers come from the scroll listener.
     */
    private int my_page = 1;
    /**
     * This list is handed to the adapter, so adding to it and then notifying is what updates the
     * view.
     */
    private ArrayList<BeanSchedule.Result> listItems = new ArrayList<>();
    /**
     * Holds only the most recent page's results; all pages are kept in listItems.
     */
    private ArrayList<BeanSchedule.Result> listItemsResult = new ArrayList<>();
    private ApiInterface apiInterface;
    private String keyword = "";
    private String TAG = ScheduleActivity.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only the latest call is kept, so stopAPI can cancel only that one.
     */
    Call<BeanSchedule> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "roboto.ttf");

        toolbar = findViewById(R.id.toolbar);
        Title = toolbar.findViewById(R.id.toolbar_title);
        Title.setTypeface(custom_font);
        Title.setText("Schedule");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);

        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The RecyclerView's own size does not depend on its contents, so item changes do not
        // trigger a resize.
        mRecyclerView.setHasFixedSize(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The indicator is dismissed at once; loadItems shows it again for page 1. A list
                // that already has items is never reloaded by a swipe.
                swipeRefreshLayout.setRefreshing(false);
                if (Constants.IS_INTERNET && listItems.size() == 0)
                    loadItems(my_page);
            }
        });

        // ON SCROLL LISTENER WITH ENDLESS RECYLER VIEW
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadItems(current_page);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //API CALL
    private void loadItems(final int current_page) {

        // Page 1 uses the swipe indicator, posted to the view's queue so it runs after pending
        // layout. Later pages use the bottom progress bar instead.
        if (current_page == 1) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // Example: page 3 is sent as "3".
        call = apiInterface.getSchedule(String.valueOf(current_page));

        if (call != null)

            call.enqueue(new Callback<BeanSchedule>() {

                @Override
                public void onResponse(Call<BeanSchedule> call, Response<BeanSchedule> response) {

                    // Success needs both HTTP 200 and a body status of "1". Clearing on page 1
                    // keeps a reload from duplicating the entries.
                    if (response.code() == 200) {

                        if (response.body().status.equals("1")) {
                            if (current_page == 1) {
                                listItems.clear();
                            }
                            listItemsResult = response.body().result;
                            listItems.addAll(listItemsResult);
                        } else {
                            showError(response.body().message, 0);
                        }

                    } else {
                        showError("Can't Connect to server.Please try again later", 0);
                    }
                    // Runs after every response, including errors, so the loading indicators are
                    // always hidden.
                    onItemsLoadComplete(current_page);
                }

                @Override
                public void onFailure(Call<BeanSchedule> call, Throwable t) {
                    // Like onResponse, it ends in onItemsLoadComplete, which hides the indicators.
                    Log.e(TAG, t.toString());
                    showError("Can't Connect to server.Please try again later", 0);
                    // Cancelling in stopAPI also lands here, so it shows the same message.
                    onItemsLoadComplete(current_page);
                }
            });
    }

    private void onItemsLoadComplete(int current_page) {

        // A non-empty list on page 1 gets a fresh adapter; any later page only notifies. An empty
        // list hides the RecyclerView and shows the generic error, even if a server message was
        // already shown.
        if (listItems.size() > 0) {
            if (current_page == 1) {
                if (current_page == 1) {
                    adapterSchedule = new AdapterSchedule(getApplicationContext(), R.layout.card_schedule, listItems);
                    mRecyclerView.setAdapter(adapterSchedule);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    adapterSchedule.notifyDataSetChanged();
                }
            } else {
                adapterSchedule.notifyDataSetChanged();
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            showError("Can't Connect to server.Please try again later", 0);
            listItems.clear();
        }
        // Both indicators are hidden whichever one was used for this load.
        if (mProgressBar.isShown())
            mProgressBar.setVisibility(View.GONE);
        if (swipeRefreshLayout.isShown())
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Constants.IS_INTERNET = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        // Loads only when nothing is loaded yet, so coming back from the background keeps the
        // pages already fetched.
        if (listItems.size() == 0) {
            if (Constants.IS_INTERNET) {
                loadItems(my_page);
            } else {
                showError("Can't Connect to server.Please check your internet connection", 0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAPI();
    }

    private void stopAPI() {
        if (call != null) {
            // Cancels the pending request and hides both indicators, so no spinner stays visible
            // after the screen stops.
            call.cancel();
            if (mProgressBar.isShown())
                mProgressBar.setVisibility(View.GONE);
            if (swipeRefreshLayout.isShown())
                swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Status 0 gives a short Snackbar and any other value a long one. Any exception from building
     * or showing it is caught and dropped, so an error message cannot crash the screen.
     */
    private void showError(String msg, int status) {
        try {
            if (status == 0) {
                Snackbar snackbar = Snackbar
                        .make(swipeRefreshLayout, msg, Snackbar.LENGTH_SHORT);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar
                        .make(swipeRefreshLayout, msg, Snackbar.LENGTH_LONG);
                snackbar.show();
            }


        } catch (Exception e) {

        }
    }

}
