/*
 * Shows the locally saved journal drafts, newest first, and lets the user open, delete or publish
 * each one. Pulling to refresh reloads every row from the journal DAO into mDataList, which is the
 * same list instance the adapter draws from. The adapter reports each tap as a type string, and
 * the tapped row is stored in currentPos, which the delete, publish and detail paths all read.
 * Deleting goes through a storage permission check and a confirm dialog, then removes the files,
 * the database row and the list entry. Publishing fills a ReleaseBean and opens UploadFileDialog;
 * a later "release_success" EventBus event deletes the draft at currentPos.
 */
package com.dravalix.seaweed.module.me.drafts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.callback.OnItemClickListener;
import com.dravalix.common.db.JournalEntity;
import com.dravalix.common.db.JournalEntityDao;
import com.dravalix.common.db.JournalUsersEntity;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.utils.db.DBManager;
import com.dravalix.common.widget.CenterDialog;
import com.dravalix.common.widget.DividerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.model.ReleaseBean;
import com.dravalix.seaweed.module.questions.model.UploadFileDialog;
import com.dravalix.seaweed.utils.RouteUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeDraftsActivity extends BaseActivity {

    /**
     * Passed by reference to the adapter in setViewData, so every clear, add or remove here must
     * be followed by a notify call for the list to redraw.
     */
    private List<JournalEntity> mDataList = new ArrayList<>();
    private MeDraftsListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Set on every tap, before the action is chosen. It is read again when the delete dialog is
     * confirmed, after a permission grant, and when the release event arrives, so it always means
     * the row tapped most recently.
     */
    private int currentPos = 0;

    private Disposable disposable;

    /**
     * Created on the first publish and then reused; each publish overwrites every field set in
     * releaseDrafts, so no values from an earlier draft carry over.
     */
    private ReleaseBean releaseBean;

    @Override
    protected int getLayoutId() {
        return R.layout.me_drafts_activity;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(48, 18));
        adapter = new MeDraftsListAdapter(mContext, mDataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // autoRefresh below fires this listener, so the first load of the list also goes through
        // getList.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getList();
            }
        });
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.autoRefresh();

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String type) {
                currentPos = position;
                if (TextUtils.equals(type, "delete")) {
                    // Deleting needs storage write access because the draft's media files are
                    // removed from disk as well as from the database.
                    deleteDraftsApplyPermissions();
                } else if (TextUtils.equals(type, "release")) {
                    releaseDrafts();
                } else if (TextUtils.equals(type, "detail")) {
                    RouteUtils.openJournalReleaseActivity(mContext, mDataList.get(currentPos).getId());
                }
            }
        });
    }

    /**
     * 权限检查
     */
    private void deleteDraftsApplyPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            deleteDraftsWithDialog();
        } else {
            // Request code 100 must match the check in onRequestPermissionsResult, which reopens
            // the confirm dialog when access is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);//请求获取权限
        }
    }

    /**
     * 二次弹窗确认
     */
    private void deleteDraftsWithDialog() {
        CenterDialog.newInstance(mContext, "日志一旦删除就无法恢复\n是否删除?", "确认", "取消")
                .setOnClickListener(new CenterDialog.OnClickListener() {
                    @Override
                    public void onClick(View v, String type) {
                        // Only the "ok" type deletes; any other button just closes the dialog and
                        // leaves the draft in place.
                        if (type.equals("ok")) {
                            deleteDrafts();
                        }
                    }
                })
                .show();
    }

    /**
     * 删除本地草稿文件
     */
    private void deleteDrafts() {
        // The entity is read before it is removed, because its material paths are needed for the
        // file deletion and it is the object passed to the DAO.
        JournalEntity data = mDataList.get(currentPos);
        //删除本地缓存图片视频
        deleteLocalFile(data.getMaterial());
        //删除数据库缓存数据
        DBManager.getDaoSession().getJournalEntityDao().delete(data);
        //刷新界面
        mDataList.remove(currentPos);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除草稿对应的文件
     */
    private void deleteLocalFile(List<String> material) {
        if (!ListUtil.isEmpty(material)) {
            for (String path : material) {
                File file = new File(path);
                if (file.exists()) {
                    // The result of delete is ignored, and paths whose files no longer exist are
                    // skipped, so a partly cleaned draft can still be removed.
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The confirm dialog opens only for request 100 with the first result granted; every other
        // case shows a toast asking the user to turn on the storage permission.
        if (requestCode == 100 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            deleteDraftsWithDialog();
        } else {
            ToastUtils.showToast(mContext, "请打开存储卡权限");
        }
    }

    /**
     * 发布草稿日志
     */
    private void releaseDrafts() {
        JournalEntity data = mDataList.get(currentPos);
        if (releaseBean == null) {
            releaseBean = new ReleaseBean("journal_release");
        }
        //组合发布参数
        releaseBean.releaseType = data.getLogType();
        releaseBean.ship_name = data.getShipName();
        releaseBean.mmsi = data.getMmsi();
        releaseBean.port = data.getPort();
        releaseBean.log_text = data.getLogText();
        releaseBean.log_release_position = data.getLogReleasePosition();
        releaseBean.log_auth = data.getLogAuth();
        // The upload gets only the follow-user value of each visible-user entity; a null or empty
        // list becomes an empty list.
        releaseBean.visible_user = getVisibleUser(data.getVisibleUser());
        releaseBean.material = getMaterial(data.getMaterial());
        releaseBean.longitude = data.getLongitude();
        releaseBean.latitude = data.getLatitude();
        UploadFileDialog.newInstance(releaseBean).show(getSupportFragmentManager(), "UploadFileDialog");
    }

    /**
     * Turns saved paths into upload items. Empty paths and files that no longer exist are skipped,
     * an image path fills the first constructor slot and a video the second. For ["a.jpg",
     * "b.mp4", "c.jpg"] with all three present, the result is a.jpg then b.mp4, and c.jpg is
     * dropped.
     */
    private List<QuestionMaterialBean> getMaterial(List<String> material) {
        List<QuestionMaterialBean> list = new ArrayList<>();
        if (!ListUtil.isEmpty(material)) {
            for (String path : material) {
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        if (path.endsWith(".mp4")) {//视频
                            list.add(new QuestionMaterialBean("", path));
                            // The loop stops at the first existing .mp4, so nothing after a video
                            // is added.
                            break;
                        } else {
                            list.add(new QuestionMaterialBean(path, ""));
                        }
                    }
                }
            }
        }
        // The result is never empty: with no usable path, one default-constructed item is added.
        if (ListUtil.isEmpty(list)) {
            list.add(new QuestionMaterialBean());
        }
        return list;
    }

    private List<String> getVisibleUser(List<JournalUsersEntity> users) {
        List<String> visibleUserList = new ArrayList<>();
        if (!ListUtil.isEmpty(users)) {
            for (JournalUsersEntity data : users) {
                visibleUserList.add(data.getFollowUser());
            }
        }
        return visibleUserList;
    }

    /**
     * 获取草稿
     */
    private void getList() {
        // The query below runs synchronously on this thread, so the refresh indicator is closed
        // straight away.
        refreshLayout.finishRefresh();
        // Rows come back sorted by creation time, newest first, and replace the whole list rather
        // than being appended.
        List<JournalEntity> tempList = DBManager.getDaoSession().getJournalEntityDao().queryBuilder().orderDesc(JournalEntityDao.Properties.CreateTime).list();
        mDataList.clear();
        if (!ListUtil.isEmpty(tempList)) {
            mDataList.addAll(tempList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the check stops a second
        // registration. Unregistering happens only in onDestroy, so events are still received
        // while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event != null) {
            // A successful publish deletes the row at currentPos, which is the draft whose release
            // button was tapped last.
            if (event.tag.equals("release_success")) {
                //删除本地草稿
                deleteDrafts();
            }
        }
    }
}
