/*
 * Shows a preview of a new ad, using the AdModel passed as "adModel" and the first bitmap in the
 * static ImageUtil.tempSelectBitmap, along with its getZongjia total. Confirming writes the
 * selected images that have paths to local files and uploads the first one. On success it stores
 * the returned basePath as the ad's images and saves the ad. When the save returns code "100", it
 * opens UserRechargeActivity with the saved ad and finishes with RESULT_OK. The files array is
 * shared by collectImageFiles, uploadImage and deleteTempFile, and it is filled before each
 * upload.
 */
package com.almelix.gkp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.gkp.AppConfig;
import com.almelix.gkp.AppContants;
import com.almelix.gkp.ApplicationConfig;
import com.almelix.gkp.R;
import com.almelix.gkp.activity.base.BaseActivity;
import com.almelix.gkp.model.AdModel;
import com.almelix.gkp.model.ImageModel;
import com.almelix.gkp.model.MsgModel;
import com.almelix.gkp.model.ResponseModel;
import com.almelix.gkp.utils.ImageUtil;
import com.almelix.gkp.views.CustomLoadingDialog;
import com.google.gson.reflect.TypeToken;
import com.valnovan.library.utils.okhttp.callback.ResultCallback;
import com.valnovan.library.utils.okhttp.request.OkHttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

/**
 * 广告预览界面
 */
public class AdPreviewActivity extends BaseActivity {

    /**
     * Codes the upload callbacks post under, and the save request's code. handleMessage switches
     * on all three.
     */
    private static final int UPLOAD_IMG_SUCCESS = 120;  //图片上传成功
    private static final int UPLOAD_IMG_ERROR = 110;    //图片上传失败
    private static final int SAVE_AD = 10001;           //广告保存

