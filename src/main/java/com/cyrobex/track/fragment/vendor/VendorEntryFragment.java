/*
 * Admits a pass either by scanning a QR code with the camera or by typing an ID into a field
 * prefilled with a configured prefix. Typed IDs flow searchId, then process(0), then
 * getPassDetails. Camera results flow handleDecode, then handleResult, then qrScan, then
 * process(1), then qrCodeScan, and picked gallery images join that path through the single-thread
 * executor. Each path stores its text in params slot 0 before any permission prompt.
 * onPermissionReceived replays the interrupted step by request code: 2 for camera, 1 for the typed
 * search and 6 for the scan. onResponse routes by the same codes, clears slot 0 on success and
 * shows the pass dialog. The camera is closed in onPause and reopened in onResume, and mHasSurface
 * decides whether opening waits for surfaceCreated.
 */
package com.cyrobex.track.fragment.vendor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetPassDetailResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.zxing.Result;
import com.qrcodescanner.camera.CameraManager;
import com.qrcodescanner.decode.CaptureActivityHandler;
import com.qrcodescanner.decode.DecodeImageCallback;
import com.qrcodescanner.decode.DecodeImageThread;
import com.qrcodescanner.decode.DecodeManager;
import com.qrcodescanner.decode.InactivityTimer;
import com.qrcodescanner.view.QrCodeFinderView;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VendorEntryFragment extends GenericFragment implements SurfaceHolder.Callback, APICallBack, PermissionReceiver {

    /**
     * Request codes compared in onActivityResult: 0 sends the picked image to the decode executor,
     * and 1 finishes the host activity.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_SYSTEM_PICTURE = 0;
    /**
     * True once the preview surface exists; callQRCamera opens the camera at once only when this
     * is set, otherwise it waits for surfaceCreated.
     */
    private boolean mHasSurface;
    private boolean mPlayBeep;
    private boolean mVibrate;

    /**
     * Milliseconds passed to Vibrator.vibrate, and the left and right beep volume on the 0 to 1
     * scale, so the beep plays at 10 percent.
     */
    private static final long VIBRATE_DURATION = 200L;
    private static final float BEEP_VOLUME = 0.10f;

    private ImageView mIvFlashLight;
    private CaptureActivityHandler mCaptureActivityHandler;
    private InactivityTimer mInactivityTimer;
    private MediaPlayer mMediaPlayer;
    private Executor mQrCodeExecutor;
    private FontEditTextView et_search_id;
    /**
     * Stays empty when the config has no prefix; the field is reset to it after pauses and
     * successful lookups, and a search whose text equals it is rejected.
     */
    private String prefix = "";

    private QrCodeFinderView mQrCodeFinderView;
    private SurfaceView mSurfaceView;

    private final DecodeManager mDecodeManager = new DecodeManager();

    /**
     * True means the next tap on the flash icon turns the light on; turnFlashlightOn and
     * turnFlashLightOff keep it in step with the icon.
     */
    private boolean mNeedFlashLightOpen = true;

    /**
     * Rewinds after each play so the next start() replays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * Self reference set in init; it is registered as the permission receiver and passed as the
     * API callback.
     */
    private VendorEntryFragment  instance;
    private ImageView iv_camera;
    /**
     * Tracks the ll_camera toggle in onClick: true while the preview is meant to be running.
     */
    private boolean cameraEnabled = true;

    @Override
    public Object getEntity(int t) {
        return null;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_domestic_entry, container, false);
        this.instance = this;

    }

    @Override
    public void buildViews() {
        // initView must run first because initData reaches callQRCamera, which uses mSurfaceView
        // and mIvFlashLight assigned here.
        this.initView();
        this.initData();
    }

    @Override
    protected void refreshFragment() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    private void initView() {
        this.mIvFlashLight = (ImageView) this.findViewById(R.id.qr_code_iv_flash_light);
        this.mQrCodeFinderView = (QrCodeFinderView) this.findViewById(R.id.qr_code_view_finder);
        this.mSurfaceView = (SurfaceView) this.findViewById(R.id.qr_code_preview_view);

        this.mHasSurface = false;

        mIvFlashLight.setOnClickListener(this);

        // Clicks on ll_camera are handled in this fragment's onClick switch.
        findViewByIdOnClick(R.id.ll_camera);

        et_search_id = (FontEditTextView) findViewById(R.id.et_search_id);

        // The prefix is replaced only when the config gives a non-null value, so it stays empty
        // otherwise.
        if (dataManager.getConfig().getCustomer().getDomesticHelpEntryPrefix() != null)
            prefix = dataManager.getConfig().getCustomer().getDomesticHelpEntryPrefix();

        iv_camera = (ImageView) findViewById(R.id.iv_camera);

        et_search_id.setText(prefix);
        // Places the cursor after the prefix so the user types the rest of the ID.
        et_search_id.setSelection(et_search_id.getText().length());

        FontButton button = (FontButton) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchId();
            }
        });
        et_search_id.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts the Search or Done IME action or a raw Enter key-down; keyEvent is null
                // for IME actions, so it is null-checked first, and returning true consumes the
                // event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchId();
                    return true;
                }
                return false;
            }
        });
    }

    private void initData() {
        // CameraManager must be initialised before resumeQR runs, since callQRCamera calls
        // CameraManager.get() through turnFlashLightOff.
        CameraManager.init(this.activity);

        this.mInactivityTimer = new InactivityTimer(this.activity);
        // Decodes picked images one at a time off the UI thread.
        this.mQrCodeExecutor = Executors.newSingleThreadExecutor();

        resumeQR();
    }

    private void searchId() {
        // Rejects blank text or text equal to the prefix. For example, with prefix "DH-", typing
        // "DH-" shows the toast, while "DH-42" goes on to the lookup.
        if (!et_search_id.getText().toString().trim().isEmpty() && !et_search_id.getText().toString().equals(prefix)) {
            // Stored untrimmed in slot 0 so process(0) and onPermissionReceived can read it after
            // a permission round trip.
            params.put(0, et_search_id.getText().toString()
            );

            // Without location permission, request code 1 brings control back to
            // onPermissionReceived, which reruns searchId.
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
                activity.permissionReceived = instance;
                ActivityCompat.requestPermissions(activity, new String[]{

                        Manifest.permission.ACCESS_FINE_LOCATION,

                }, 1);

            } else {
                this.process(0);
            }

        } else {
            GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.pl_en_gate_pass_no)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera, and resets the field so a half-typed ID does not survive the pause.
        this.pauseQR();
        et_search_id.setText(prefix);
        et_search_id.setSelection(et_search_id.getText().length());
    }


    private void pauseQR() {

        // The handler is quit and dropped so initCamera builds a fresh one on the next open;
        // closeDriver then releases the camera.
        if (mCaptureActivityHandler != null) {
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }
        CameraManager.get().closeDriver();
    }
    public void resumeQR() {
        // Request code 2 makes onPermissionReceived call resumeQR again.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            activity.permissionReceived = instance;
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA
            }, 2);
        } else {
            callQRCamera();
        }
    }

    private void callQRCamera() {

        // Rechecked here because onResume calls this directly, without passing through resumeQR.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {

            SurfaceHolder surfaceHolder = this.mSurfaceView.getHolder();
            // Every open starts with the flash off, which resets the icon and mNeedFlashLightOpen.
            this.turnFlashLightOff();
            if (this.mHasSurface) {
                this.initCamera(surfaceHolder);
            } else {
                // Without a surface yet, registering this fragment defers initCamera until
                // surfaceCreated.
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            // beep only when the ringer is in normal mode
            this.mPlayBeep = true;
            // The beep is skipped in silent or vibrate ringer mode, while vibration stays enabled
            // in every mode.
            AudioManager audioService = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                this.mPlayBeep = false;
            }
            this.initBeepSound();
            this.mVibrate = true;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera that onPause closed.
        callQRCamera();

    }

    @Override
    public void onDestroy() {

        // The media player is released and nulled so it is not used after destroy.
        if (this.mInactivityTimer != null) {
            this.mInactivityTimer.shutdown();
        }
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Records activity on the inactivity timer and gives feedback before checking the result, so
     * an unreadable code still beeps. A null result shows a dialog whose refresh restarts
     * decoding; otherwise the text goes on to handleResult.
     */
    public void handleDecode(Result result) {

        this.mInactivityTimer.onActivity();

        this.playBeepSoundAndVibrate();

        if (result == null) {
            this.mDecodeManager.showCouldNotReadQrCodeFromScanner(this.activity, new DecodeManager.OnRefreshCameraListener() {

                @Override
                public void refresh() {
                    restartPreview();
                }
            });
        } else {
            this.handleResult(result.getText());
        }

    }

    private void initCamera(SurfaceHolder surface) {
        // An IOException shows a toast and finishes the host activity, and a RuntimeException
        // shows the permission-denied dialog. Both return before the preview views are made
        // visible, so the background placeholder stays shown.
        try {
            CameraManager.get().openDriver(surface);
        } catch (IOException ioe) {
            Toast.makeText(this.activity, this.getString(R.string.qr_code_camera_not_found), Toast.LENGTH_SHORT).show();
            this.activity.finish();
            return;
        } catch (RuntimeException e) {

            e.printStackTrace();
            this.mDecodeManager.showPermissionDeniedDialog(this.activity);
            return;
        }

        this.mQrCodeFinderView.setVisibility(View.VISIBLE);
        this.mSurfaceView.setVisibility(View.VISIBLE);
        this.mIvFlashLight.setVisibility(View.VISIBLE);
        this.findViewById(R.id.qr_code_view_background).setVisibility(View.GONE);

        // Created only when absent; pauseQR nulls it, so each reopen after a pause gets a new
        // handler.
        if (this.mCaptureActivityHandler == null) {
            this.mCaptureActivityHandler = new CaptureActivityHandler(this.activity);
        }
    }

    private void restartPreview() {
        // Does nothing while paused, because the handler is null then.
        if (this.mCaptureActivityHandler != null) {
            this.mCaptureActivityHandler.restartPreviewAndDecode();
        }
    }

    /**
     * Returns null between pauseQR and the next successful initCamera.
     */
    public Handler getCaptureActivityHandler() {
        return this.mCaptureActivityHandler;
    }

    private void initBeepSound() {
        // The player is built once and only while beeping is allowed. If the ringer was not normal
        // on the first open, a later open in normal mode creates it.
        if (this.mPlayBeep && this.mMediaPlayer == null) {
            // play the beep on the music stream
            this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mMediaPlayer = new MediaPlayer();
            this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mMediaPlayer.setOnCompletionListener(this.mBeepListener);

            AssetFileDescriptor fileDescriptor = this.getResources().openRawResourceFd(R.raw.beep);

            try {
                this.mMediaPlayer
                        .setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor
                                .getLength());
                // The descriptor can be closed once setDataSource has it. A synchronous prepare
                // means start() can play immediately when a code is decoded.
                fileDescriptor.close();
                this.mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                this.mMediaPlayer.prepare();

            } catch (IOException e) {
                // A failed setup leaves the player null, so playBeepSoundAndVibrate skips the
                // sound but still vibrates.
                this.mMediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (this.mPlayBeep && this.mMediaPlayer != null) {
            this.mMediaPlayer.start();
        }

        if (this.mVibrate) {
            Vibrator vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_camera:

                // Turning the camera off also turns off the flash and stops the preview. Turning
                // it back on restarts the preview and goes through resumeQR, so the permission
                // check and camera open happen again.
                if (cameraEnabled) {
                    turnFlashLightOff();
                    CameraManager.get().stopPreview();
                    cameraEnabled = false;
                    iv_camera.setImageDrawable(getResources().getDrawable(R.drawable.flash_camera));
                } else {
                    CameraManager.get().startPreview();
                    iv_camera.setImageDrawable(getResources().getDrawable(R.drawable.no_camera));
                    cameraEnabled = true;
                    resumeQR();
                }

                break;

            case R.id.qr_code_iv_flash_light:
                if (this.mNeedFlashLightOpen) {
                    this.turnFlashlightOn();

                } else {
                    this.turnFlashLightOff();

                }

                break;


            default:
                break;
        }
    }

    private void turnFlashlightOn() {
        this.mNeedFlashLightOpen = false;
        // The flash_off drawable is shown while the light is on, and flash_on while it is off.
        this.mIvFlashLight.setBackgroundResource(R.drawable.flash_off);
        CameraManager.get().setFlashLight(true);

    }

    private void turnFlashLightOff() {
        this.mNeedFlashLightOpen = true;
        this.mIvFlashLight.setBackgroundResource(R.drawable.flash_on);
        CameraManager.get().setFlashLight(false);
    }

    private void handleResult(String result) {

        // Empty decoded text gets the same could-not-read dialog as a null result.
        if (TextUtils.isEmpty(result)) {
            this.mDecodeManager.showCouldNotReadQrCodeFromScanner(this.activity, new DecodeManager.OnRefreshCameraListener() {

                @Override
                public void refresh() {
                    restartPreview();
                }
            });
        } else {
            qrScan(result);
        }
    }

    private void qrScan(String result) {
        // Shared by the camera decode, the gallery-image callback and the permission replay for
        // code 6.
        if (Utils.isNotEmpty(result)) {
            params.put(0, result
            );
            // Request code 6 makes onPermissionReceived call qrScan again with the text saved in
            // slot 0.
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
                activity.permissionReceived = instance;
                ActivityCompat.requestPermissions(activity, new String[]{

                        Manifest.permission.ACCESS_FINE_LOCATION,

                }, 6);

            } else {
                this.process(1);
            }
        }
    }

    /**
     * First queries the picked URI and takes column 0 as a document id, keeping the text after the
     * last colon; for example "image:1234" becomes "1234". It then looks up that _ID among
     * external images and returns the DATA column. Both cursors are assumed to be non-null and to
     * have a first row.
     */
    public String getPathFromUri(Uri uri) {

        Cursor cursor = this.activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = this.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case REQUEST_SYSTEM_PICTURE:

                String path = this.getPathFromUri(data.getData());
                // The decode runs on the executor, and its outcome arrives through
                // mDecodeImageCallback.
                if (path != null && !TextUtils.isEmpty(path) && this.mQrCodeExecutor != null) {
                    this.mQrCodeExecutor.execute(new DecodeImageThread(path, this.mDecodeImageCallback));
                }

                break;
            case REQUEST_PICTURE:

                this.activity.finish();
                break;
            default:
                break;
        }
    }

    private DecodeImageCallback mDecodeImageCallback = new DecodeImageCallback() {

        @Override
        public void decodeSucceed(Result result) {
            qrScan(result.getText());

        }

        @Override
        public void decodeFail(int type, String reason) {
            if (Utils.isNotEmpty(reason)) {
                GenericToast.getInstance(activity).show(
                        Utils.getLocaleValue(activity, getResources().getString(R.string.error)),
                        Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The guard stops a repeated surfaceCreated from opening the camera a second time.
        if (!this.mHasSurface) {
            this.mHasSurface = true;
            this.initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Cleared so the next callQRCamera waits for a new surface instead of using the destroyed
        // one.
        this.mHasSurface = false;
    }

    @Override
    public void onResponse(GenericResponse response, APIError errors, int requestCode) {
        // Closes the wait dialog that process opened, whatever the outcome.
        activity.dismissPleaseWaitD();
        switch (requestCode) {
            case 0:

                // On success, slot 0 is cleared so a stale ID is not replayed. The field is reset
                // to the prefix before the pass dialog opens.
                if (Utils.handleResponse(this, errors, response, activity, requestCode)) {

                    if (params.get(0) != null) {
                        this.params.remove(0);
                    }

                    GetPassDetailResponse getPassDetailResponse = (GetPassDetailResponse) response;

                    et_search_id.setText(prefix);
                    et_search_id.setSelection(et_search_id.getText().length());

                    this.activity.showGetPassDetailDialog(getPassDetailResponse);

                } else {
                    // On failure the camera is closed and reopened so scanning can continue.
                    pauseQR();
                    resumeQR();

                }

                break;
            case 1:

                if (Utils.handleResponse(this, errors, response, activity, requestCode)) {

                    if (params.get(0) != null) {
                        this.params.remove(0);
                    }

                    GetPassDetailResponse getPassDetailResponse = (GetPassDetailResponse) response;

                    // The camera is paused so scanning stops while the pass dialog is open. The
                    // field is left alone, since typed text was not used for this lookup.
                    this.pauseQR();

                    this.activity.showGetPassDetailDialog(getPassDetailResponse);

                } else {
                    pauseQR();
                    resumeQR();

                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                activity.pleaseWaitDialog();
                TrackAPIManager.getInstance().getPassDetails(instance, dataManager.getCurrentUser(), (String) this.params.get(0), requestCode);
                break;
            case 1:
                activity.pleaseWaitDialog();
                TrackAPIManager.getInstance().qrCodeScan(instance, dataManager.getCurrentUser(), (String) this.params.get(0), requestCode);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPermissionReceived(int requestCode) {
        // The codes match those requested: 2 for camera, 1 for the typed search and 6 for the
        // scan. Setting mHasSurface makes callQRCamera open the camera directly instead of waiting
        // for surfaceCreated.
        if (requestCode == 2) {
            mHasSurface = true;
            resumeQR();
            et_search_id.setText(prefix);
            et_search_id.setSelection(et_search_id.getText().length());
        } else if (requestCode == 1) {
            // Puts the saved ID back into the field, since a pause during the permission prompt
            // resets it to the prefix and searchId reads the field.
            if (this.params != null && this.params.get(0) != null) {
                et_search_id.setText((String) this.params.get(0));
                et_search_id.setSelection(et_search_id.getText().length());
            }

            searchId();
        } else if (requestCode == 6) {
            qrScan((String) this.params.get(0));
        }
    }
}
