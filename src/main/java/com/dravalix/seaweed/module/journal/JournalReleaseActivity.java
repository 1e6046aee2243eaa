/*
 * Composes a journal post from text, picked images or one video, a place and a visibility setting,
 * then either uploads it or saves it as a local draft. initData picks the starting mode from
 * intent extras (a stored draft id, or a ClockShipBean that switches the post to the clock type),
 * and setViewData fills the screen from the loaded draft or from defaults. Picker screens report
 * back through EventBus MessageEvents handled in onBackInfo, which updates the material list,
 * authority model and location held in fields. The send and drafts buttons both pass the checks in
 * releaseJournal; release hands a ReleaseBean to UploadFileDialog, while saveDrafts writes a
 * JournalEntity and its visible users to the database, compressing images first.
 */
package com.dravalix.seaweed.module.journal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.clock.ClockShipBean;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.MyApp;
import com.dravalix.common.db.JournalEntity;
import com.dravalix.common.db.JournalUsersEntity;
import com.dravalix.common.map.MapUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.utils.db.DBManager;
import com.dravalix.common.widget.CommonItemLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.model.AuthorityModel;
import com.dravalix.seaweed.module.journal.model.JournalConstant;
import com.dravalix.seaweed.module.journal.model.LocationInfo;
import com.dravalix.seaweed.module.me.drafts.MeDraftsActivity;
import com.dravalix.seaweed.module.questions.model.ReleaseBean;
import com.dravalix.seaweed.module.questions.model.UploadFileDialog;
import com.dravalix.seaweed.widget.releasepicturegrid.MaterialAdapter;
import com.dravalix.seaweed.yrouterannotation.Route;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;

/**
 * 发布翻阅
 */
@Route("journal_release")
public class JournalReleaseActivity extends BaseActivity {

    /**
     * Draft loaded from the database when the screen opens with a draft id; it stays null for a
     * new post, and setViewData branches on it.
     */
    private JournalEntity journalEntity;
    private EditText etContent;
    private ImageView ivCover;
    private CommonItemLayout flJournalLocation;
    private CommonItemLayout flJournalJurisdiction;
    private TextView tvDrafts;
    private TextView tvSend;

    private MaterialAdapter materialAdapter;
    private RecyclerView recyclerView;
    /**
     * List given to the grid adapter; release sends it as the post's material, and the draft paths
     * read their image and video paths from it.
     */
    private List<QuestionMaterialBean> materials = new ArrayList<>();
    private List<MyFollowFriendListBean> myFriends = new ArrayList<>();
    private AuthorityModel authorityModel;
    private LocationInfo locationInfo;
    private ReleaseBean releaseBean;
    /**
     * Id from the "JournalModel" extra; 0 means no draft, because that is the default passed to
     * getLongExtra.
     */
    private Long draftsId;
    /**
     * Image compression chain for drafts, disposed in onDestroy so that a closed screen gets no
     * save callback.
     */
    private Disposable disposable;


    private ClockShipBean clockShipBean;
    /**
     * Ship data comes from a clock-in or a draft and goes out with both a release and a draft;
     * logType selects the post type and decides whether location and visibility may be changed.
     */
    private String ship_name = "";
    private int mmsi;
    private String port = "";
    private String logType = "journal_release";

