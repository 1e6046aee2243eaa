/*
 * Shows the signed-in user's profile fields and lets the user change each one. Text fields open
 * MeBasicInfoEditActivity with a key and the current text. Sex, birthday and city are chosen in
 * pickers and saved at once through UserBasicInfoUtils.updateBasicInfo. The avatar is chosen in
 * SelectFileBottomDialog and uploaded. onResume reloads the profile each time, so a value saved on
 * the edit screen shows when the user comes back. One options picker serves both sex and city, and
 * its listener tells them apart by the view passed to show. Province, city and area names are
 * parsed once from an asset file on a background thread and kept in three parallel lists.
 */
package com.dravalix.seaweed.module.me;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.AreaBean;
import com.dravalix.common.bean.UserBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.callback.AbstractCallBackImpl;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.DateUtils;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.gson.GsonUtils;
import com.dravalix.common.widget.CenterDialog;
import com.dravalix.common.widget.CommonItemLayout;
import com.dravalix.common.widget.SelectFileBottomDialog;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.loginregister.LoginActivity;
import com.dravalix.seaweed.module.me.model.UserBasicInfoUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description: (基本信息)
 */
public class MeBasicInfoActivity extends BaseActivity {
    private FrameLayout flUserAvatar;
    private ImageView ivUserAvatar;
    /**
     * Each row shows one profile value; updateUserInfo fills them from the loaded UserBean, and a
     * click on most of them opens an editor or a picker.
     */
    private CommonItemLayout llUserNickname, llUserName, llUserSex, llUserAutograph, llMobile, llBirthday, llIdCard,
            llCity, llSchool, llCompany, llMailAddress;

    /**
     * initData puts "男" at index 0 and "女" at index 1; the picker's options1 index is looked up
     * here, and the chosen text decides the gender code that is sent.
     */
    private List<String> genderList = new ArrayList<>();
    /**
     * Built once by initDataPicker and shared by selectedSex and selectCity; each of them calls
     * setPicker before show, so the data from the other use is replaced.
     */
    private OptionsPickerView optionsPickerView;

