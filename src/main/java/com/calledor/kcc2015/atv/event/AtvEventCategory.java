/*
 * Shows seven event-category tiles with participation counts, plus a search box that lists
 * matching events. On start it downloads the full event list, stores it in the local database and
 * rebinds the tiles from grouped database counts. Search only queries the local database. Rows for
 * events the user has not registered show a button that registers the event with the server,
 * records it locally and reruns the search. A progress dialog around that request is driven by
 * handler messages and closes only after two stop signals.
 */
package com.calledor.kcc2015.atv.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calledor.kcc2015.R;
import com.calledor.kcc2015.atv.AtvBase;
import com.calledor.kcc2015.common.InterfaceSet;
import com.calledor.kcc2015.net.http.GFailedHandler;
import com.calledor.kcc2015.net.http.GJSONDecoder;
import com.calledor.kcc2015.net.http.GPClient;
import com.calledor.kcc2015.net.http.GResultHandler;
import com.calledor.kcc2015.util.Alert;
import com.calledor.kcc2015.util.DBHelper;
import com.calledor.kcc2015.util.FileUtil;
import com.calledor.kcc2015.util.FormatUtil;
import com.calledor.kcc2015.util.ImageUtil;
import com.calledor.kcc2015.util.InflateUtil;
import com.calledor.kcc2015.util.JSONUtil;
import com.calledor.kcc2015.util.LangUtil;
import com.calledor.kcc2015.util.LogUtil;
import com.calledor.kcc2015.util.ProgressDialogUtil;
import com.calledor.kcc2015.view.GImageView;
import com.calledor.kcc2015.view.GListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvEventCategory extends AtvBase implements GListView.IMakeView {

    private LinearLayout mTab1 = null;

    private ImageView mImgSearch = null;
    private EditText mEdtSearch = null;
    private ImageView mBtnSearch = null;

    private ScrollView mBaseNodata = null;
    private GListView mList = null;

    private DBHelper mDbHelper = null;
    /**
     * Bitmap cache shared by all list rows, keyed by the "RS" + size + file name string built in
     * setImageView_Icon. Entries are only added here, never removed.
     */
    private HashMap<String, Bitmap> mImgMap = new HashMap<String, Bitmap>();

    /**
     * The seven category tiles base0 to base6 in order; list position i stands for category_id i +
     * 1.
     */
    private ArrayList<LinearLayout> mBaseList = null;

    private Dialog mProgressDownLoad = null;
    /**
     * Number of PROGRESS_STOP messages received since the dialog was last shown; reset by
     * showDownLoad.
     */
    private int mProgressHitCount = 0;
    private static final int PROGRESS_SHOW = 1;
    private static final int PROGRESS_STOP = 2;
    /**
     * Created on the activity's thread, so progress messages sent from network callbacks or with a
     * delay are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_SHOW) {
                showDownLoad();
            } else if (msg.what == PROGRESS_STOP) {
                stopDownLoad();
            }
        }
    };

    /**
     * Created lazily on first use and then reused by every later query and insert on this screen.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(AtvEventCategory.this);
        }

        return mDbHelper;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_event_category);
    }

    @Override
    protected void findView() {
        // The search bar layout is inflated into the shared top container from the base class,
        // which is why its widgets can be found later by findViewById.
        View view = InflateUtil.inflate(getContext(), R.layout.item_search_category, null);
        mBaseTop.addView(view);

        mList = (GListView) findViewById(R.id.list);
        mBaseNodata = (ScrollView) findViewById(R.id.baseNodata);

        mBaseList = new ArrayList<LinearLayout>();
        mBaseList.add((LinearLayout) findViewById(R.id.base0));
        mBaseList.add((LinearLayout) findViewById(R.id.base1));
        mBaseList.add((LinearLayout) findViewById(R.id.base2));
        mBaseList.add((LinearLayout) findViewById(R.id.base3));
        mBaseList.add((LinearLayout) findViewById(R.id.base4));
        mBaseList.add((LinearLayout) findViewById(R.id.base5));
        mBaseList.add((LinearLayout) findViewById(R.id.base6));

        mTab1 = (LinearLayout) findViewById(R.id.tab1);

        mImgSearch = (ImageView) findViewById(R.id.imgSearch);
        mEdtSearch = (EditText) findViewById(R.id.edtSearch);
        mBtnSearch = (ImageView) findViewById(R.id.btnSearch);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_event_search));

        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        ((InterfaceSet.IRefresh) findViewById(R.id.txtCategory)).refresh();

        mEdtSearch.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_event_search));

        // Each row is inflated from row_event and filled by makeView; the no-data scroll view
        // stays visible until a search returns results.
        mList.setViewMaker(R.layout.row_event, this);
        mList.setNoData(mBaseNodata);
        mList.setNoDataVisibility(true);

        // Tiles are bound only after the server call finishes. The failure and success handlers
        // both call initDataBinding, so the screen still shows counts from earlier stored data
        // when the request fails.
        callApi_eventList_All();
    }

    private void callApi_eventList_All() {
        GPClient client = new GPClient(this);
        client.setUri("https://quickguide.example/api/v1/event/all");
        client.addParameter("_method", "GET");

        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean gBean) {
                initDataBinding();
            }
        });

        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object data, int status, String reason, JSONObject json) {
                // The decoded payload is stored before rebinding so that the grouped counts
                // include the rows just downloaded.
                JSONArray jsonArray = (JSONArray) data;
                LogUtil.e("jsonArray : " + jsonArray.length());
                getDBHelper().insertEventList(jsonArray);
                initDataBinding();
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Every tile is reset to zero first, so a category missing from the grouped query still shows
     * 0 instead of an old value. Tile 6 is the only one showing both an event count and a
     * participant count.
     */
    private void initDataBinding() {
        JSONArray jsonArray = getDBHelper().getEventGroupByCount();

        for (int i = 0; i < mBaseList.size(); i++) {
            setCount(mBaseList.get(i), 0);
            if (i == 6) {
                String text1 = String.format((LangUtil.getStringFromRes(getContext(), R.string.event_count)), FormatUtil.toPriceFormat(0.0));
                String text2 = String.format((LangUtil.getStringFromRes(getContext(), R.string.participation)), FormatUtil.toPriceFormat(0.0));
                ((TextView) mBaseList.get(i).findViewById(R.id.txtPerson)).setText(text1 + " / " + text2);
            }
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = JSONUtil.getJSONObject(jsonArray, i);
            int category_id = JSONUtil.getInteger(json, "category_id", 0);
            int counts = JSONUtil.getInteger(json, "counts", 0);
            int num_user = JSONUtil.getInteger(json, "num_user", 0);

            // category_id maps to index = category_id - 1; for example category_id 3 gives index
            // 2, tile base2. Ids 0 or 8 fall outside 0..6 and are ignored.
            int index = category_id - 1;
            if (category_id >= 0 && index > -1 && index < mBaseList.size()) {

                // Category 7, at index 6, shows "counts / num_user"; every other category shows
                // only num_user.
                if (index == 6) {
                    String text1 = String.format((LangUtil.getStringFromRes(getContext(), R.string.event_count)), FormatUtil.toPriceFormat(counts));
                    String text2 = String.format((LangUtil.getStringFromRes(getContext(), R.string.participation)), FormatUtil.toPriceFormat(num_user));
                    ((TextView) mBaseList.get(6).findViewById(R.id.txtPerson)).setText(text1 + " / " + text2);
                } else {
                    setCount(mBaseList.get(index), num_user);
                }
            }
        }
    }

    private void setCount(LinearLayout base, int num_user) {
        TextView txtPerson = (TextView) base.findViewById(R.id.txtPerson);
        txtPerson.setText(String.format((LangUtil.getStringFromRes(getContext(), R.string.participation)), FormatUtil.toPriceFormat(num_user)));
    }

    @Override
    protected void configureListener() {

        initTopButtonConfigureListener();

        for (int i = 0; i < mBaseList.size(); i++) {
            // id is i + 1, matching the category_id-to-tile mapping in initDataBinding, and is
            // passed to the list screen as EXTRAS_ID.
            final int id = i + 1;
            mBaseList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(AtvEventCategory.this, AtvEventList.class);
                    it.putExtra("EXTRAS_ID", id);
                    // Request code 1111 is checked in onActivityResult, where a RESULT_OK closes
                    // this screen as well.
                    startActivityForResult(it, 1111);
                }
            });
        }

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty query is rejected with a toast before the database is touched.
                if (FormatUtil.isNullorEmpty(mEdtSearch.getText().toString())) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_search));
                    return;
                }

                searchEvent();
            }
        });

        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads only the local database. When nothing matches, the previous list contents stay on
     * screen and only a toast appears. Otherwise the items are replaced and the no-data view is
     * hidden.
     */
    private void searchEvent() {
        String search = mEdtSearch.getText().toString();
        JSONArray jsonArray = getDBHelper().getEventList_All_Search(search);
        if (jsonArray == null || jsonArray.length() < 1) {
            Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data));
        } else {
            mList.removeAll();
            mList.addItems(jsonArray);

            mList.setNoDataVisibility(false);
        }
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int idx, View view, ViewGroup viewGroup) {
        JSONObject item = adapter.getItem(idx);

        final GImageView imgProfile = (GImageView) view.findViewById(R.id.imgProfile);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        TextView txtPlace = (TextView) view.findViewById(R.id.txtPlace);
        Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        ImageView imgArrow = (ImageView) view.findViewById(R.id.imgArrow);

        String icon_url = JSONUtil.getString(item, "icon", "", false);
        int isMy = JSONUtil.getInteger(item, "isMy", 0);
        final int eventId = JSONUtil.getInteger(item, "id", 0);

        txtTitle.setText(JSONUtil.getString(item, "name"));
        txtPlace.setText(JSONUtil.getString(item, "location"));
        String begin_at = JSONUtil.getString(item, "begin_at", "", false);
        String end_at = JSONUtil.getString(item, "end_at", "", false);
        // Removes the first five characters of begin_at (fewer if it is shorter) wherever they
        // occur in end_at. For example, begin "abcde123" and end "abcde456" show as "abcde123 ~
        // 456"; Math.min keeps substring in range for short values.
        txtDate.setText(begin_at + " ~ " + end_at.replace(begin_at.substring(0, Math.min(5, begin_at.length())), ""));

        setImageView_Icon(imgProfile, icon_url, "100", R.drawable.img_list_event_logo_no);

        // Rows are recycled, so both branches set button visibility and the row click listener
        // explicitly. Otherwise a listener from an earlier row could stay attached to a row that
        // should not respond.
        if (isMy == 1) {
            btnDelete.setVisibility(View.GONE);
            imgArrow.setVisibility(View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            btnDelete.setVisibility(View.VISIBLE);
            imgArrow.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }

        // The confirmation dialog starts registration only when its close callback reports 1.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {
                        if (which == 1) {
                            callApi_addEvent(eventId);
                        }
                    }
                });

                alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.event_download), true, new String[]{
                        LangUtil.getStringFromRes(getContext(), R.string.confirm),
                        LangUtil.getStringFromRes(getContext(), R.string.cancel)
                });
            }
        });

        return view;
    }

    private void setImageView_Icon(final GImageView imageView, final String imgUrl,
                                   final String size, final int noImgResID) {
        // The cache key is "RS" followed by the size and the FileUtil.getFileName result; size
        // "100" gives "RS100" plus that name. This is the same key passed to setImageURLCache and
        // checked in the callback.
        final String fileName = "RS" + size + FileUtil.getFileName(imgUrl);

        // Clears any callback left from an earlier binding of this recycled view before the new
        // image is chosen.
        imageView.setCallback(null);

        if (FormatUtil.isNullorEmpty(imgUrl)) {
            imageView.setImageResource(noImgResID);
        } else {
            if (mImgMap.containsKey(fileName)) {
                imageView.setImageBitmap(mImgMap.get(fileName));
            } else {
                // The placeholder is shown while the download runs, so a recycled view never keeps
                // the previous row's picture.
                imageView.setImageResource(noImgResID);

                imageView.setCallback(new GImageView.Callback() {
                    @Override
                    public void callback(int status, Object key, Bitmap bitmap) {
                        imageView.setCallback(null);

                        // The key must equal this binding's fileName, so a late result for a
                        // different image is not shown. Only status 1 with a non-null bitmap is
                        // stored in mImgMap.
                        if (status == 1 && fileName.equals((String) key) && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setTag(imgUrl);

                            mImgMap.put(fileName, bitmap);
                        } else {
                            imageView.setImageResource(noImgResID);
                        }
                    }
                });

                imageView.setImageURLCache(ImageUtil.wrapImgUrl(imgUrl, size), fileName);
            }
        }
    }

    private void callApi_addEvent(final int id) {
        // The dialog appears at once and a stop is queued for 4000 ms later. The request's failure
        // or success handler sends a second stop, so the dialog stays up for at least four seconds
        // and until the request ends.
        mHandler.sendEmptyMessage(PROGRESS_SHOW);
        mHandler.sendEmptyMessageDelayed(PROGRESS_STOP, 4000);

        GPClient client = new GPClient(this, 200);
        client.setUri("https://quickguide.example/api/v1/event/" + id + "/register");
        client.addParameter("_method", "GET");
        client.addProgress();

        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean gBean) {
                mHandler.sendEmptyMessage(PROGRESS_STOP);
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean gBean) {
                // The registration is recorded locally before the search reruns, so the refreshed
                // list is built from the updated database.
                getDBHelper().insertEvent_My(id);
                searchEvent();

                mHandler.sendEmptyMessage(PROGRESS_STOP);

                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(client);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes this screen when the category list opened from a tile returns RESULT_OK.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    // --------------------------------------------- Progress
    private void showDownLoad() {
        // Resets the count so stop messages from an earlier request do not close the new dialog
        // early.
        mProgressHitCount = 0;

        mProgressDownLoad = ProgressDialogUtil.showCustom(getContext(), mProgressDownLoad);
    }

    // the dialog closes only after both the request result and the delayed stop have arrived
    synchronized private void stopDownLoad() {
        mProgressHitCount++;

        if (mProgressHitCount >= 2) {
            ProgressDialogUtil.dismiss(mProgressDownLoad);
        }
    }
    // --------------------------------------------- Progress end

    @Override
    protected void onRefresh() {
        // Reruns the whole init, which refetches the server list and rebinds the tiles.
        init();
    }

}
