/*
 * Screen for creating or editing an ad: the user picks one image, an area, a title, a per-packet
 * amount and a packet count, and the screen checks them into an AdModel before handing it to
 * AdPreviewActivity. An incoming "adModel" extra that carries an id means editing. In that case
 * setData fills the fields, loads the first stored image through Glide and resolves the area from
 * the bundled areaList.json. Image picking first asks for runtime camera and storage permission,
 * then opens a photo picker whose result is read from the static ImageUtil.tempSelectBitmap list,
 * which onDestroy empties. The area's type sets the minimum packet count, and the total is amount
 * times count.
 */
package com.almelix.gkp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.logic.NotifyMgr;
import com.almelix.gkp.model.AdAreaModel;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.model.Photo;
import com.almelix.gkp.utils.FileUtils;
import com.almelix.gkp.utils.ImageUtil;
import com.almelix.gkp.utils.IntentUtils;
import com.almelix.gkp.views.AreaPopwindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑广告
 */

public class AdReleaseActivity extends BaseActivity {

    /**
     * Request code for the photo picker; onActivityResult matches on it.
     */
    private final static int START_IMG_REQUESTCODE = 100;
    /**
     * Passed to the photo picker as the selection size, so one image is picked.
     */
    private final static int START_IMG_SIZE = 1;
    /**
     * Request code for the preview screen; an OK result from it also closes this screen.
     */
    private final static int START_SEE_REQUESTCODE = 102;

    private ImageView img_add;
    private TextView txv_area;
    private EditText edt_money;
    private EditText edt_tittle;
    private EditText edt_number;

