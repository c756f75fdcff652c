/*
 * Recommended-apps tab: a pull-to-refresh list filled page by page, ten apps at a time, from the
 * recommend address, with a local copy in the recommendtab table used when the network fails. load
 * waits for onCreateView and then runs initview once, and initview wires up the list and fetches
 * page 1. Each fetch runs on a worker thread that stores the raw reply in data and posts message 0
 * or 1 to handler, which parses the reply, passes it to addlistdata and advances page. addlistdata
 * and setData mark each app that has a matching download record, matched by id and version, as
 * downloading or finished, so the adapter can show that state.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvivio.freeflow.R;
import com.elvivio.freeflow.adapter.AppListAdapter;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.AppContent;
import com.elvivio.freeflow.entity.Appdata;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Const;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 推荐
 */
public class Activity_Recommend extends BaseFragment implements AdapterView.OnItemClickListener {
    private View view;
    private PullToRefreshListView threelist;
    /**
     * It is cleared by addlistdata right after list is emptied, so only the first batch after a
     * pull-down replaces the old items.
     */
    private boolean isla;// 定义其是否下拉刷新
    private LinearLayout leftImage, rightImage;
    private TextView title;
    /**
     * Backing list shared with the adapter, which is built on this same object; adding to or
     * clearing it and then calling notifyDataSetChanged updates the screen.
     */
    private List<Appdata> list;
    private AppListAdapter adapter;
    private ProgressDialog dialog;
    private String data;
    /**
     * Next page number to request, sent as page_start. It starts at 1, is reset to 1 by a
     * pull-down or by the empty-view tap, and increases only after a page with flag 1 arrives.
     */
    private int page = 1;
    /**
     * Request parameters reused for every fetch; getData overwrites page_start and page_size
     * before each one.
     */
    private Map<String, String> map;
    private String mobile;
    private DataSet set;
    /**
     * Set in onCreateView; load spins until it is true, so initview never searches a view that has
     * not been inflated.
     */
    private boolean isCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The stored phone number is read once here and handed to the adapter when it is first
        // built.
        mobile = PreferencesUtil.getPreference("user_phone_number");
        set = new DataSet(getActivity());
        view = inflater.inflate(R.layout.fragment_recommend, null);
        dialog = new ProgressDialog(getActivity());
        isCreated = true;
        return view;
    }

    /**
     * Must run after onCreateView, since every lookup goes through view; it ends by showing the
     * dialog and fetching page 1.
     */
    private void initview() {
        nodatalinea = (LinearLayout) view.findViewById(R.id.nodatalinea);
        nodatalinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nodatalinea.setVisibility(View.GONE);
                Constant.showProgressDialog(getActivity(), dialog);
                page = 1;
                getitemdata();
            }
        });
        list = new ArrayList<Appdata>();
        leftImage = (LinearLayout) view.findViewById(R.id.leftImage);
        leftImage.setVisibility(View.GONE);
        rightImage = (LinearLayout) view.findViewById(R.id.rightImage);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Activity_Serach.class));
            }
        });
        title = (TextView) view.findViewById(R.id.titletext);
        title.setText(getResources().getString(R.string.title_three));
        threelist = (PullToRefreshListView) view.findViewById(R.id.threelist);
        // BOTH lets the user pull down for a fresh first page and pull up for the next one; the
        // three labels set below only apply to the pull-up end.
        threelist.setMode(PullToRefreshBase.Mode.BOTH);
        threelist.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        threelist.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        threelist.getLoadingLayoutProxy(false, true).setReleaseLabel("松手加载");
        threelist.setOnItemClickListener(this);
        threelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "上次刷新 "
                        + DateUtils.formatDateTime(getActivity(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_YEAR
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                threelist.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                        label);
                isla = true;
                page = 1;
                getitemdata();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getitemdata();
            }
        });
        map = new HashMap<String, String>();
        Constant.showProgressDialog(getActivity(), dialog);
        getitemdata();
    }

    @Override
    public void onResume() {
        // A non-empty list means addlistdata has already created the adapter, so setData can
        // re-mark download state that may have changed while this tab was hidden.
        super.onResume();
        MobclickAgent.onPageStart("推荐");
        if (null != list && list.size() > 0)
            setData(list);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("推荐");
    }

    /**
     * Clears both flags on every app first, so apps whose download records are gone no longer show
     * as downloading, then re-applies the current records.
     */
    public void setData(List<Appdata> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIsdownlad(false);
            list.get(i).setFinished(false);
        }
        selectDownload(list);
    }

    /**
     * For each download record, the first app with the same id and an equal versionId is marked as
     * downloading, and also as finished when the record's status is DOWNLOAD_STATUS_FINISH; a
     * different version of the same app stays unmarked. The adapter is then notified, so it must
     * already exist.
     */
    public void selectDownload(List<Appdata> applist) {
        List<DownloadEntity> downloadlist = set.selectDownload("downloadinfo");
        if (null != downloadlist && downloadlist.size() > 0) {
            for (int j = 0; j < downloadlist.size(); j++) {
                int id = downloadlist.get(j).getAppid();
                String versionID = downloadlist.get(j).getVersionid();
                for (int i = 0; i < applist.size(); i++) {
                    if (id == applist.get(i).getId()) {
                        if (applist.get(i).getVersionId().equals(versionID)) {
                            applist.get(i).setIsdownlad(true);
                            applist.get(i).setFinished(false);
                            if (downloadlist.get(j).getStatus() == Const.DOWNLOAD_STATUS_FINISH)
                                applist.get(i).setFinished(true);
                            break;

                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With a network, pulls are re-enabled and the request is sent. Without one, the spinner stops
     * and the cached list is shown only on page 1, so a pull-up made offline adds nothing.
     */
    private void getitemdata() {
        if (Constant.isNetworkAvailable(getActivity())) {
            threelist.setMode(PullToRefreshBase.Mode.BOTH);
            getData(Address.RECOMMEND_APP, map);
        } else {
            Constant.exitProgressDialog(dialog);
            Constant.showMsg(getActivity(), "网络连接失败，请检查网络设置！");
            threelist.onRefreshComplete();
            if (page == 1) {
                getDBdata();
            }
        }
    }

    /**
     * Loads the copy saved by addlistdata; page is not increased, so the next fetch still starts
     * at page 1.
     */
    public void getDBdata() {
        List<Appdata> apps = set.selectapp("recommendtab");
        addlistdata(apps);
    }

    /**
     * For example, page 3 sends page_start=3 and page_size=10. The worker stores the reply in data
     * before posting, and a null reply or the "ERROR" marker posts message 1.
     */
    private void getData(final String url, final Map<String, String> map) {
        map.put("page_start", page + "");
        map.put("page_size", "10");
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                data = HttpManger.getStringContents(getActivity(), url, map);
                if (null != data) {
                    if (data.equals("ERROR")) {
                        handler.obtainMessage(1).sendToTarget();
                    } else {
                        handler.obtainMessage(0).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created on the main thread while the fragment is constructed, so it runs there and may
     * update the list and the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Constant.exitProgressDialog(dialog);
                    threelist.onRefreshComplete();
                    try {
                        // Any exception while parsing or adding is handled like a network failure:
                        // pulls are disabled, and on page 1 the list falls back to the cache.
                        AppContent content = HttpManger.getData(data,
                                AppContent.class);
                        if (null != content) {
                            int flag = content.getFlag();
                            // Only flag 1 adds items and advances page; a null result or any other
                            // flag leaves the list and page as they were.
                            if (flag == 1) {
                                List<Appdata> apps = content.getObj();
                                addlistdata(apps);
                                page++;
                            }
                        }
                    } catch (Exception e) {
                        threelist.setMode(PullToRefreshBase.Mode.DISABLED);
                        threelist.onRefreshComplete();
                        if (page == 1) {
                            getDBdata();
                        }
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Pulls stay disabled until getitemdata runs again and sets BOTH.
                    threelist.setMode(PullToRefreshBase.Mode.DISABLED);
                    threelist.onRefreshComplete();
                    if (page == 1) {
                        getDBdata();
                    }
                    Constant.exitProgressDialog(dialog);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isboolean;
    private LinearLayout nodatalinea;

    /**
     * Shows the empty-state view only when page 1 brings no apps, and hides it for any other
     * batch.
     */
    private void addlistdata(final List<Appdata> apps) {
        if (page == 1 && apps.size() == 0) {
            if (nodatalinea.getVisibility() == View.GONE) {
                nodatalinea.setVisibility(View.VISIBLE);
            }
        } else {
            if (nodatalinea.getVisibility() == View.VISIBLE) {
                nodatalinea.setVisibility(View.GONE);
            }
        }
        // After a pull-down the old items are dropped before the new page is appended, so the
        // first page replaces the list rather than extending it.
        if (isla) {
            threelist.onRefreshComplete();
            if (list.size() > 0 && null != list)
                list.clear();
            isla = false;
        }
        list.addAll(apps);
        // Only the new batch is marked here; apps already in list keep the flags they got when
        // they arrived.
        List<DownloadEntity> downloadlist = set.selectDownload("downloadinfo");
        if (null != downloadlist && downloadlist.size() > 0) {
            for (int j = 0; j < downloadlist.size(); j++) {
                int id = downloadlist.get(j).getAppid();
                String versionID = downloadlist.get(j).getVersionid();
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).getId() == id) {
                        if (apps.get(i).getVersionId().equals(versionID)) {
                            apps.get(i).setIsdownlad(true);
                            if (downloadlist.get(j).getStatus() == Const.DOWNLOAD_STATUS_FINISH)
                                apps.get(i).setFinished(true);
                            break;

                        }
                    }
                }
            }
        }
        // The adapter is created on the first batch and wraps list itself; later batches only need
        // a notify.
        if (null == adapter) {
            adapter = new AppListAdapter(getActivity(), list, mobile);
            threelist.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Fewer than ten apps on the first page means there is no further page, so pull-up is
        // turned off; for example, a first page of 7 apps leaves only pull-down.
        if (page == 1 && apps.size() < 10) {
            threelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        threelist.onRefreshComplete();
        // Every batch, including one just read from the cache, is written back to recommendtab on
        // its own thread, so the UI thread does not wait on the database.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                set.saveapps("recommendtab", apps);
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(getActivity(),
                Activity_AppDetails.class);
        try {
            intent.putExtra("appid", list.get(position - 1).getId());
            intent.putExtra("banner_id", 0);
            intent.putExtra("appname", list.get(position - 1).getAppName());
            intent.putExtra("filesize", list.get(position - 1).getFileSize());
            intent.putExtra("downnum", list.get(position - 1).getDownloadCount());
            intent.putExtra("logo", list.get(position - 1).getLogo());
            intent.putExtra("grade", list.get(position - 1).getGrade());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        if (!this.isLoad()) {
            while (!isCreated) {
                try {
                    TimeUnit.MILLISECONDS.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            initview();
            setLoad(true);
        }
    }
}
