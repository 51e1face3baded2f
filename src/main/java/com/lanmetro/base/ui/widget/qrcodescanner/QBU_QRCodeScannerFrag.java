/*
 * Scans QR codes for a login flow hosted by QBU_QRCodeActivity, using one of two camera pipelines.
 * When Google Play services is available, a Mobile Vision CameraSource feeds a BarcodeDetector
 * whose results arrive in receiveDetections; otherwise a ZXingScannerView delivers results to
 * handleResult. onResume rebuilds the detector and camera source on a background thread and then
 * asks for camera permission; once granted, the camera starts and revisionCamera re-picks a
 * preview size that fits the screen's aspect ratio. Both paths decrypt the scanned text with
 * QCL_AesEncryptionDecryption and pass it to the activity's callback. The camera is stopped when
 * the surface goes away or the fragment pauses, and it is released on destroy.
 */
package com.lanmetro.base.ui.widget.qrcodescanner;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.Result;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.util.QCL_AesEncryptionDecryption;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements three listener interfaces itself, so the same instance is registered as the surface
 * callback, the detector processor and the ZXing result handler.
 */
public class QBU_QRCodeScannerFrag extends QBU_BaseFragment implements SurfaceHolder.Callback, Detector.Processor<Barcode>, ZXingScannerView.ResultHandler
{
    /**
     * Static, so it is shared by every instance; both scan paths overwrite it with the raw text of
     * the latest scan, before decryption.
     */
    public static String scannedInfo = "";

    public static int REQUEST_CODE_QR_CODE = 201;
    /**
     * Must be set through setFragCallBack before any scan is delivered, because receiveDetections
     * and handleResult call it without a null check.
     */
    private QBU_QRCodeActivity.QBU_QRCodeScannerFragCallBack mCallBack;

    private SurfaceView surfaceCameraView;
    private ImageView ivCameraFocusFrame;
    private TextView tvQRCodeResult;
    private SwitchCompat scFlash;
    /**
     * Assigned in init only when Play services is unavailable and null otherwise, which is why
     * startScannerView and stopScannerView return early on null.
     */
    public ZXingScannerView scannerView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private Button bVerificationTest;
    /**
     * Private and never assigned in this class, so setupUI always hides the result text, the flash
     * switch and the verification button.
     */
    private static boolean isDebugMode = false;

    public void setFragCallBack(QBU_QRCodeActivity.QBU_QRCodeScannerFragCallBack callBack)
    {
        mCallBack = callBack;
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.qbu_layout_qrcode_scanner;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected boolean init(ViewGroup fragmentRootView)
    {
        surfaceCameraView = fragmentRootView.findViewById(R.id.sv_camera_view);
        ivCameraFocusFrame = fragmentRootView.findViewById(R.id.iv_camera_focus_frame);
        tvQRCodeResult = fragmentRootView.findViewById(R.id.tv_qrcode_scanner);
        scFlash = fragmentRootView.findViewById(R.id.sc_flash_light);
        // Toggling the switch goes through setFlash, which restarts the camera source before
        // changing the flash mode.
        scFlash.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setFlash(isChecked);
        });

        bVerificationTest= fragmentRootView.findViewById(R.id.b_verification_code);
        // A detached fragment or a host that is not a QBU_QRCodeActivity throws here; the
        // exception is logged instead of crashing the click.
        bVerificationTest.setOnClickListener(view -> {
            try {
                ((QBU_QRCodeActivity) Objects.requireNonNull(getActivity())).replaceVerificationFrag();
            }catch (Exception e){
                DebugLog.log(e);
            }
        });

