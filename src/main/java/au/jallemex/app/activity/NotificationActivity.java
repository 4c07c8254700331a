package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.adapter.NotificationRecyclerViewAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.NotificationSeenReadResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllNotification;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * The field worker's notifications, newest first, unread ones highlighted. The stored list shows
 * at once; the server's pages are fetched (the next one when the list is scrolled to its end),
 * stored and shown, and the notifications are marked as seen. Tapping one opens what it is about
 * (NotificationRecyclerViewAdapter), and marks it read through sendReadNotification.
 */
public class NotificationActivity extends BaseActivity {

    private final List<AllNotification> notifications = new ArrayList<>();
    private NotificationRecyclerViewAdapter adapter;
    private RecyclerView rvNotifications;
    private TextView tvNoData;
    private ProgressBar pbLoad;
    private int page = 1;
    private boolean loading = false;
    private boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvNotifications = findViewById(R.id.rv_notifications);
        tvNoData = findViewById(R.id.tv_no_data);
        pbLoad = findViewById(R.id.pb_load);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvNotifications.setLayoutManager(layoutManager);
        adapter = new NotificationRecyclerViewAdapter(notifications, this);
        rvNotifications.setAdapter(adapter);
        rvNotifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !loading && !lastPage && layoutManager.findLastVisibleItemPosition() >= notifications.size() - 1)
                    loadPage(page + 1);
            }
        });
        // onResume shows the stored list.
        if (MainApplication.isConnected)
            loadPage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showStored();
    }

    private void showStored() {
        notifications.clear();
        notifications.addAll(AllNotification.getAllNotifications());
        adapter.notifyDataSetChanged();
        tvNoData.setVisibility(notifications.isEmpty() && !loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches and stores one page; a page that brings no notification not already stored is
     * taken as the end of the list. After the first page the notifications are marked seen.
     */
    private void loadPage(final int pageNumber) {
        loading = true;
        pbLoad.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationResponse response = RequestWrapper.getNotificationByPageNumber(pageNumber);
                int before = AllNotification.getAllNotifications().size();
                if (response != null && response.getAuthrezed() != null && response.getAuthrezed() && response.getAllNotification() != null)
                    AllNotification.saveAllNotification(response.getAllNotification());
                final boolean grew = AllNotification.getAllNotifications().size() > before;
                final boolean fetched = response != null;
                if (pageNumber == 1 && response != null)
                    RequestWrapper.sendSeenNotification();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (fetched) {
                            page = pageNumber;
                            lastPage = pageNumber > 1 && !grew;
                        }
                        pbLoad.setVisibility(View.GONE);
                        showStored();
                    }
                });
            }
        }).start();
    }

    /**
     * Tells the server the notification was read and stores it as read.
     */
    public void sendReadNotification(final AllNotification notification) {
        notification.setRead(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationSeenReadResponse response = RequestWrapper.sendReadNotification(
                        new FormBody.Builder().add("notification_id", "" + notification.getId()));
                if (response != null && response.getAuthrezed()) {
                    ArrayList<AllNotification> read = new ArrayList<>();
                    read.add(notification);
                    AllNotification.saveAllNotification(read);
                }
            }
        }).start();
    }
}