    @Override
    protected void initData() {
        super.initData();
        authorityModel = new AuthorityModel();
        // A missing extra yields 0, so a brand new post and a clock-in both take the non-draft
        // path.
        draftsId = getIntent().getLongExtra("JournalModel", 0);
        clockShipBean = (ClockShipBean) getIntent().getSerializableExtra("ClockShipBean");
        // A draft id wins over a ClockShipBean: the ship data and type stored in the draft are
        // applied later in setViewData instead.
        if (draftsId != 0) {
            journalEntity = DBManager.getDaoSession().getJournalEntityDao().load(draftsId);
        } else if (clockShipBean != null) {
            ship_name = clockShipBean.ship_name;
            mmsi = clockShipBean.mmsi;
            port = clockShipBean.prot;
            // Clock posts carry the clock_release type, which later locks the location item.
            logType = "clock_release";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.journal_release_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        etContent = (EditText) findViewById(R.id.et_content);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        flJournalLocation = (CommonItemLayout) findViewById(R.id.fl_journal_location);
        flJournalJurisdiction = (CommonItemLayout) findViewById(R.id.fl_journal_jurisdiction);
        tvDrafts = (TextView) findViewById(R.id.tv_drafts);
        tvSend = (TextView) findViewById(R.id.tv_send);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Pictures are laid out in three columns.
        materialAdapter = new MaterialAdapter(mContext, materials);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(materialAdapter);

        if (journalEntity != null) {
            etContent.setText(journalEntity.getLogText());
            // Only stored files that still exist are restored; if none remain, the grid still gets
            // one blank cell.
            materialAdapter.addData(getQuestionsMaterial(journalEntity.getMaterial()));
            flJournalLocation.setText(journalEntity.getLogReleasePosition());
            // The draft's coordinates go out again with its place unless another place is picked.
            locationInfo = new LocationInfo();
            locationInfo.latitude = journalEntity.getLatitude();
            locationInfo.longitude = journalEntity.getLongitude();
            authorityModel.log_auth = journalEntity.getLogAuth();
            // Rebuilds friend beans from the stored visible users, so a friend-only draft keeps
            // its audience.
            initFriends();
            authorityModel.list = myFriends;
            setAuthority();
            // Draft values replace anything set in initData, including logType, so a reopened
            // clock draft stays a clock post.
            ship_name = journalEntity.getShipName();
            mmsi = journalEntity.getMmsi();
            port = journalEntity.getPort();
            logType = journalEntity.getLogType();
        } else {
            authorityModel.log_auth = JournalConstant.KEY_JOURNAL_PUBLIC;
            // A blank bean seeds the grid for a new post.
            materialAdapter.addData(new QuestionMaterialBean());
            authorityModel.list = myFriends;
            setAuthority();

            if (clockShipBean != null) {
                //如果是打卡过来的直接获取当前位置
                flJournalLocation.setText(GlobalData.USER_ADDRESS);
            }

        }

        // Clock posts keep the place they came with, so no location fix is started for them.
        if (canLoation()) {
            applyLocationWithPermissions();
        }
    }

    /**
     * Turns stored draft paths into grid beans, skipping blank or missing files. A path ending in
     * .mp4 becomes a video bean and ends the scan: for existing files ["a.jpg", "b.mp4", "c.jpg"]
     * the result is image a, then video b, and c is dropped. If nothing qualifies, one empty bean
     * is returned.
     */
    private List<QuestionMaterialBean> getQuestionsMaterial(List<String> material) {
        List<QuestionMaterialBean> list = new ArrayList<>();
        if (!ListUtil.isEmpty(material)) {
            for (String s : material) {
                if (!TextUtils.isEmpty(s)) {
                    File file = new File(s);
                    if (file.exists()) {
                        if(s.endsWith(".mp4")){
                            list.add(new QuestionMaterialBean( "",s));
                            break;
                        }else {
                            list.add(new QuestionMaterialBean(s, ""));
                        }
                    }
                }
            }
        }
        if (ListUtil.isEmpty(list)) {
            list.add(new QuestionMaterialBean());
        }
        return list;
    }

    /**
     * Reads journalEntity, so it is called only from the draft branch of setViewData.
     */
    private void initFriends() {
        List<JournalUsersEntity> users = journalEntity.getVisibleUser();
        if (!ListUtil.isEmpty(users)) {
            for (JournalUsersEntity user : users) {
                myFriends.add(new MyFollowFriendListBean(user.getAvatar(), user.getFollowUser(), user.getFirstName()));
            }
        }
    }


    @Override
    protected void setListener() {
        super.setListener();
        // Opens the visibility picker with the current model; the choice comes back as an
        // "Authority2" event.
        flJournalJurisdiction.setOnClickListener(v -> {
            if (canSetAuthority()) {
                Intent intent = new Intent(mContext, JournalReleaseSelectAuthorityActivity.class);
                intent.putExtra("Authority2", authorityModel);
                startActivity(intent);
                openActivityAnimation();
            }
        });

        // A picked place comes back as a "PoiItem" event.
        flJournalLocation.setOnClickListener(v -> {
            if (canLoation()) {
                pageJump(JournalReleaseSelectLocationActivity.class);
            }
        });
        tvSend.setOnClickListener(v -> {
            releaseJournal(true);
        });
        tvDrafts.setOnClickListener(v -> {
            releaseJournal(false);
        });

        // Every cell tap opens the material picker, whose result comes back as a "MaterialModel"
        // event and is added to the grid.
        materialAdapter.setOnItemClickListener((view, position, type) -> {
            openJournalReleaseSelectImage();
        });
    }

    /**
     * False only for clock posts.
     */
    private boolean canLoation() {
        return !logType.equals("clock_release");
    }

    /**
     * Clock posts may change visibility only while they are new: for clock_release with draftsId 0
     * this returns true, for a clock draft false, and for any other type true.
     */
    private boolean canSetAuthority() {
        return !logType.equals("clock_release") || draftsId == 0;
    }

    private void openJournalReleaseSelectImage() {
        pageJump(JournalReleaseSelectMaterialActivity.class);
    }


    /**
     * Tags other than the four matched here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event != null) {
            if (event.tag.equals("MaterialModel")) {
                if (event.data != null) {
                    // Unchecked cast: the sender must post a List of QuestionMaterialBean; an
                    // empty list leaves the grid unchanged.
                    List<QuestionMaterialBean> data = (List<QuestionMaterialBean>) event.data;
                    if (ListUtil.isEmpty(data)) {
                        return;
                    }
                    materialAdapter.addData(data);
                }
            } else if (event.tag.equals("Authority2")) {
                if (event.data != null) {
                    // Replaces the whole model, including its friend list, with the picker's copy.
                    authorityModel = (AuthorityModel) event.data;
                    setAuthority();
                }
            } else if (event.tag.equals("location_success")) {
                flJournalLocation.setText(GlobalData.USER_ADDRESS);
                // The fix's coordinates go out with its address, as a picked place's do.
                locationInfo = new LocationInfo();
                locationInfo.latitude = GlobalData.USER_LATITUDE;
                locationInfo.longitude = GlobalData.USER_LONGITUDE;
            } else if (event.tag.equals("PoiItem")) {
                // A null PoiItem payload clears locationInfo but leaves the shown address as it
                // was.
                locationInfo = (LocationInfo) event.data;
                if (locationInfo != null) {
                    flJournalLocation.setText(locationInfo.log_release_position);
                }
            }
        }
    }

    private void setAuthority() {
        // A log_auth value outside the three known constants leaves the label as it was; friend
        // mode takes its label from the model.
        if (authorityModel.log_auth == JournalConstant.KEY_JOURNAL_PUBLIC) {
            flJournalJurisdiction.setText("公开");
        } else if (authorityModel.log_auth == JournalConstant.KEY_JOURNAL_FRIEND) {
            flJournalJurisdiction.setText(authorityModel.getText());
        } else if (authorityModel.log_auth == JournalConstant.KEY_JOURNAL_OWN) {
            flJournalJurisdiction.setText("仅自己查看");
        }
    }

    /**
     * Shared gate for sending and saving: the text must be non-blank after trimming, and
     * friend-only visibility needs at least one chosen friend before either action runs.
     */
    public void releaseJournal(boolean isRelease) {
        String logText = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(logText)) {
            ToastUtils.showToast(mContext, "请输入内容");
            return;
        }
        // The place is read back from the item label, so whatever it shows (draft place, current
        // fix or picked address) is what goes out.
        String logReleasePosition = flJournalLocation.getText();

        if (authorityModel.log_auth == JournalConstant.KEY_JOURNAL_FRIEND) {
            if (ListUtil.isEmpty(authorityModel.list)) {
                ToastUtils.showToast(mContext, "请选择好友");
                return;
            }
        }

        if (isRelease) {
            release(logText, logReleasePosition);
        } else {
            saveDrafts(logText, logReleasePosition);
        }
    }