    private AreaPopwindow areaPopwindow;
    private AdModel adModel;
    /**
     * Minimum packet count for the chosen area type: 6000, 3000 or 500 for types "1", "2" and "3",
     * and 100 otherwise. It is recomputed in both getAreaByCode and checkAdInfo.
     */
    private int minNum;
    /**
     * Area being used; checkAdInfo reads it back from txv_area's tag, and getAreaByCode looks it
     * up by id.
     */
    private AdAreaModel adAreaModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setData runs last because it fills the views created in initView from the model loaded
        // in initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_release);
        initData();
        initView();
        initToolbar();
        setData();
    }

    @Override
    public int getActivityMenuRes() {
        return R.menu.ad_se;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return R.mipmap.back;
    }

    @Override
    public int getActivityTitleContent() {
        return R.string.ad_release_tittle;
    }

    private void initData() {
        // A missing extra gives an empty model, which setData treats as a new ad because it has no
        // id.
        adModel = (AdModel) getIntent().getSerializableExtra("adModel");
        if (adModel == null) {
            adModel = new AdModel();
        }
    }

    private void initView() {
        img_add = (ImageView) findViewById(R.id.img_add);
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseImage();
            }
        });
        findViewById(R.id.rl_location).setOnClickListener(this);
        txv_area = (TextView) findViewById(R.id.txv_area);
        edt_tittle = (EditText) findViewById(R.id.edt_tittle);
        edt_number = (EditText) findViewById(R.id.edt_number);
        edt_money = (EditText) findViewById(R.id.edt_money);

        // The popup receives the area label and the count field so that it can write to them.
        areaPopwindow = new AreaPopwindow(this);
        areaPopwindow.setTextView(txv_area);
        areaPopwindow.setNumTextView(edt_number);

        edt_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 金额最多保留两位小数
                String temp = s.toString();
                // Example: "1.234" has its dot at index 1 and three digits after it (5 - 1 - 1 = 3
                // > 2), so delete(4, 5) removes the last digit and leaves "1.23".
                int posDot = temp.indexOf(".");
                // An index of -1 means there is no dot, and 0 means the dot is first; both skip
                // the trim.
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    // Only one character is removed per change, which is enough because each
                    // keystroke triggers this callback again.
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    private void setData() {
        // Only an existing ad (one with an id) fills the form; a new ad keeps the fields empty.
        if (!TextUtils.isEmpty(adModel.getId())) {
            edt_tittle.setText(adModel.getTitle());
            edt_number.setText(adModel.getFenshu());
            edt_money.setText(adModel.getDanjia());
            // Images are stored as one "|"-separated string, and only the first entry is shown.
            final String[] imageUrlArr = adModel.getImages().split("\\|");
            if (imageUrlArr != null && imageUrlArr != null) {
                Glide.with(this)
                        .load(imageUrlArr[0])
                        .asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The loaded image is wrapped as a Photo and added to the shared static
                        // list, so onDestroy releases it like a picked image.
                        Photo photo = new Photo();
                        photo.setBitmap(resource);
                        photo.setPath(imageUrlArr[0]);
                        ImageUtil.tempSelectBitmap.add(photo);
                        img_add.setImageBitmap(resource);
                    }
                });
            }
            // Fills the area label, its tag and the count hint from the saved area id.
            getAreaByCode();
        }
    }

    /**
     * @return boolean
     * 验证信息
     */
    private boolean checkAdInfo() {
        // Checks run in screen order and stop at the first problem with a toast, copying each
        // valid value into adModel as they go. Values written before a failure stay in the model.
        if (TextUtils.isEmpty(edt_tittle.getText())) {
            Toast.makeText(this, "请填写广告标题", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            adModel.setTitle(edt_tittle.getText().toString());
        }
        if (TextUtils.isEmpty(txv_area.getText())) {
            Toast.makeText(this, "请选择广告区域", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // The area model is taken from the label's tag, not from its text; getAreaByCode sets
            // this tag when editing.
            adAreaModel = (AdAreaModel) txv_area.getTag();
            adModel.setAreaId(adAreaModel.getId());
            adModel.setLat(adAreaModel.getLat());
            adModel.setLng(adAreaModel.getLng());
        }
        // An image name exists only after a pick (onActivityResult) or when editing an ad that
        // already had images.
        if (TextUtils.isEmpty(adModel.getImages())) {
            Toast.makeText(this, "请选择广告图片", Toast.LENGTH_SHORT).show();
            return false;
        }
        Double adRed = 0.0;
        // 只输入了小数点也算未填写金额
        if (TextUtils.isEmpty(edt_money.getText()) || ".".equals(edt_money.getText().toString())) {
            Toast.makeText(this, "请填写红包金额", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Example: "0.15" passes the empty and lone-dot checks but fails the 0.2 minimum here.
            adRed = Double.valueOf(edt_money.getText().toString());
            if (adRed < 0.2) {
                Toast.makeText(this, "红包金额最低为0.2元", Toast.LENGTH_SHORT).show();
                return false;
            }
            adModel.setDanjia(edt_money.getText().toString());
        }
        if (TextUtils.isEmpty(edt_number.getText())) {
            Toast.makeText(this, "请填写红包个数", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Same type-to-minimum mapping as in getAreaByCode, applied to the area chosen at
            // check time.
            minNum = 100;
            if ("1".equals(adAreaModel.getType())) {
                minNum = 6000;
            } else if ("2".equals(adAreaModel.getType())) {
                minNum = 3000;
            } else if ("3".equals(adAreaModel.getType())) {
                minNum = 500;
            }
            int adNum = Integer.parseInt(edt_number.getText().toString());
            if (adNum < minNum) {
                Toast.makeText(this, "红包个数最低为" + minNum + "个", Toast.LENGTH_SHORT).show();
                return false;
            }
            adModel.setFenshu(edt_number.getText().toString());
            // Example: 0.5 per packet times 6000 packets gives 3000.0, which formats as "3000.00".
            // The pattern always keeps two decimals.
            double tatol = adRed * adNum;
            DecimalFormat decimalFormat = new DecimalFormat("##.00");
            String zongjia = decimalFormat.format(tatol);
            adModel.setZongjia(zongjia);
            return true;
        }

    }

    private void getAreaByCode() {
        // The whole area list is parsed from the local JSON each time, then searched for the ad's
        // area id.
        String jsonString = FileUtils.readLocalJson(this,"areaList.json");
        Type type = new TypeToken<ArrayList<AdAreaModel>>() {
        }.getType();
        List<AdAreaModel> areaModelList = new Gson().fromJson(jsonString, type);
        // The first area whose id matches wins; adAreaModel keeps its previous value if none
        // matches.
        for (AdAreaModel tempModel : areaModelList) {
            if (tempModel.getId().equals(adModel.getAreaId())) {
                adAreaModel = tempModel;
                break;
            }
        }
        String areaName = "";
        // Type "4" areas show their stored full name. Other types build the label by joining the
        // names of their parents and then the area's own name.
        if ("4".equals(adAreaModel.getType())) {
            txv_area.setText(adAreaModel.getFullName());
        } else {
            // Example: parentId "0,11,1101" skips "0" and prepends the names of areas 11 and 1101,
            // in that order, before this area's name.
            String[] parentIdArr = adAreaModel.getParentId().split(",");
            for (String id : parentIdArr) {
                for (AdAreaModel tempModel : areaModelList) {
                    if (!"0".equals(id) && tempModel.getId().equals(id)) {
                        areaName += tempModel.getName();
                    }
                }
            }
            txv_area.setText(areaName + adAreaModel.getName());
        }
        // The tag carries the area model to checkAdInfo, which reads its id, coordinates and type.
        txv_area.setTag(adAreaModel);
        minNum = 100;
        if ("1".equals(adAreaModel.getType())) {
            minNum = 6000;
        } else if ("2".equals(adAreaModel.getType())) {
            minNum = 3000;
        } else if ("3".equals(adAreaModel.getType())) {
            minNum = 500;
        }
        // The hint shows the minimum that checkAdInfo will enforce for this area type.
        edt_number.setHint("最低" + minNum + "份");
    }

    /**
     * Created while the activity is being built, so the handler runs on the main thread, where the
     * ImageView may be updated.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // what 0 carries a decoded Bitmap from getNetPicture's worker thread.
            if (msg.what == 0) {
                img_add.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    /**
     * @param imageUrl
     * 通过url拉取图片
     */
    private void getNetPicture(final String imageUrl) {
        // The network read runs off the main thread; the result returns through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    //创建URL对象,传入资源位置URL
                    String[] imageUrlArr = imageUrl.split("\\|");
                    // As in setData, only the first "|"-separated URL is fetched.
                    URL url = new URL(imageUrlArr[0]);
                    //获取HttpURLConnection连接对象  url.openConnection()打开连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //连接服务器
                    conn.connect();
                    //获取输入流
                    is = conn.getInputStream();
                    //生成Bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = bitmap;
                    // The bitmap goes to the main thread instead of being set here, because views
                    // may only be touched from the thread that created them.
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    //关闭输入流
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void choseImage() {
        // Before Android M, permissions are granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When both rationale flags are true, the code falls through to the direct request
                // below. In every other case it shows an explanation dialog and requests only if
                // the user agrees.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                        && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                } else {
                    // Request code 0 ties this dialog's request to the branch in
                    // onRequestPermissionsResult.
                    AlertDialog alertDialog = new AlertDialog.Builder(AdReleaseActivity.this).setMessage("您需要同意应用获相机和文件读写的权限，才能启用相机")
                            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AdReleaseActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            0);

                                }
                            }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    NotifyMgr.showShortToast("用户已拒绝");
                                }
                            }).create();
                    alertDialog.show();
                    return;

                }
                // Returning here keeps the picker closed until the permission result arrives.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
                // 授权后由 onRequestPermissionsResult 打开图片选择器
                return;
            }
        }
        // Reached when permissions are already granted or the device is below Android M.
        IntentUtils.startPhotoPickerActivity(this, START_IMG_REQUESTCODE, START_IMG_SIZE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0, from choseImage, is handled; results for other codes are ignored.
        if (requestCode == 0) {
            // 如果请求被取消，则结果数组为空
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Both results must be granted, in the order requested: camera first, then
                // storage.
                IntentUtils.startPhotoPickerActivity(this, START_IMG_REQUESTCODE, START_IMG_SIZE);
            } else {
                NotifyMgr.showShortToast("用户取消授权，无法启用扫码功能。\n部分手机需要用户在\"手机设置\">\"应用管理\"手动授权");
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case START_IMG_REQUESTCODE:
                    if (data != null) {
                        ArrayList<String> selected_photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        if (ImageUtil.tempSelectBitmap != null) {
                            // The preview comes from the shared static list, while the stored
                            // image name comes from the returned path list.
                            img_add.setImageBitmap(ImageUtil.tempSelectBitmap.get(0).getBitmap());
                            // Only the file name is kept. Example: "/sdcard/DCIM/a.jpg" is cut
                            // after its last "/" and gives "a.jpg".
                            adModel.setImages(selected_photos.get(0).substring(selected_photos.get(0).lastIndexOf("/") + 1, selected_photos.get(0).length()));
                        }
                    }
                    break;
                case START_SEE_REQUESTCODE:
                    // An OK result from the preview screen closes this editor as well.
                    finish();
                    break;
            }
        }
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        // Click handling keyed by view or menu id. rl_location's listener was registered as this
        // activity in initView.
        switch (what) {
            case R.id.navigationBack:
                finish();
                break;
            case R.id.rl_location:
                // The area popup opens at the bottom of the window; the anchor view is only used
                // to reach the window.
                areaPopwindow.showAtLocation(txv_area, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_ad_se:
                // The preview opens only after every check passes. It receives the filled model
                // and uses request code 102 so that its OK result ends this screen.
                if (checkAdInfo()) {
                    Intent intent = new Intent(AdReleaseActivity.this, AdPreviewActivity.class);
                    intent.putExtra("adModel", adModel);
                    startActivityForResult(intent, START_SEE_REQUESTCODE);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static and shared, so bitmaps and paths are released here to keep them from
        // carrying over into the next screen that uses it.
        for (Photo photo : ImageUtil.tempSelectBitmap) {
            ImageUtil.clearBitmap(photo);
            photo.url = null;
            photo.setPath(null);
        }
        // Emptied after the release loop, so the next picker or edit starts with no entries.
        ImageUtil.tempSelectBitmap.clear();
    }

}
