/*
 * Collects a live session's cover picture and title, creates a group on the server, and then opens
 * ControlRoomActivity with that group. A cover comes from the camera or an image picker and passes
 * through ImageProcessingActivity. The returned file is shown with a blurred copy behind it and
 * uploaded at once. Confirm validates the input and then waits for an upload in flight, starts
 * one, or creates the group straight away. The fields editImagePath, coverUrl, uploadStatus and
 * confirmPending link these steps. The draft survives process death through the saved-state
 * bundle, and survives leaving the screen through fields on WeiboLiveApplication.
 */
package tv.garvoza.professional.ui.activity.info;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.net.HttpClientHelper;
import tv.garvoza.professional.ui.activity.BasePermissionActivity;
import tv.garvoza.professional.ui.activity.controlroom.ControlRoomActivity;
import tv.garvoza.professional.ui.activity.info.picselect.ImageProcessingActivity;
import tv.garvoza.professional.ui.activity.welcome.CustomAlertDialog;
import tv.garvoza.professional.ui.view.avatar.RoundedImageView;
import tv.garvoza.professional.ui.view.avatar.UserHeadRoundedImageView;
import tv.garvoza.professional.ui.view.dialog.ChooseDialog;
import tv.garvoza.professional.ui.view.dialog.LoadingDialog;
import tv.garvoza.professional.ui.view.dialog.WarnDialog;
import tv.garvoza.professional.utils.AppConstants;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.JsonUtils;
import tv.garvoza.professional.utils.KeyboardUtils;
import tv.garvoza.professional.utils.ScreenUtils;
import tv.garvoza.professional.utils.ToastUtils;
import tv.garvoza.professional.utils.AppUtils;
import tv.garvoza.professional.utils.bitmap.BitmapUtils;
import tv.garvoza.professional.utils.bitmap.blur.BitmapBlurrer;
import tv.garvoza.professional.utils.text.StringUtils;

public class WriteInformationActivity extends BasePermissionActivity {
    /**
     * Prefixes the simple class name with "beyond" and a tab, so every log line from this screen
     * shares one searchable prefix.
     */
    public static final String TAG = "beyond\t" + WriteInformationActivity.class.getSimpleName();
    /**
     * Static, so the capture target set in takePicture is still readable when request code 1
     * returns, even in a new instance of this activity. It is not written to the saved-state
     * bundle.
     */
    private static Uri cameraPicUri ;

    private RoundedImageView coverImage;
    private UserHeadRoundedImageView userHead;
    private EditText titleEt;
    private TextView confirmTv;
    private RelativeLayout memberContainer;
    private ImageView weiboIv;
    private ImageView blurBackground;
    private CheckBox synchroCheckBox;

    /**
     * Passed to ControlRoomActivity.jumpToThis. It starts true and is changed only by
     * OnSynchroClick, which copies the checkbox state into it.
     */
    private boolean shareToWeibo = true;
    /**
     * Filled from the "LIVE_MEMBER" extra or saved state. After the group is created, each entry
     * receives the inviteid the server returned for its memberid.
     */
    private ArrayList<User> chosenMembers = new ArrayList<User>();
    /**
     * Comma-joined member ids, built once in initData; for example, members 12 and 34 give
     * "12,34". It stays null when there are no members and is sent unchanged by
     * createGroupRequest.
     */
    private String memberIds = null;

    //选中图片的本地地址
    private String editImagePath;
    //选中图片的web地址
    private String coverUrl;