    private boolean materialsIsEmpty() {
        if (ListUtil.isEmpty(materials)) {
            return true;
        }
        int num = 0;
        for (QuestionMaterialBean material : materials) {
            if (!TextUtils.isEmpty(material.videos_content) || !TextUtils.isEmpty(material.image_url)) {
                num++;
            }
        }
        if (num == 0) {
            return true;
        }
        return false;

    }


    /**
     * One ReleaseBean is reused across attempts and its fields are refilled each time; coordinates
     * are written only when a location exists, so otherwise the previous attempt's values stay.
     */
    private void release(String logText, String logReleasePosition) {
        if (releaseBean == null) {
            releaseBean = new ReleaseBean(logType);
        }
        releaseBean.log_text = logText;
        releaseBean.log_release_position = logReleasePosition;
        releaseBean.log_auth = authorityModel.log_auth;
        releaseBean.visible_user = getVisibleUsers();
        releaseBean.material = materials;
        releaseBean.ship_name = ship_name;
        releaseBean.mmsi = mmsi;
        releaseBean.port = port;
        if (locationInfo != null) {
            releaseBean.longitude = locationInfo.longitude;
            releaseBean.latitude = locationInfo.latitude;
        }

        // The dialog performs the upload; on its callback a "journal_release_success" event is
        // posted for listening screens and this screen closes.
        UploadFileDialog.newInstance(releaseBean).setOnDataCallBack(new OnDataCallBack() {
            @Override
            public void callBack(Object data) {
                EventBus.getDefault().post(new MessageEvent<>("journal_release_success"));
                closeActivity();
            }
        }).show(getSupportFragmentManager(), "UploadFileDialog");
    }