    private TimePickerView pvTime;
    private TextView tvLogout;
    private SelectFileBottomDialog selectFileBottomDialog;
    private UserBasicInfoUtils userBasicInfoUtils;
    /**
     * Subscription for the background load of province.json; selectCity replaces it and onDestroy
     * cancels it.
     */
    private Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.me_basic_info_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        genderList.add("男");
        genderList.add("女");
    }

    @Override
    protected void initView() {
        super.initView();
        flUserAvatar = findViewById(R.id.fl_user_avatar);
        ivUserAvatar = findViewById(R.id.iv_user_avatar);

        llUserNickname = findViewById(R.id.ll_user_nickname);
        llUserName = findViewById(R.id.ll_user_name);
        llUserSex = findViewById(R.id.ll_user_sex);
        llUserAutograph = findViewById(R.id.ll_user_autograph);
        llMobile = findViewById(R.id.ll_mobile);
        llBirthday = findViewById(R.id.ll_birthday);
        llIdCard = findViewById(R.id.ll_id_card);
        llCity = findViewById(R.id.ll_city);
        llSchool = findViewById(R.id.ll_school);
        llCompany = findViewById(R.id.ll_company);
        llMailAddress = findViewById(R.id.ll_mail_address);
        tvLogout = findViewById(R.id.tv_logout);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The first argument is sent on as the "user_key" extra, and the edit screen passes it
        // unchanged to updateBasicInfo, so it must be a key the server accepts.
        llUserNickname.setOnClickListener(v -> gotoMeBasicInfoEdit("nickname", llUserNickname.getText()));
        llUserName.setOnClickListener(v -> gotoMeBasicInfoEdit("first_name", llUserName.getText()));
        llUserAutograph.setOnClickListener(v -> gotoMeBasicInfoEdit("autograph", llUserAutograph.getText()));
        llBirthday.setOnClickListener(v -> selectedBirthday());
        llUserSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSex();
            }
        });
        llIdCard.setOnClickListener(v -> gotoMeBasicInfoEdit("id_card_no", llIdCard.getText()));
        llCity.setOnClickListener(v -> selectCity());
        llSchool.setOnClickListener(v -> gotoMeBasicInfoEdit("your_school", llSchool.getText()));
        llCompany.setOnClickListener(v -> gotoMeBasicInfoEdit("your_company", llCompany.getText()));
        llMailAddress.setOnClickListener(v -> gotoMeBasicInfoEdit("mail_address", llMailAddress.getText()));
        flUserAvatar.setOnClickListener(v -> showSelectImageDialog());
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutWithDialog();
            }
        });
    }

    private void logoutWithDialog() {
        CenterDialog.newInstance(mContext, "是否退出登录?", "去意已决", "取消").setOnClickListener(new CenterDialog.OnClickListener() {
            @Override
            public void onClick(View v, String type) {
                // Only the "ok" type leads to logout; any other type does nothing here.
                if (type.equals("ok")) {
                    logout();
                }
            }
        }).show();
    }

    private void logout() {
        // Stored user data is cleared before the login screen starts, so that screen does not find
        // an old session.
        GlobalData.deleteAllUserInfo();
        Intent intent = new Intent(mContext, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the current task, so Back
        // from the login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * 选择性别
     */
    private void selectedSex() {
        if (optionsPickerView == null) {
            initDataPicker();
        }
        // Set on every show, because a city selection may have left the three-level city lists in
        // the shared picker.
        optionsPickerView.setPicker(genderList);
        // The view passed here comes back as v in onOptionsSelect; its id is what selects the
        // gender branch there.
        optionsPickerView.show(llUserSex);
    }

    /**
     * 选择生日
     */
    private void selectedBirthday() {
        if (pvTime == null) {
            initTimePicker();
        }
        pvTime.show(llBirthday);
    }

    /**
     * Parallel lists, index by index: options1Items[i] is a province name, options2Items[i] holds
     * its city names, and options3Items[i][j] holds the area names of city j.
     */
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    private List<List<List<String>>> options3Items = new ArrayList<>();

    private void selectCity() {
        if (optionsPickerView == null) {
            initDataPicker();
        }
        // Empty lists mean the file has not been loaded yet, or onDestroy has cleared them.
        if (ListUtil.isEmpty(options1Items)) {
            // Reading and parsing province.json runs on the io scheduler, and the picker is shown
            // on the main thread. The disposable is kept so onDestroy can cancel a load still in
            // progress; a tap during a load replaces it, so only one load fills the lists.
            if (disposable != null) {
                disposable.dispose();
            }
            disposable = Observable.create((ObservableOnSubscribe<List<AreaBean>>) emitter -> {
                String city = getCity(mContext, "province.json");
                List<AreaBean> list = GsonUtils.fromJson(city, new TypeToken<List<AreaBean>>() {
                }.getType());
                emitter.onNext(list);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<AreaBean>>() {
                        @Override
                        public void accept(List<AreaBean> data) throws Exception {
                            // With an empty result the lists stay empty and no picker opens, so
                            // the next tap starts the load again.
                            if (!ListUtil.isEmpty(data)) {
                                initCityData(data);
                                optionsPickerView.setPicker(options1Items, options2Items, options3Items);
                                optionsPickerView.show(llCity);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // A failure is dropped without a message; the lists stay empty, so the
                        // next tap reads the file again.
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        } else {
            // Cached lists are reused without reading the file again.
            optionsPickerView.setPicker(options1Items, options2Items, options3Items);
            optionsPickerView.show(llCity);
        }

    }

    /**
     * Appends to the three lists and does not clear them; it runs only when options1Items is
     * empty. For example, one province with two cities, the first having three areas, adds one
     * name to options1Items, one two-name list to options2Items, and to options3Items one list
     * holding lists of size 3 and of the second city's area count.
     */
    private void initCityData(List<AreaBean> data) {
        for (int i = 0; i < data.size(); i++) {
            AreaBean areaBean = data.get(i);
            options1Items.add(areaBean.name);
            ArrayList<String> cityList = new ArrayList<>();
            List<List<String>> provinceAreaList = new ArrayList<>();
            for (int j = 0; j < areaBean.city.size(); j++) {
                AreaBean.CityBean cityBean = areaBean.city.get(j);
                cityList.add(cityBean.name);
                ArrayList<String> cityAreaList = new ArrayList<>();
                // The area names are copied into a new list, so the picker's nested list is not
                // the same object as cityBean.area.
                cityAreaList.addAll(cityBean.area);
                provinceAreaList.add(cityAreaList);
            }
            options2Items.add(cityList);
            options3Items.add(provinceAreaList);
        }
    }

    /**
     * 性别、地址选择器
     */
    private void initDataPicker() {
        optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // v is the view that was passed to show, so llUserSex means a gender choice and
                // any other view means a city choice.
                if (v.getId() == R.id.ll_user_sex) {
                    String gender = genderList.get(options1);
                    llUserSex.setText(gender);
                    // Only "女" maps to 1; any other text, here "男", maps to 0.
                    submitData("gender", gender.equals("女") ? 1 : 0);
                } else {
                    String opt1tx = "";
                    // Each level is guarded so that an empty list gives "" rather than an index
                    // exception.
                    if (options1Items.size() > 0) {
                        opt1tx = options1Items.get(options1);
                    }
                    String opt2tx = "";
                    if (options2Items.size() > 0
                            && options2Items.get(options1).size() > 0) {
                        opt2tx = options2Items.get(options1).get(options2);
                    }
                    String opt3tx = "";
                    // options2Items and options3Items are filled in step by initCityData, so
                    // checking the size of options2Items also covers options3Items.
                    if (options2Items.size() > 0
                            && options3Items.get(options1).size() > 0
                            && options3Items.get(options1).get(options2).size() > 0) {
                        opt3tx = options3Items.get(options1).get(options2).get(options3);
                    }
                    // The three names are joined with no separator; for province "A", city "B" and
                    // area "C" the row shows "ABC", and "ABC" is sent as your_city.
                    String tx = opt1tx + opt2tx + opt3tx;
                    llCity.setText(tx);
                    submitData("your_city", tx);
                }
            }
        })
                .setCancelText("取消")
                .setSubmitText("完成")
                .setTitleBgColor(getResources().getColor(R.color.color_f6f6f6))
                .setOutSideCancelable(true)
                .setSubmitColor(getResources().getColor(R.color.color_ff333333))
                .setCancelColor(getResources().getColor(R.color.color_ff999999))
                .setDividerColor(getResources().getColor(R.color.color_f7f7fb))
                .setContentTextSize(18)
                .setTextColorOut(getResources().getColor(R.color.color_ff999999))
                .setTextColorCenter(getResources().getColor(R.color.color_ff333333))
                .build();
    }

    private void initTimePicker() {

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The same formatted string is shown in the row and sent as birthday.
                llBirthday.setText(DateUtils.getTime(date));
                submitData("birthday", DateUtils.getTime(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确认")
                .setTitleSize(20)
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(getResources().getColor(R.color.color_ff333333))
                .setSubmitColor(getResources().getColor(R.color.color_ff197abd))
                .setCancelColor(getResources().getColor(R.color.color_ff999999))
                .setTitleBgColor(getResources().getColor(R.color.color_f6f6f6))
                .setBgColor(Color.WHITE)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .build();
    }

    /**
     * 相册选择弹窗
     */
    private void showSelectImageDialog() {
        // The dialog and its callback are created once and reused on later taps.
        if (selectFileBottomDialog == null) {
            selectFileBottomDialog = SelectFileBottomDialog.newInstance();
            selectFileBottomDialog.setOnDataCallBack(data -> {
                // The callback's data is cast without a check, so the dialog must deliver a
                // QuestionMaterialBean.
                QuestionMaterialBean questionMaterialBean = ((QuestionMaterialBean) data);
                // The new image is shown before the upload runs; the upload callback is empty, so
                // the preview stays whatever the result.
                ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, questionMaterialBean.image_url);
                uploadAvatar(questionMaterialBean.image_url);
                selectFileBottomDialog.dismiss();
            });
        }
        selectFileBottomDialog.show(getSupportFragmentManager(), "SelectFileBottomDialog");
    }

    /**
     * 基本信息修改
     */
    public void gotoMeBasicInfoEdit(String key, String value) {
        // The current text goes along as "user_value" so the editor opens filled in.
        Intent intent = new Intent(mContext, MeBasicInfoEditActivity.class);
        intent.putExtra("user_key", key);
        intent.putExtra("user_value", value);
        startActivity(intent);
        openActivityAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after MeBasicInfoEditActivity closes, so rows show
        // values saved there.
        getBasicInfo();
    }

    private void uploadAvatar(String path) {
        // The helper is created lazily and shared by uploadAvatar, submitData and getBasicInfo;
        // each sets its callback before its request.
        if (userBasicInfoUtils == null) {
            userBasicInfoUtils = UserBasicInfoUtils.newInstance(mContext);
        }
        // The empty callback means the upload result is not used on this screen.
        userBasicInfoUtils.setOnDataCallBack(new OnDataCallBack() {
            @Override
            public void callBack(Object data) {
            }
        }).uploadAvatar(path);
    }

    private void submitData(String key, Object value) {
        if (userBasicInfoUtils == null) {
            userBasicInfoUtils = UserBasicInfoUtils.newInstance(mContext);
        }
        // The result is ignored; the row was already set by the picker listener before this call.
        userBasicInfoUtils.setOnDataCallBack(new OnDataCallBack() {
            @Override
            public void callBack(Object data) {
            }
        }).updateBasicInfo(key, value);
    }

    private void getBasicInfo() {
        if (userBasicInfoUtils == null) {
            userBasicInfoUtils = UserBasicInfoUtils.newInstance(mContext);
        }
        // success hands the loaded UserBean to updateUserInfo.
        userBasicInfoUtils.setUserBeanAbstractCallBack(new AbstractCallBackImpl<UserBean>() {
            @Override
            public void success(UserBean data) {
                updateUserInfo(data);
            }
        }).getBasicInfo();
    }

    private void updateUserInfo(UserBean data) {
        // A null result leaves every row as it was, and an empty avatar keeps the current image.
        if (data != null) {
            if (!TextUtils.isEmpty(data.avatar)){
                ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, data.avatar);
            }

            llUserNickname.setText(data.nickname);
            llUserName.setText(data.getFirstName());
            llUserSex.setText(data.getGender());
            llUserAutograph.setText(data.autograph);
            llMobile.setText(data.mobile);
            llBirthday.setText(data.birthday);
            llIdCard.setText(data.id_card_no);
            llCity.setText(data.your_city);
            llSchool.setText(data.your_school);
            llCompany.setText(data.your_company);
            llMailAddress.setText(data.mail_address);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper and cancels any city load still running, so no callback reaches this
        // finished activity.
        if (userBasicInfoUtils != null) {
            userBasicInfoUtils.onDestroy();
            userBasicInfoUtils = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        // The lists are cleared so that a selectCity call after this would load the data again
        // rather than use half-filled lists.
        genderList.clear();
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
    }

    /**
     * Reads an asset as text line by line and joins the lines with no separator. If an IOException
     * occurs, it returns what was read before it, which may be an empty string.
     */
    public String getCity(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