    private ImageView imgv_back;                    //返回键
    private TextView txt_title;                     //标题
    private AdModel adModel;
    private ImageView imgv_ad;
    private TextView txv_total;
    private CustomLoadingDialog loadingDialog;
    /**
     * Files written by collectImageFiles. Only files[0] is uploaded, and every entry is deleted
     * after the upload finishes either way.
     */
    private File[] files;
    private RelativeLayout rl_tittle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_preview);
        initData();
        initView();
    }

    private void initData() {
        // initView dereferences adModel straight away, so the "adModel" extra must be present.
        adModel = (AdModel) getIntent().getSerializableExtra("adModel");
        loadingDialog = CustomLoadingDialog.createLoadingDialog(this, R.string.save_info);

    }

    private void initView() {

        rl_tittle = (RelativeLayout) findViewById(R.id.rl_tittle);
        rl_tittle.setBackgroundResource(R.color.translucent);
        imgv_back = (ImageView) findViewById(R.id.back);
        imgv_back.setImageResource(R.mipmap.back_white);//设置返回键图片
        imgv_back.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.tittle);
        txt_title.setText(adModel.getTitle());
        txt_title.setTextColor(Color.rgb(255, 255, 255));
        imgv_ad = (ImageView) findViewById(R.id.imgv_ad);
        // Only the first selected bitmap is previewed. An empty selection leaves the image view
        // unchanged.
        if (!ImageUtil.tempSelectBitmap.isEmpty()) {
            imgv_ad.setImageBitmap(ImageUtil.tempSelectBitmap.get(0).getBitmap());
        }
        txv_total = (TextView) findViewById(R.id.txv_total);
        txv_total.setText("广告费共" + adModel.getZongjia() + "元");
        findViewById(R.id.txv_sure).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txv_sure:
                // Rebuilds files on every confirm, so an entry with a null path is skipped and an
                // empty result shows the "choose an image" toast.
                collectImageFiles();
                if (files != null && files.length > 0) {
                    uploadImage(UPLOAD_IMG_SUCCESS, UPLOAD_IMG_ERROR);
                } else {
                    Toast.makeText(AdPreviewActivity.this, "请选择广告图片", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * 将有路径的已选图片保存到本地，并收集为待上传文件
     */
    private void collectImageFiles() {
        ArrayList<File> array = new ArrayList<>();
        for (int i = 0; i < ImageUtil.tempSelectBitmap.size(); i++) {
            if (ImageUtil.tempSelectBitmap.get(i).getPath() != null) {
                String path = ImageUtil.tempSelectBitmap.get(i).getPath();
                Bitmap bitmap = ImageUtil.tempSelectBitmap.get(i).getBitmap();
                // The name keeps its leading slash, e.g. "/a/b.jpg" gives "/b.jpg", so appending
                // it to SDCARD_IMG_ROOT forms the path. A path with no "/" makes lastIndexOf
                // return -1, and substring throws.
                String fileName = path.substring(path.lastIndexOf("/"), path.length());
                ImageUtil.saveBitmapFile(bitmap, fileName);
                array.add(new File(AppConfig.SDCARD_IMG_ROOT + fileName));
            }
        }
        // Converting to an array fixes the set of files that the upload and the deletion both
        // iterate.
        files = array.toArray(new File[array.size()]);
    }

    /**
     * 上传文件操作
     *
     * @param success 成功标示
     * @param error   失败标示
     */
    private void uploadImage(final int success, final int error) {
        // The dialog shown here is cancelled in handleMessage, in either the save branch or the
        // upload-failure branch.
        try {
            loadingDialog.show();
            OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url("http://api.service.example/GkpService/server/common/util/upload").params(null);
            HashMap<String, String> names = new HashMap<>();
            names.put("type", "ad");
            // Only the first collected file is sent, under the form field "fileImg".
            names.put("fileName", files[0].getPath());
            builder.params(names);
            builder.files(new Pair<>("fileImg", files[0]));
            builder.upload(new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // The temporary files are deleted before the error is posted, so a retry
                    // writes them again through collectImageFiles.
                    deleteTempFile();
                    aidsendMessage(error, e.getMessage());

                }

                @Override
                public void onResponse(String response) {
                    // The raw response is parsed with the shared Gson before the temp files are
                    // deleted and the result is posted under the success code.
                    ResponseModel<ImageModel> responseModel = AppContants.mGson.fromJson(response, new TypeToken<ResponseModel<ImageModel>>() {
                    }.getType());
                    deleteTempFile();
                    aidsendMessage(success, responseModel);
                }

                @Override
                public void inProgress(float progress) {
                    super.inProgress(progress);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除临时文件
     */
    private void deleteTempFile() {
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * 保存广告信息
     */
    private void saveAdInfo() {
        // The images field now holds the basePath set from the upload reply, so this call must run
        // only after a successful upload.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", ApplicationConfig.getOtherAccountModel().getuNumber());
        map.put("title", adModel.getTitle());
        map.put("images", adModel.getImages());
        map.put("areaId", adModel.getAreaId());
        map.put("danjia", adModel.getDanjia());
        map.put("fenshu", adModel.getFenshu());
        map.put("lat", adModel.getLat());
        map.put("lng", adModel.getLng());
        sendHttpGet("http://api.service.example/GkpService/server/user/pointAd/save", map, new TypeToken<ResponseModel<AdModel>>() {
        }.getType(), SAVE_AD);
    }

    @Override
    public void handleMessage(int what, Object obj) {
        super.handleMessage(what, obj);
        switch (what) {
            case SAVE_AD:
                // The save reply ends the loading dialog shown before the upload.
                loadingDialog.cancel();
                if (obj != null && obj instanceof MsgModel) {
                    Toast.makeText(AdPreviewActivity.this, "广告生成失败！请重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                ResponseModel<AdModel> responseModel = (ResponseModel<AdModel>) obj;
                // A reply with any code other than "100" only closes the dialog and leaves the
                // user on this screen.
                if (responseModel != null && "100".equals(responseModel.getCode())) {
                    AdModel savedAdModel = responseModel.getData();
                    Intent intent = new Intent(this, UserRechargeActivity.class);
                    intent.putExtra("mPayType", 5);
                    intent.putExtra("mPayAmt", savedAdModel);
                    startActivity(intent);
                    // Setting RESULT_OK before finishing lets the calling activity receive the
                    // result.
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case UPLOAD_IMG_SUCCESS:
                ResponseModel<ImageModel> imageModelResponseMode = (ResponseModel<ImageModel>) obj;
                // The upload counts as successful only with code "100" and non-null data.
                // Otherwise control falls through to the failure branch.
                if (imageModelResponseMode != null && "100".equals(imageModelResponseMode.getCode()) && imageModelResponseMode.getData() != null) {
                    adModel.setImages(imageModelResponseMode.getData().basePath);
                    saveAdInfo();
                    break;
                }
                // 服务器拒绝上传时落到下面，按上传失败处理
            case UPLOAD_IMG_ERROR:
                loadingDialog.cancel();
                Toast.makeText(AdPreviewActivity.this, "图片上传失败！请重试！", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    @Override
    public int getActivityMenuRes() {
        return 0;
    }

    @Override
    public int gethomeAsUpIndicatorIcon() {
        return 0;
    }

    @Override
    public int getActivityTitleContent() {
        return 0;
    }
}