        // The check made here must agree with the one in setupUI, since the focus frame belongs to
        // the Mobile Vision path and scannerView is only bound for the ZXing path.
        if(QCL_AndroidDevice.isGooglePlayServicesAvailable(getActivity()))
        {
            ivCameraFocusFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            ivCameraFocusFrame.setVisibility(View.INVISIBLE);
            scannerView = fragmentRootView.findViewById(R.id.sv_camera_view_support_no_gms);
        }
        return true;
    }

    @Override
    protected void deinit()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the camera source is rebuilt after each pause.
        setupUI();
    }

    public void setupUI()
    {
        // Each call starts a new thread to build the detector and camera source; view changes are
        // posted back with runOnUiThread because they must run on the UI thread.
        Thread thread = new Thread(() -> {
            try
            {
                if(getActivity() != null && getActivity() instanceof QBU_QRCodeActivity)
                {
                    if(QCL_AndroidDevice.isGooglePlayServicesAvailable(getActivity()))
                    {
                        QBU_QRCodeActivity activity = (QBU_QRCodeActivity) getActivity();

                        // The previous source is released before it is replaced, so repeated
                        // resumes do not keep an old camera open.
                        if (cameraSource != null)
                        {
                            cameraSource.release();
                        }
                        // The detector is limited to the QR_CODE format, so other barcode types
                        // never reach receiveDetections.
                        barcodeDetector = new BarcodeDetector.Builder(getActivity()).setBarcodeFormats(Barcode.QR_CODE).build();
                        cameraSource = new CameraSource.Builder(Objects.requireNonNull(getContext()), barcodeDetector).setAutoFocusEnabled(true).build();

                        // Registering this fragment lets surfaceCreated start the new source once
                        // the surface exists.
                        surfaceCameraView.getHolder().addCallback(QBU_QRCodeScannerFrag.this);
                        barcodeDetector.setProcessor(QBU_QRCodeScannerFrag.this);

                        activity.runOnUiThread(() -> {
                            tvQRCodeResult.setVisibility(isDebugMode ? View.VISIBLE : View.GONE);
                            scFlash.setVisibility(isDebugMode ? View.VISIBLE : View.GONE);
                            bVerificationTest.setVisibility(isDebugMode ? View.VISIBLE : View.GONE);
                        });
                    }

                    // Runs for both pipelines, because the permission-granted callback is what
                    // starts whichever camera applies.
                    checkCameraPermission();
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
        });
        thread.start();
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return false;
    }

    @Override
    public String getActionBarTitleString()
    {
        return getResources().getString(R.string.qbu_qr_code_login);
    }

    @Override
    public String getActionBarSubtitleString()
    {
        return null;
    }

    @Override
    public boolean processBackPressed()
    {
        // Finishing the host and returning true consumes the back press, so there is no fragment
        // back stack to pop here.
        if(getActivity() != null)
        {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void release()
    {

    }

    /**
     * Only acts when the host is a QBU_Toolbar. It installs a fresh QBU_DynamicPermission whose
     * granted callback starts the camera pipeline and whose denied callback shows a toast and
     * closes the activity.
     */
    public void checkCameraPermission()
    {
        if (getActivity() != null &&  getActivity() instanceof QBU_Toolbar)
        {
            try
            {
                QBU_Toolbar activity = (QBU_Toolbar) getActivity();
                activity.setQbuDynamicPermission(new QBU_DynamicPermission(getActivity(), new QBU_DynamicPermissionCallback()
                {
                    @Override
                    public void onPermissionsGranted()
                    {
                        try
                        {
                            if(QCL_AndroidDevice.isGooglePlayServicesAvailable(getActivity()))
                            {
                                DebugLog.log("isGooglePlayServicesAvailable support true");
                                // The source starts first; revisionCamera then stops it and
                                // replaces it with one that has a better preview size.
                                cameraSource.start(surfaceCameraView.getHolder());

                                int screenWidth = QCL_ScreenUtil.getScreenWidth(activity);
                                int screenHeight = QCL_ScreenUtil.getScreenHeight(activity);
                                int actionBarHeight = QCL_ScreenUtil.getActionBarHeight(activity);
                                int statusBarHeight = QCL_ScreenUtil.getStatusBarHeight(activity);
                                // The preview area is the screen minus the action bar and status
                                // bar. Example: a 1080x2340 screen with a 168 px action bar and a
                                // 72 px status bar gives previewHeight 2100, which is passed with
                                // width 1080.
                                int previewHeight = screenHeight - actionBarHeight - statusBarHeight;

                                revisionCamera(cameraSource, surfaceCameraView, screenWidth, previewHeight);
                            }
                            else
                            {
                                DebugLog.log("isGooglePlayServicesAvailable support false");
                                startScannerView();
                            }
                        }
                        catch (Exception e)
                        {
                            DebugLog.log(e);
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList)
                    {
                        // The toast and finish are posted to the UI thread, which both of them
                        // require.
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        });
                    }
                }));

                activity.getQbuDynamicPermission().checkPermission(131, "", null, null);
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // The surface can appear before the background thread in setupUI has built a source,
            // so the null case simply waits for that thread.
            if (cameraSource != null)
            {
                cameraSource.start(holder);
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        DebugLog.log("surfaceChanged holder = " + holder);
        DebugLog.log("surfaceChanged format = " + format);
        DebugLog.log("surfaceChanged width = " + width);
        DebugLog.log("surfaceChanged height = " + height);

        // Re-fits the preview size to the surface's real dimensions; this also rebuilds and
        // restarts the source.
        revisionCamera(cameraSource, surfaceCameraView, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        DebugLog.log("holder = " + holder);
        // Only stops the camera; release happens in onDestroy or on the next setupUI.
        if (cameraSource != null)
        {
            cameraSource.stop();
        }
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections)
    {
        if (!mCallBack.isSuspendScanner()) // ignore detections while the scanner is suspended
        {
            // The detector calls this for every processed frame, so while a code stays in view,
            // decode keeps firing until the callback reports the scanner as suspended.
            final SparseArray<Barcode> barcodeSparseArray = detections.getDetectedItems();

            if(barcodeSparseArray.size() != 0)
            {
                // Posting to the text view moves the update and the callback onto the UI thread;
                // only the first detected barcode is used.
                tvQRCodeResult.post(() -> {
                    scannedInfo = barcodeSparseArray.valueAt(0).displayValue;
                    tvQRCodeResult.setText(scannedInfo);
                    DebugLog.log("scannedInfo = " + scannedInfo);
                    // Unlike handleResult, the decrypted text is passed on without any check for
                    // emptiness or content.
                    String decodedInfo = QCL_AesEncryptionDecryption.selfDecode("<AES_KEY>", "0000000000000000", scannedInfo);
                    mCallBack.decode(decodedInfo);
                });
            }
        }
    }

    /**
     * Reads CameraSource's private Camera by reflection, using the first declared field of type
     * Camera. It returns null when the camera has not been opened yet, when no such field exists,
     * or when access fails.
     */
    public static Camera getCamera(CameraSource cameraSource) {
        Field[] declaredFields = CameraSource.class.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        return camera;
                    }
                    return null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }

    /**
     * Restarts the source on the current holder, then switches between torch and auto flash on the
     * underlying Camera. Only IOException is caught; any other exception propagates to the switch
     * listener.
     */
    public void setFlash(boolean flashState)
    {
        try
        {
            getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            checkCameraPermission();
            cameraSource.start(surfaceCameraView.getHolder());
            Camera camera = getCamera(cameraSource);

            if (camera != null)
            {
                Camera.Parameters parameters = camera.getParameters();

                if(flashState)
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                else
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                camera.setParameters(parameters);
                camera.startPreview();
            }
        }
        catch (IOException e)
        {
            DebugLog.log(e);
        }
    }

    /**
     * Picks the supported preview size closest to the given dimensions, then stops the source and
     * builds a new one requesting that size. The parameter shadows the field, which is why the
     * field is assigned explicitly.
     */
    public void revisionCamera(CameraSource cameraSource, SurfaceView surfaceCameraView, int width, int height)
    {
        DebugLog.log("revisionCamera called, width = " + width + "height = " + height);
        if (cameraSource != null && surfaceCameraView != null)
        {
            try
            {
                Camera camera = getCamera(cameraSource);

                if(camera != null)
                {
                    Camera.Parameters parameters = camera.getParameters();
                    List<Camera.Size> preSizeList = parameters.getSupportedPreviewSizes();
                    Camera.Size closelyPreSize = getCloselyPreSize(true, width, height, preSizeList);

                    if(closelyPreSize != null)
                    {
                        DebugLog.log("revisionCamera closelyPreSize.width " + closelyPreSize.width + "closelyPreSize.height " + closelyPreSize.height);

                        try
                        {
                            cameraSource.stop();
                            // Reuses barcodeDetector, so detections keep reaching this fragment
                            // through the same processor.
                            cameraSource = new CameraSource.Builder(Objects.requireNonNull(getContext()), barcodeDetector)
                                    .setRequestedPreviewSize(closelyPreSize.width,closelyPreSize.height)
                                    .setAutoFocusEnabled(true)
                                    .build();
                            // Without this assignment the field would still point to the stopped
                            // source, and surface callbacks and onDestroy would act on the wrong
                            // object.
                            this.cameraSource = cameraSource;
                            cameraSource.start(surfaceCameraView.getHolder());
                        }
                        catch (Exception e)
                        {
                            DebugLog.log("CameraSource error : " + e);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log("Camera error : " + e);
            }
        }
    }

    public static Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight, List<Camera.Size> preSizeList)
    {
        // 使用指定的 surfaceWidth/surfaceHeight 为camera设置宽高时如果两者比例不同而会被拉伸，
        // 所以这里校正surfaceWidth/surfaceHeight,其值是依据camera支持的size而定的；
        // 校正值时还按照 surfaceWidth/surfaceHeight 的比例，以尽可能不改变用户指定的viewfinder的尺寸

        int reqTmpWidth;
        int reqTmpHeight;
        // 当屏幕为垂直的时候需要把宽高值进行调换，保证宽大于高
        if(isPortrait)
        {
            // Example: a portrait surface of 1080x2100 becomes a requested size of 2100x1080.
            reqTmpWidth = surfaceHeight;
            reqTmpHeight = surfaceWidth;
        }
        else
        {
            reqTmpWidth = surfaceWidth;
            reqTmpHeight = surfaceHeight;
        }
        //先查找preview中是否存在与surfaceview相同宽高的尺寸
        for(Camera.Size size : preSizeList)
        {
            if((size.width == reqTmpWidth) && (size.height == reqTmpHeight))
            {
                return size;
            }
        }

        // 得到与传入的宽高比最接近的size
        float reqRatio = ((float) reqTmpWidth) / reqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize = null;
        // Because the comparison is strict, the first size wins on a tie. An empty list returns
        // null. A requested height of zero makes the ratio infinite, every delta becomes infinite,
        // and the method also returns null.
        for (Camera.Size size : preSizeList)
        {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if(deltaRatio < deltaRatioMin)
            {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }

        return retSize;
    }

    private void startScannerView()
    {
        if(scannerView == null)
        {
            return;
        }
        // Stopping first keeps a repeated call from starting the camera twice.
        stopScannerView();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    private void stopScannerView()
    {
        if(scannerView == null)
        {
            return;
        }
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult)
    {
        // ZXingScannerView pauses its preview after delivering a result. Only decrypted text that
        // contains "MAC" is accepted; anything else resumes scanning. After an accepted result,
        // the preview stays paused.
        scannedInfo = rawResult.getText();
        DebugLog.log("scannedInfo = " + scannedInfo);
        String decodedInfo = QCL_AesEncryptionDecryption.selfDecode("<AES_KEY>", "0000000000000000", scannedInfo);
        if(!TextUtils.isEmpty(decodedInfo) && decodedInfo.contains("MAC"))
        {
            mCallBack.decode(decodedInfo);
        }
        else
        {
            if(scannerView != null)
            {
                scannerView.resumeCameraPreview(this);
            }
        }
    }

    @Override
    public void onPause()
    {
        // This stops the ZXing path; the Mobile Vision path is stopped through surfaceDestroyed.
        stopScannerView();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopScannerView();
        if (cameraSource != null)
        {
            // Frees the camera and the source's resources; stop alone, as called from
            // surfaceDestroyed, does not.
            cameraSource.release();
        }
    }
}