    /**
     * Set only in updateCover. It becomes true as soon as a non-null path is shown, before the
     * upload ends, and confirm checks it before the upload state.
     */
    private boolean hadSelectPic = false;//是否添加过封面
    //点击确认时封面尚未上传完成，上传结束后继续处理
    private boolean confirmPending = false;
    /**
     * One loading dialog is reused. Confirm shows it, and it is dismissed by every upload-failure
     * branch that sees confirmPending and by both group-creation callbacks.
     */
    private LoadingDialog progressDialog;
    //封面上传状态：-1 初始，0 上传中，1 成功，2 失败
    private int uploadStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writeinformation);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView must run first, because initData writes into titleEt, coverImage and
        // memberContainer, which are looked up there.
        initView();
        initData(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView(){

        progressDialog = new LoadingDialog(this);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        blurBackground = (ImageView) findViewById(R.id.blur_layout);
        coverImage = (RoundedImageView)findViewById(R.id.live_pic);
        userHead = (UserHeadRoundedImageView)findViewById(R.id.user_head);
        // The signed-in account from the application is shown as the owner's head, separate from
        // the invited member heads added later.
        userHead.setUser(WeiboLiveApplication.instance.getAccount(), null);
        titleEt = (EditText)findViewById(R.id.title_et);
        memberContainer = (RelativeLayout)findViewById(R.id.member_container);
        weiboIv = (ImageView)findViewById(R.id.weibo_iv);
        synchroCheckBox = (CheckBox)findViewById(R.id.synchro_iv);

        // 标题按GBK编码最多70字节，超出则截断输入
        titleEt.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence temp  = source;
                try {
                    boolean flag = new SpannableStringBuilder(dest)
                            .replace(dstart,dend, temp.subSequence(start, end))
                            .toString().getBytes("GBK").length > 70;
                    // Example: dest holds 34 Chinese characters (68 GBK bytes, two each). Pasting
                    // "你好" at the end measures 72, so end drops by one, the check measures 70, and
                    // only "你" is inserted. When dest already holds exactly 70 bytes, the
                    // insertion shrinks to empty.
                    while(flag){
                        end --;
                        temp = temp.subSequence(start, end);
                        flag = new SpannableStringBuilder(dest)
                                .replace(dstart,dend, temp.subSequence(start, end)).toString()
                                .getBytes("GBK").length > 70;
                    }
                } catch (UnsupportedEncodingException e) {
                    temp  = "Exception";
                }
                return temp;
            }
        }});

    }



    /**
     * On a first launch only the members come from the intent. After recreation, the members,
     * cover URL, cover path and title come from the bundle written by onSaveInstanceState.
     * Application-held values are applied last.
     */
    private void initData(Bundle savedInstanceState){

        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("LIVE_MEMBER")) {
                chosenMembers = (ArrayList<User>)bundle.getSerializable("LIVE_MEMBER");
            }
        } else {
            //异常被杀死后重启恢复数据
            AppLog.debug(TAG, "initData savedInstanceState");
            // These keys must match the ones written in onSaveInstanceState.
            chosenMembers = (ArrayList<User>) savedInstanceState.getSerializable("LIVE_MEMBER");
            coverUrl = savedInstanceState.getString("cover_url");
            editImagePath = savedInstanceState.getString("cover_path");
            String title = savedInstanceState.getString("title");
            AppLog.debug(TAG, "initData mChoseList size->"+chosenMembers.size());
            AppLog.debug(TAG, "initData coverUrl->"+coverUrl);
            AppLog.debug(TAG, "initData editImagePath->"+editImagePath);
            AppLog.debug(TAG, "initData title->"+title);
            // Only the local path redraws the cover. coverUrl is restored as a field only, and
            // when it is non-null, confirm skips the upload and goes straight to
            // createGroupRequest.
            if (!StringUtils.isEmpty(editImagePath)) {
                updateCover(editImagePath);
            }
            if (!StringUtils.isEmpty(title)) {
                titleEt.setText(title);
                titleEt.setSelection(title.length());
            }
        }
        // Each member's list index also sets how far right its head is placed in addMemberHead.
        if (chosenMembers != null && chosenMembers.size() > 0) {
            StringBuffer memberIdsBuffer = new StringBuffer();
            for (int i = 0; i < chosenMembers.size(); i++) {
                addMemberHead(chosenMembers.get(i), i);
                memberIdsBuffer.append(chosenMembers.get(i).memberid);
                if (i < chosenMembers.size() - 1) {
                    memberIdsBuffer.append(",");
                }
            }
            memberIds = memberIdsBuffer.toString();
            AppLog.debug(TAG, "initData memberids->"+memberIds);
        }
        //恢复数据
        String editPath = WeiboLiveApplication.instance.getEditImagePath();
        if (!StringUtils.isEmpty(editPath)) {
            editImagePath = editPath;
            AppLog.debug(TAG, "initData application editImagePath->"+editImagePath);
            updateCover(editImagePath);
        }
        String title = WeiboLiveApplication.instance.getTitle();
        if (!StringUtils.isEmpty(title)) {
            AppLog.debug(TAG, "initData application title->"+title);
            titleEt.setText(title);
            titleEt.setSelection(title.length());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null fields are skipped and the title is stored only if it is non-blank after trimming.
        // The member list is always stored, even when it is empty.
        super.onSaveInstanceState(outState);
        //异常被杀死时保存数据
        if (coverUrl != null) {
            AppLog.debug(TAG, "onSaveInstanceState coverUrl->\t"+coverUrl);
            outState.putString("cover_url", coverUrl);
        }
        if (editImagePath != null) {
            AppLog.debug(TAG, "onSaveInstanceState editImagePath->\t"+editImagePath);
            outState.putString("cover_path", editImagePath);
        }
        String title = titleEt.getText().toString().trim();
        if (!StringUtils.isEmpty(title)) {
            AppLog.debug(TAG, "onSaveInstanceState title->\t"+title);
            outState.putString("title", title);
        }
        AppLog.debug(TAG, "onSaveInstanceState mChoseList size->\t"+chosenMembers.size());
        outState.putSerializable("LIVE_MEMBER", chosenMembers);
    }

    /**
     * Each small head is inflated without a parent and added to memberContainer. Its left margin
     * is 32dp times its index, so index 0 sits at 0 and index 2 sits at 64dp, stepping the heads
     * to the right.
     */
    private void addMemberHead(User user, int index) {
        LinearLayout head =  (LinearLayout)getLayoutInflater().inflate(R.layout.user_head_view_small, null);
        UserHeadRoundedImageView userHead = (UserHeadRoundedImageView)head.findViewById(R.id.user_head);
        // The cast works because user_head sits inside the inflated LinearLayout, so its params
        // come from that parent.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)userHead.getLayoutParams();
        if (index > 0) {
            lp.leftMargin = ScreenUtils.dpToPx(this, 32f) * index;
        } else {
            lp.leftMargin = 0;
        }
        userHead.setLayoutParams(lp);

        userHead.setUser(user, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLog.debug(TAG, "addUserHead onClick");
            }
        });
        memberContainer.addView(head);
    }

    private void updateCover(String path) {
        if (path == null) {
            AppLog.error(TAG, "updateCover path null");
            return;
        }
        // Clearing confirmPending means a new cover never starts group creation on its own; the
        // user has to press confirm again once it is chosen.
        hadSelectPic = true;
        confirmPending = false;
        Bitmap temp = BitmapFactory.decodeFile(path);
        coverImage.setImageBitmap(temp);
        BitmapBlurrer blurrer = new BitmapBlurrer();
        // The blurred copy, made with strength 70f, fills the background behind the sharp cover.
        Bitmap bluredBg = blurrer.blur(temp, 70f);
        blurBackground.setImageBitmap(bluredBg);
    }

    public void OnSynchroClick(View view) {
        // The checkbox state decides both the icon (colored or gray) and whether the new group is
        // shared.
        if (synchroCheckBox.isChecked()) {
            //选中则要发送到微博
            weiboIv.setImageResource(R.mipmap.social_weibo_android);
            shareToWeibo = true;
        }else {
            weiboIv.setImageResource(R.mipmap.social_weibo_gray_android);
            shareToWeibo = false;
        }
    }

    public void onInfoBarClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_tv: {
                AppLog.debug(TAG, "confirm click hadSelectPic->"+hadSelectPic);
                AppLog.debug(TAG, "confirm click coverUrl->"+coverUrl);
                AppLog.debug(TAG, "confirm click uploadStatus->"+uploadStatus);
                // The cover is checked before the title. Each failed check shows a WarnDialog that
                // dismisses itself after a delay and leaves the confirm button clickable.
                if (!hadSelectPic) {
                    WarnDialog warnDialog = new WarnDialog(this);
                    warnDialog.setMessage("请添加直播封面");
                    warnDialog.setIcon(R.mipmap.alert);
                    warnDialog.show();
                    warnDialog.dismissAfterDelay(warnDialog);
                    confirmTv.setClickable(true);
                    break;
                }
                if (StringUtils.isEmpty(titleEt.getText().toString().trim())) {
                    WarnDialog warnDialog = new WarnDialog(this);
                    warnDialog.setMessage("请填写直播标题");
                    warnDialog.setIcon(R.mipmap.alert);
                    warnDialog.show();
                    warnDialog.dismissAfterDelay(warnDialog);
                    confirmTv.setClickable(true);
                    break;
                }
                // After validation passes, the button is dimmed (the same orange with a low alpha
                // byte) and disabled. Callbacks restore "#f9743a" and clickability.
                confirmTv.setTextColor(Color.parseColor("#4df9743a"));
                confirmTv.setClickable(false);
                progressDialog.show();
                if (hadSelectPic) {
                    //选中了图片，如果还没上传先上传，如果已经上传，取coverUrl
                    if (coverUrl == null) {
                        // With no URL yet: status 0 means an upload is running, so confirmPending
                        // lets its success call createGroupRequest. Status -1 or 2 means none has
                        // finished, so an upload starts now. Other values start nothing.
                        switch (uploadStatus) {
                            case 0:
                                confirmPending = true;
                                break;
                            case -1:
                            case 2:
                                confirmPending = true;
                                uploadPicFileRequest(editImagePath);
                                break;
                            default:{
                                break;
                            }
                        }
                        // Returning here, rather than breaking, keeps createGroupRequest from
                        // running without a cover URL.
                        return;
                    }
                }
                // Reached only when coverUrl is already known, for example because the upload
                // ended before the press or the URL was restored from saved state.
                createGroupRequest();
                break;
            }
            case R.id.back_tv: {
                // finish comes first, then backPressed stores the draft. Control then falls into
                // the default case, which only breaks.
                finish();
                backPressed();
            }
            default: {
                break;
            }
        }
    }

    public void LivePicOnClick(View view) {
        // The keyboard is hidden before the dialog opens. Option 0 goes through doPermission(2),
        // whose success callback runs takePicture. Option 1 opens an image picker with request
        // code 3.
        KeyboardUtils.hideKeyboard(this);
        final ChooseDialog chooseDialog = new ChooseDialog(this);
        chooseDialog.setList(new String[]{"拍照", "从手机相册选择"}, new int[]{getResources().getColor(R.color.color_dialog_title), getResources().getColor(R.color.color_dialog_title)});
        chooseDialog.setCancelTextColor(getResources().getColor(R.color.color_dialog_title));
        chooseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        doPermission(2);
                        chooseDialog.dismiss();
                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 3);
                        chooseDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        chooseDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed();
    }

    /**
     * Pending HttpClientHelper requests are cancelled. The untrimmed title, the cover path (only
     * if a cover was chosen) and coverUrl, even when null, go to the application, and initData
     * reads them back on the next open.
     */
    private void backPressed() {
        overridePendingTransition(0, R.anim.to_from_left);
        HttpClientHelper.cancelAll();
        WeiboLiveApplication.instance.setTitle(titleEt.getText().toString());
        if (hadSelectPic) {
            WeiboLiveApplication.instance.setEditImagePath(editImagePath);
        }
        WeiboLiveApplication.instance.setCoverUrl(coverUrl);
    }

    /**
     * 调用相机拍照
     */
    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // The name comes from AppUtils.formatImageName on the current time; createTempFile
                // adds a unique part before ".jpg" inside AppConstants.dcimDir.
                photoFile = File.createTempFile(AppUtils.formatImageName(System.currentTimeMillis()), ".jpg", new File(AppConstants.dcimDir));
            } catch (IOException e) {
                // Error occurred while creating the File
                e.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Because the camera writes to EXTRA_OUTPUT, the result for request 1 is read from
                // cameraPicUri rather than from the returned intent.
                cameraPicUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPicUri);
                startActivityForResult(takePictureIntent, 1);
            }
        } else {
            AppLog.error(TAG, MediaStore.ACTION_IMAGE_CAPTURE + " is not exist");
        }
    }

    @Override
    public void permissionSuccess() {
        AppLog.debug(TAG, "had get android.permission.CAMERA permission");
        // The camera opens only through this callback; permissionFailue does nothing, so the cover
        // stays as it was.
        takePicture();
    }

    @Override
    public void permissionFailue() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(TAG, "\t onActivityResult:requestCode->"+requestCode+";resultCode->"+resultCode);
        // RESULT_OK handles raw picks: the camera (1) and the album (3) both forward their Uri to
        // ImageProcessingActivity under request code 5, tagged with where it came from.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1: {
                    if (cameraPicUri != null) {
                        Intent intent = new Intent(this, ImageProcessingActivity.class);
                        intent.putExtra("URI", cameraPicUri);
                        intent.putExtra("from", "camera");
                        startActivityForResult(intent, 5);
                    } else {
                        AppLog.error(TAG, "onActivityResult : cameraPicSelectUri is null");
                    }
                    break;
                }
                case 3: {
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        AppLog.debug(TAG, "\t onActivityResult : album path is ->" + selectedImageUri.getPath());
                        Intent intent = new Intent(this, ImageProcessingActivity.class);
                        intent.putExtra("URI", selectedImageUri);
                        intent.putExtra("from", "album");
                        startActivityForResult(intent, 5);
                    } else {
                        AppLog.error(TAG, "data is null");
                    }
                    break;
                }
            }
        }
        // Result code 6 carries the finished picture as a "PIC_SELECT" Uri and is accepted for
        // requests 3 and 5. If the Uri does not resolve to a file, the path is null, updateCover
        // logs and returns, and the upload returns at once.
        if (6 == resultCode) {
            switch (requestCode) {
                case 3:
                case 5:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Uri selectedPicPath = bundle.getParcelable("PIC_SELECT");
                            File selectedPic = BitmapUtils.getFileFromUri(selectedPicPath);
                            editImagePath = selectedPic == null ? null : selectedPic.getPath();
                            AppLog.debug(TAG, "\t onActivityResult : selected pic path is ->"+editImagePath);
                            updateCover(editImagePath);
                            // The upload starts as soon as a cover is chosen, so it has often
                            // finished before confirm is pressed.
                            uploadPicFileRequest(editImagePath);
                        }
                    }
                    break;
            }
        }
        // The control room answering RESULT_INVITE_FAILED shows the invite-failed dialog.
        if (ControlRoomActivity.REQUEST_CODE == requestCode&&ControlRoomActivity.RESULT_INVITE_FAILED == resultCode){
            CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(this);
            builder.setMessage("主播邀请失败");
            builder.setNeutralButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    //上传图片
    private void uploadPicFileRequest(String filePath) {
        if (filePath == null)
            return;
        AppLog.debug(TAG, "start uploadPicFileRequest");
        // Clearing the URL and setting status 0 before the request makes a confirm pressed during
        // the upload wait instead of sending an old URL.
        coverUrl = null; // uploadPicFileRequest一定没有cover url，所以置空
        uploadStatus = 0;
        RequestParams params = new RequestParams();
        try {
            params.put("file", new File(filePath));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // onResult is handled as the failure path, and onStringResult parses the server reply.
        HttpClientHelper.request(this, ApiUrls.defaultBaseUrl + "yidaobo/common_api/upload_file", params, true, false, new HttpClientHelper.StringResultCallback() {

            @Override
            public void onResult(int requestType, int responseCode, String str) {
                AppLog.error(TAG, "\t uploadPicFileRequest onFailed responseCode->"+responseCode +"\t str->\n"+JsonUtils.toPrettyString(str));
                // Example: cover A starts uploading, then cover B is chosen; when A's reply
                // arrives, editImagePath is B, so the reply is ignored and cannot overwrite B's
                // state.
                if (!filePath.equals(editImagePath)) return; // a later cover's upload has taken over
                uploadStatus = 2;
                // Without a pending confirm, only the status changes to 2, so the next confirm
                // press starts a fresh upload.
                if (confirmPending) {
                    confirmTv.setTextColor(Color.parseColor("#f9743a"));
                    confirmTv.setClickable(true);
                    ToastUtils.showToast("上传封面失败");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStringResult(int requestType, int responseCode, String str) {
                AppLog.debug(TAG, "\t uploadPicFileRequest onSuccess responseCode->"+responseCode + "\t str->"+JsonUtils.toPrettyString(str));
                if (!filePath.equals(editImagePath)) return; // a later cover's upload has taken over
                // A 200 reply is read by its "result" field: "1" gives the URL in data.url, "400"
                // means the file was rejected, and anything else, or unparsable JSON, counts as
                // failed.
                if (responseCode == 200) {
                    try {
                        JSONObject object = new JSONObject(str);
                        String result = object.optString("result");
                        if ("1".equals(result)) {
                            uploadStatus = 1;
                            JSONObject data = object.optJSONObject("data");
                            coverUrl = data.optString("url");
                            AppLog.debug(TAG, "uploadPicFileRequest uploadUrl->"+coverUrl);
                            // A confirm that was waiting on this upload continues straight into
                            // group creation.
                            if (confirmPending) {
                                createGroupRequest();
                            }
                        } else if("400".equals(result)) {
                            uploadStatus = 2;
                            AppLog.error(TAG, "上传文件无效");
                            if (confirmPending) {
                                confirmTv.setTextColor(Color.parseColor("#f9743a"));
                                confirmTv.setClickable(true);
                                ToastUtils.showToast("上传文件无效");
                                progressDialog.dismiss();
                            }
                        } else {
                            uploadStatus = 2;
                            AppLog.error(TAG, "上传图片失败");
                            if (confirmPending) {
                                confirmTv.setTextColor(Color.parseColor("#f9743a"));
                                confirmTv.setClickable(true);
                                ToastUtils.showToast("上传封面失败");
                                progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadStatus = 2;
                        if (confirmPending) {
                            confirmTv.setTextColor(Color.parseColor("#f9743a"));
                            confirmTv.setClickable(true);
                            ToastUtils.showToast("上传封面失败");
                            progressDialog.dismiss();
                        }
                    }
                }
            }

        });
    }

    private void createGroupRequest() {
        AppLog.debug(TAG, "start createGroupRequest");
        AppLog.debug(TAG, "createGroupRequest coverUrl->" + coverUrl);
        // The trimmed title is captured as final so the success callback can pass the same name on
        // to the control room.
        final String groupName = titleEt.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("groupname", groupName);
        params.put("cover", coverUrl);
        params.put("memberids", memberIds);

        HttpClientHelper.request(
                this, ApiUrls.defaultBaseUrl + "yidaobo/group_api/create_group",
                params, true, false, new HttpClientHelper.StringResultCallback() {
                    @Override
                    public void onResult(int requestType, int responseCode, String str) {
                        AppLog.error(TAG, "\t createGroupRequest onFailed responseCode->" + responseCode + "\t str->\n" + JsonUtils.toPrettyString(str));
                        // Both callbacks restore the button and dismiss the dialog first, so the
                        // screen is usable again whatever the outcome.
                        confirmTv.setClickable(true);
                        progressDialog.dismiss();
                        confirmTv.setTextColor(Color.parseColor("#f9743a"));
                        ToastUtils.showToast("创建失败！");
                    }

                    @Override
                    public void onStringResult(int requestType, int responseCode, String str) {
                        Log.w(ControlRoomActivity.class.getSimpleName() + TAG, "\t createGroupRequest onSuccess responseCode->" + responseCode + "\t str->" + JsonUtils.toPrettyString(str));
                        confirmTv.setClickable(true);
                        progressDialog.dismiss();
                        confirmTv.setTextColor(Color.parseColor("#f9743a"));
                        if (responseCode == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                String result = jsonObject.optString("result");
                                if ("1".equals(result)) {
                                    jsonObject.optString("msg");
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    AppLog.debug(TAG, "jsonObject1:::::::::::: - >" + jsonObject1);
                                    String groupid = jsonObject1.optString("groupid");
                                    //userlist
                                    String userlist = jsonObject1.optString("list");
                                    Type type = new TypeToken<List<User>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    ArrayList<User> milist = gson.fromJson(userlist, type);
                                    // coverUrl is read when the reply arrives; the URL request
                                    // flow keeps it unchanged until then.
                                    createGroupSuccessToJump(groupid, milist, groupName,
                                            coverUrl);

                                } else {
                                    ToastUtils.showToast("创建失败！");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast("创建失败！");
                            }
                        }
                    }
                });
    }

    /**
     * 拿到群id/成员信息封装进Group类中
     * 跳转到ControlRoomActivity
     */
    private void createGroupSuccessToJump(String groupId, ArrayList<User> inviteMembers, String groupName, String groupImage) {
        AppLog.verbose(TAG, "createGroupSuccessToJump");
        // Each chosen member takes the inviteid of the server entry with the same memberid. For
        // example, chosen ids 12 and 34 matched against a reply holding only 34 update only member
        // 34. The match is a nested scan, so its cost is the product of the two list sizes.
        for (User newUser : chosenMembers) {
            for (User invitedUser : inviteMembers) {
                if (invitedUser.memberid.equals(newUser.memberid)) {
                    newUser.inviteid = invitedUser.inviteid;
                    AppLog.debug(TAG, "createGroupSuccessToJump memberid - >" + newUser.memberid);
                }
            }
        }
        Group group = new Group(groupId, chosenMembers, groupName, groupImage);
        // The local cover path goes along with the group, so the control room can use the file
        // without downloading the URL.
        group.setEditImagePath(editImagePath);
        ControlRoomActivity.jumpToThis(this, group, shareToWeibo);
        overridePendingTransition(R.anim.in_from_right, 0);
        // The upload state resets once the control room has been launched; coverUrl and the
        // members are left as they are.
        uploadStatus = -1;
    }

}