    /**
     * The draft kind is decided by the first cell alone: an image URL there means an image draft.
     */
    private boolean isReleaseImage() {
        QuestionMaterialBean questionMaterialBean = materials.get(0);
        if (!TextUtils.isEmpty(questionMaterialBean.image_url)) {
            return true;
        }
        return false;
    }

    /**
     * Image drafts are compressed first; a non-image first cell goes the video route, which stores
     * the raw paths; an empty list saves text only.
     */
    private void saveDrafts(String logText, String logReleasePosition) {
        if (!ListUtil.isEmpty(materials)) {
            if (isReleaseImage()) {
                saveDraftsImage(logText, logReleasePosition);
            } else {
                saveDraftsVideo(logText, logReleasePosition);
            }
        } else {
            saveDraftsText(logText, logReleasePosition, new ArrayList<>());
        }
    }


    /**
     * 保存草稿
     *
     * @param logText
     * @param logReleasePosition
     */
    private void saveDraftsText(String logText, String logReleasePosition, List<String> materialPaths) {
        // A fresh entity is built and inserted without the loaded draft's id, so saving from an
        // opened draft adds another draft row.
        long currentTimeMillis = System.currentTimeMillis();
        JournalEntity journalEntity = new JournalEntity();
        journalEntity.setLogText(logText);
        journalEntity.setLogReleasePosition(logReleasePosition);
        journalEntity.setMaterial(materialPaths);
        journalEntity.setLogAuth(authorityModel.log_auth);
        journalEntity.setCreateTime(currentTimeMillis);
        journalEntity.setMmsi(mmsi);
        journalEntity.setShipName(ship_name);
        journalEntity.setPort(port);
        journalEntity.setLogType(logType);
        if (locationInfo != null) {
            journalEntity.setLatitude(locationInfo.latitude);
            journalEntity.setLongitude(locationInfo.longitude);
        }
        try {
            long journalEntityId = DBManager.getDaoSession().getJournalEntityDao().insert(journalEntity);
            // Visible users are tied to the row id returned by insert; a failure in either step
            // shows the failure toast and stays on this screen.
            DBManager.getDaoSession().getJournalUsersEntityDao().insertOrReplaceInTx(getUsers(journalEntityId));
            ToastUtils.showToast(mContext, "保存成功");
            goToDraftsList();
        } catch (Exception e) {
            ToastUtils.showToast(mContext, "保存失败");
        }
    }

    /**
     * 视频保存草稿
     *
     * @param logText
     * @param logReleasePosition
     */
    private void saveDraftsVideo(String logText, String logReleasePosition) {
        // Stores the original paths uncompressed: every cell with an image URL, then the first
        // video.
        saveDraftsText(logText, logReleasePosition, getMaterialPaths());
    }

    /**
     * 图片保存草稿，保存之前需要压缩图片
     *
     * @param logText
     * @param logReleasePosition
     */
    private void saveDraftsImage(String logText, String logReleasePosition) {
        // On an IO thread, each material whose image file exists is compressed with Luban, its
        // source is removed if it is an app capture, and the new paths are collected in order and
        // saved on the main thread. Any error shows its message and saves nothing.
        disposable = Observable.fromIterable(materials)
                .filter(new Predicate<QuestionMaterialBean>() {
                    @Override
                    public boolean test(QuestionMaterialBean questionMaterialBean) throws Exception {
                        File file = new File(questionMaterialBean.image_url);
                        return file.exists();
                    }
                })
                .map(new Function<QuestionMaterialBean, String>() {
                    @Override
                    public String apply(QuestionMaterialBean questionMaterialBean) throws Exception {
                        File file = Luban.with(mContext).get(questionMaterialBean.image_url);
                        // The original is deleted only after compression has returned the new
                        // file.
                        deleteLocalFile(questionMaterialBean.image_url);
                        return file.getAbsolutePath();
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> materialPaths) throws Exception {
                        saveDraftsText(logText, logReleasePosition, materialPaths);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(mContext, throwable.getMessage());
                    }
                });
    }

    /**
     * 因为压缩之后所以删除本地的
     *
     * @param path
     */
    private void deleteLocalFile(String path) {
        // Only paths containing one of these markers are deleted; other files chosen from storage
        // are left in place.
        if (path.contains("seaweed_image_") || path.contains("SEAWEED_VIDEO_")) {
            File localFile = new File(path);
            if (localFile.exists()) {
                localFile.delete();
            }
        }
    }


    /**
     * Builds one row per chosen friend tagged with the draft id; an empty or null list yields no
     * rows.
     */
    public List<JournalUsersEntity> getUsers(Long draftsId) {
        List<JournalUsersEntity> list = new ArrayList<>();
        if (!ListUtil.isEmpty(authorityModel.list)) {
            for (MyFollowFriendListBean data : authorityModel.list) {
                JournalUsersEntity journalUsersEntity = new JournalUsersEntity();
                journalUsersEntity.setDraftsId(draftsId);
                journalUsersEntity.setAvatar(data.avatar);
                journalUsersEntity.setFirstName(data.first_name);
                journalUsersEntity.setFollowUser(data.follow_user);
                list.add(journalUsersEntity);
            }
        }
        return list;
    }

    /**
     * 跳转到草稿箱
     */
    private void goToDraftsList() {
        // The drafts list replaces this screen.
        pageJump(MeDraftsActivity.class);
        openActivityAnimation();
        finish();
    }


    /**
     * Only the follow_user ids of the chosen friends are sent.
     */
    private List<String> getVisibleUsers() {
        List<String> list = new ArrayList<>();
        if (!ListUtil.isEmpty(authorityModel.list)) {
            for (MyFollowFriendListBean data : authorityModel.list) {
                list.add(data.follow_user);
            }
        }
        return list;
    }

    /**
     * Collects image paths in order and stops at the first video: for cells [image a, video v,
     * image b] the result is [a, v].
     */
    private List<String> getMaterialPaths() {
        List<String> list = new ArrayList<>();
        for (QuestionMaterialBean data : materials) {
            if (!TextUtils.isEmpty(data.image_url)) {
                list.add(data.image_url);
            } else if (!TextUtils.isEmpty(data.videos_content)) {
                list.add(data.videos_content);
                break;
            }
        }
        return list;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Guarded so returning to the screen does not register twice; registration lasts until
        // onDestroy, so picker results arrive while this screen is stopped behind them.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    /*****
     * 定位功能
     *
     */
    //开启定位
    private void applyLocationWithPermissions() {
        // Coarse location only; request code 100 is matched in onRequestPermissionsResult.
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // A refusal starts no fix and leaves the location item as it is.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            }
        }
    }

    private void startLocation() {
        MapUtils.getInstance(MyApp.context).startLocation();
    }
}
