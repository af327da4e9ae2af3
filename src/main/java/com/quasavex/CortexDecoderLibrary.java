package com.quasavex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.SoundPool;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.quasavex.cortexdecoderlibrary.R;
import com.quasavex.internal.Debug;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Work is spread over three threads: mainHandler posts view work such as requestLayout to the UI
 * thread, backgroundHandler runs camera opening, stopping, releasing and frame handling, and
 * saveHandler writes captured bitmaps so disk work stays off both. Instances come only from
 * sharedObject, because the constructor is private.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class CortexDecoderLibrary {
    private static final String ns = "CDL";

    // Common surface of the two camera back ends, Camera1 on the older android.hardware.Camera API
    // and Camera2 on android.hardware.camera2. The outer class holds exactly one of them in
    // cameraImpl, chosen once in the constructor, and both share the outer flags such as
    // focusMode, cameraType, previewStarted and cameraPreviewRequested rather than keeping their
    // own copies.
    private interface CameraImpl {
        void setDecoderResolution(Resolution resolution);

        /**
         * With shouldWait true the stopping work runs on the calling thread; with false it is
         * posted to the camera background thread and the call returns at once.
         */
        void stopCameraPreview(boolean shouldWait);

        /**
         * Returns true once a device is open. Both implementations first wait up to five seconds
         * on cameraClosedCondition, so a release still in progress finishes before a camera is
         * opened again.
         */
        boolean openCamera();

        boolean supportsCameraType(CameraType cameraType);

        boolean setFocusMode(Focus focusMode);

        void startCameraPreview();

        void setTorch(boolean on);

        boolean setCameraType(CameraType cameraType);

        boolean supportsFocusMode(Focus focusMode);

        void releaseCamera(boolean shouldWait);

        boolean hasTorch();

        void startDecoding();

        void stopDecoding();

        /**
         * Camera1 answers from the open camera's parameters and opens the camera if needed;
         * Camera2 returns the size chosen by configurePreviewSize, which stays null until the
         * texture surface size is known.
         */
        Size getPreviewSize();

        View getCameraPreview();

        /**
         * Degrees by which camera images must be turned to match the current display, a multiple
         * of 90 from 0 to 270; adjustSizeForRotation and adjustRectForRotation swap width and
         * height when it is 90 or 270.
         */
        int getDisplayRotation();
    }

    // Called on the thread that ran the decode. For Camera2 that is the camera background thread,
    // since the ImageReader listener is registered on backgroundHandler; Camera1 frames come
    // through the preview callback of a camera opened on that same thread. UI updates from here
    // have to be posted to the main thread by the receiver.
    public interface CortexDecoderLibraryCallback {
        void receivedDecodedData(String data, CortexDecoderLibrary.SymbologyType symbology);
    }

    // Requested decoder frame sizes; resolutionToSize turns each into pixel dimensions, for
    // example Resolution_640x480 into 640 x 480. Camera1 asks the camera for the closest supported
    // preview size, while Camera2 uses it as the target area when choosing preview and image
    // reader sizes.
    public enum Resolution {
        Resolution_1920x1080,
        Resolution_1280x720,
        Resolution_640x480,
        Resolution_352x288
    }

    // Immutable width and height pair used for preview, surface and image reader sizes. equals
    // compares both dimensions, so 1280x720 and 720x1280 are different sizes; code that needs the
    // turned size builds a new one through adjustSizeForRotation.
    public static class Size {
        final public int width;
        final public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (!(obj instanceof Size))
                return false;
            Size other = (Size) obj;
            return (width == other.width && height == other.height);
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }

    }

    // Focus behaviours a caller can request. Support is decided per camera by supportsFocusMode:
    // Camera2 maps Focus_Normal to continuous or auto focus, Focus_Fix_Far to AF off and
    // Focus_Fix_Normal to the focus-distance check, and neither implementation accepts Focus_Far.
    public enum Focus {
        Focus_Normal,
        Focus_Fix_Normal,
        Focus_Far,
        Focus_Fix_Far
    }

    // Which lens to open; openCamera in both implementations compares it with the lens facing the
    // platform reports and skips the other cameras. The constructor starts with BackFacing.
    public enum CameraType {
        BackFacing,
        FrontFacing
    }

    // Set by setCallback and may be null; handleDecodeResult still stops decoding, beeps and
    // builds any bitmap when it is null, it only skips the notification.
    private CortexDecoderLibraryCallback callback;
    // Result of CRD_Create in the constructor, which logs an error when the value is not 1.
    private int nativeHandle;

    // Barcode families reported to the callback. handleDecodeResult converts the native numeric
    // result type into one of these through DecoderUtils, and stringFromSymbologyType turns one
    // back into display text.
    public enum SymbologyType {
        SymbologyType_Undefined,
        SymbologyType_GC,
        SymbologyType_DataMatrix,
        SymbologyType_QR,
        SymbologyType_Aztec,
        SymbologyType_MC,
        SymbologyType_PDF417,
        SymbologyType_MPDF,
        SymbologyType_Code39,
        SymbologyType_Interleaved2of5,
        SymbologyType_Codabar,
        SymbologyType_Code128,
        SymbologyType_Code93,
        SymbologyType_UPCA,
        SymbologyType_UPCE,
        SymbologyType_EAN13,
        SymbologyType_EAN8,
        SymbologyType_DB14,
        SymbologyType_CCA,
        SymbologyType_CCB,
        SymbologyType_CCC,
        SymbologyType_DataBarStacked,
        SymbologyType_DataBarLimited,
        SymbologyType_DataBarExpanded,
        SymbologyType_DataBarExpandedStacked,
        SymbologyType_HanXin,
        SymbologyType_QRMicro,
        SymbologyType_QRModel1,
        SymbologyType_CustomNC,
        SymbologyType_Custom02,
        SymbologyType_Extended,
        SymbologyType_Code11,
        SymbologyType_Code32,
        SymbologyType_Plessy,
        SymbologyType_MSIPlessy,
        SymbologyType_Telepen,
        SymbologyType_Trioptic,
        SymbologyType_Pharmacode,
        SymbologyType_Matrix2of5,
        SymbologyType_Straight2of5,
        SymbologyType_Code49,
        SymbologyType_Codr16k,
        SymbologyType_CodablockF,
        SymbologyType_USPSPostnet,
        SymbologyType_USPSPlanet,
        SymbologyType_USPSIntelligentMail,
        SymbologyType_AustraliaPost,
        SymbologyType_DutchPost,
        SymbologyType_JapanMail,
        SymbologyType_RoyalMail,
        SymbologyType_UPU,
        SymbologyType_KoreaPost,
        SymbologyType_HongKong2of5,
        SymbologyType_NEC2of5,
        SymbologyType_IATA2of5,
        SymbologyType_CanadaPost,
        SymbologyType_Pro1,
        SymbologyType_BC412,
        SymbologyType_GridMatrix,
        SymbologyType_DataBarStacked_CCA,
        SymbologyType_DataBarStacked_CCB,
        SymbologyType_DataBarStacked_CCC,
        SymbologyType_DataBarLimited_CCA,
        SymbologyType_DataBarLimited_CCB,
        SymbologyType_DataBarLimited_CCC,
        SymbologyType_DataBarExpanded_CCA,
        SymbologyType_DataBarExpanded_CCB,
        SymbologyType_DataBarExpanded_CCC,
        SymbologyType_DataBarExpandedStacked_CCA,
        SymbologyType_DataBarExpandedStacked_CCB,
        SymbologyType_DataBarExpandedStacked_CCC,
        SymbologyType_DB14_CCA,
        SymbologyType_DB14_CCB,
        SymbologyType_DB14_CCC,
        SymbologyType_Code128_CCA,
        SymbologyType_Code128_CCB,
        SymbologyType_Code128_CCC,
        SymbologyType_UPCA_CCA,
        SymbologyType_UPCA_CCB,
        SymbologyType_UPCA_CCC,
        SymbologyType_UPCE_CCA,
        SymbologyType_UPCE_CCB,
        SymbologyType_UPCE_CCC,
        SymbologyType_EAN8_CCA,
        SymbologyType_EAN8_CCB,
        SymbologyType_EAN8_CCC,
        SymbologyType_EAN13_CCA,
        SymbologyType_EAN13_CCB,
        SymbologyType_EAN13_CCC
    }

    // Region set by the public regionOfInterestLeft, Top, Width and Height methods, in pixels.
    // While it is null, decodeBuffer writes a full-frame region before each decode; once any
    // setter runs it becomes non-null and that default stops, because no method here sets it back
    // to null.
    private Rect regionOfInterest = null;
    // Region derived in the preview views' onMeasure from the visible part of the preview. Within
    // this class it is read only through getActiveRegionOfInterest, to outline the region on
    // captured bitmaps when no explicit region exists; it is not sent to the native decoder.
    private Rect defaultRegionOfInterest = null;

    // The one instance returned by sharedObject. It doubles as the open/closed marker:
    // closeSharedObject sets it to null, and checkNotClosed throws afterwards even when called on
    // the old instance.
    private static CortexDecoderLibrary sharedInstance = null;
    // Created on first use by getNativeLib and kept for the life of the process, across
    // closeSharedObject and later sharedObject calls.
    private static NativeLib nativeLib;

    private RectF normalizedRegionOfInterest = null;

    // Reused ARGB array for buildDecodedBitmap; it is reallocated only when width * height
    // changes, for example from 921600 entries for 1280x720 to 307200 for 640x480.
    private int[] pixels;

    // Looper thread for camera work, started in the constructor and quit by stopBackgroundThread.
    // Camera2.openCamera refuses to block on it, and Camera1.openCamera opens inline when it is
    // already running on it.
    private HandlerThread cameraBackgroundThread;
    // Handler on cameraBackgroundThread; it is null after stopBackgroundThread, in which case
    // runInBackground logs and drops the work.
    Handler backgroundHandler;
    // Handler on the main looper, used to call requestLayout on preview views from whichever
    // thread learned the new preview size.
    private Handler mainHandler;

    // Default target frame size. Camera2.setDecoderResolution clears previewSize when this
    // changes, so the next configuration chooses a new size.
    private Resolution decoderResolution = Resolution.Resolution_1280x720;

    Context context;

    // Desired torch state. The public setTorch records it even without a running preview, and
    // Camera1.startCameraPreview applies it after the preview starts.
    boolean torchEnabled;
    private CameraType cameraType;
    // True between a start request and a stop request. It lets surface callbacks and
    // configurePreviewSize start the preview later through restartPreviewIfRequested when the view
    // or size was not ready at the time of the request.
    private boolean cameraPreviewRequested = false;
    Focus focusMode;
    private boolean vibrateOnScan;
    // True while a preview runs or is being configured. Camera2 sets it before the capture session
    // exists and clears it on configuration failure; the stop methods clear it before their posted
    // work runs, so a second stop returns early.
    boolean previewStarted = false;
    // When true, decodeBuffer saves frames without a result through saveHandler, and
    // handleDecodeResult keeps an annotated bitmap of the last success for
    // captureCurrentImageInBuffer.
    private boolean scannedImageCapture;
    // Annotated bitmap of the last successful decode, built only while scannedImageCapture is on;
    // captureCurrentImageInBuffer saves it.
    private Bitmap decodedBitmap;
    // Time in milliseconds of the last decode that returned the QUIT status; it is the time
    // printed on the success bitmap.
    private long decodeTimeMs;

    // The active camera back end, set once in the constructor.
    private CameraImpl cameraImpl;
    // Open means no release is in progress. Release code closes it before freeing the device and
    // opens it afterwards, and openCamera blocks on it for up to five seconds. It starts open so
    // the first openCamera does not wait.
    private ConditionVariable cameraClosedCondition = new ConditionVariable(true);
    // Mode passed to stop and release calls from the public API and surface callbacks: false posts
    // the work to the camera background thread, true runs it on the calling thread.
    boolean synchronousStop = false;
    // Created in the constructor and set to null by closeSharedObject.
    private BeepPlayer beepPlayer;
    // Set by enablePicklistMode and read by decodeBuffer on every frame to choose what is written
    // to native properties 313 and 314.
    private boolean picklistMode = false;
    private Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            restartPreviewIfRequested();
        }
    };
    private long lastDecodeTime = 0L;

    // Whether the Camera1 SurfaceView surface exists; Camera1.startCameraPreview starts the
    // preview only while it is true.
    private boolean surfaceCreated;
    // Holder of the Camera1 preview SurfaceView, set in its constructor and passed to
    // setPreviewDisplay.
    private SurfaceHolder surfaceHolder;

    // Separate looper thread for writing bitmaps, so saving images does not delay frame decoding
    // on the camera background thread.
    private HandlerThread saveThread;
    private Handler saveHandler;

    // Plays the scan sound once the sound resource has loaded. Its field initializers read the
    // outer context, so it must be created after context is assigned, as the constructor does.
    class BeepPlayer {
        boolean loaded = false;
        final SoundPool soundPool = new SoundPool(10, 1, 0);
        final int beepSoundId = soundPool.load(context, R.raw.beep, 1);

        public BeepPlayer() {
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Set from the SoundPool load callback; until then playBeep does nothing, so a
                    // barcode decoded right after construction can pass silently.
                    loaded = true;
                }
            });
        }

        public synchronized void playBeep() {
            if (loaded) {
                soundPool.play(beepSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }
    }

    // These static helpers address native handle 1, the value the constructor expects from
    // CRD_Create. Booleans travel as 1 or 0, and the byte form needs the expected length, which is
    // why decoderVersion and handleDecodeResult read a length property first.
    private static byte[] getBytesProperty(int prop, int size) {
        return getNativeLib().CRD_Get2(1, prop, size);
    }

    private static int getIntProperty(int prop, int value) {
        return getNativeLib().CRD_Get(1, prop, value);
    }

    static int setProperty(int prop, int value) {
        return getNativeLib().CRD_Set(1, prop, value);
    }

    private static int setBooleanProperty(int prop, boolean value) {
        return getNativeLib().CRD_Set(1, prop, value ? 1 : 0);
    }

    private static int setBufferProperty(int prop, ByteBuffer value) {
        return getNativeLib().CRD_Set(1, prop, value);
    }

    // Starts the preview only when a start was requested and none is running, so repeated surface
    // or size events cannot start it twice. Called from Camera1's surfaceCreated and from the
    // main-thread runnable that Camera2's configurePreviewSize posts.
    final void restartPreviewIfRequested() {
        if (cameraPreviewRequested && !previewStarted) {
            startCameraPreview();
        }
    }

    // Camera back end for the camera2 API. It opens the device asynchronously and waits on a
    // latch, shows frames in a TextureView, and feeds a one-image YUV ImageReader to the decoder;
    // the device, session and image callbacks are delivered on backgroundHandler.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class Camera2 implements CameraImpl {

        private static final String ns = "CDL.Camera2";
        /**
         * Preview view, created lazily by getCameraPreview; the surface texture listener installed
         * in initPreview records its size.
         */
        TextureView textureView;
        CameraDevice cameraDevice;
        CaptureRequest.Builder requestBuilder;
        CameraCaptureSession captureSession;
        private ImageReader imageReader;
        private CameraManager cameraManager;
        /**
         * Size of the texture surface, set when it becomes available; configurePreviewSize does
         * nothing until it is known.
         */
        Size surfaceSize;
        private StreamConfigurationMap streamConfigMap;
        /**
         * Preview buffer size chosen by configurePreviewSize; while it is null, startCameraPreview
         * asks for it and returns.
         */
        Size previewSize;
        /**
         * Characteristics of the camera last examined by openCamera, which is the opened camera
         * when one matched the requested facing.
         */
        private CameraCharacteristics cameraCharacteristics;
        /**
         * Reused copy of the Y plane, reallocated only when the plane buffer capacity changes;
         * frameBuffer is the direct buffer actually handed to the decoder.
         */
        private byte[] nv21Buffer;
        private ByteBuffer frameBuffer;
        /**
         * Counted down by stateCallback whether the device opened, disconnected or failed;
         * openCamera replaces it before each open so an old count cannot end the new wait.
         */
        CountDownLatch cameraOpenLatch = new CountDownLatch(1);
        Object imageReaderLock = new Object();
        /**
         * On disconnect or error cameraDevice becomes null and the latch is released, so
         * openCamera returns false instead of waiting out its timeout.
         */
        private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

            @Override
            public void onOpened(CameraDevice camera) {
                Debug.debug(ns, "stateCallback.onOpened()");
                cameraDevice = camera;
                cameraOpenLatch.countDown();
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                Debug.debug(ns, "stateCallback.onDisconnected()");
                cameraDevice = null;
                cameraOpenLatch.countDown();
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                Debug.debug(ns, "stateCallback.onError(" + error + ")");
                cameraDevice = null;
                cameraOpenLatch.countDown();
            }
        };
        /**
         * Forwards each available image to onImageAvailable on the handler given in
         * startCameraPreview, which is backgroundHandler.
         */
        private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {

            @Override
            public void onImageAvailable(ImageReader reader) {
                Camera2.this.onImageAvailable(reader);
            }
        };
        /**
         * Receives the results of the repeating preview request and passes them to
         * onAfStateChanged for focus-state logging.
         */
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                onAfStateChanged(result);
            }
        };
        /**
         * Starts at -1, which matches no AF state, so the first reported state is logged.
         */
        int mostRecentAfState = -1;
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                if (mostRecentAfState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED && previewStarted
                        && focusMode == Focus.Focus_Normal && captureSession != null) {
                    Debug.debug(ns, "Starting AF");
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                            CameraMetadata.CONTROL_AF_TRIGGER_START);
                    try {
                        captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.e(ns, "Error in pendingAutoFocus:", e);
                    }
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                            CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                } else {
                    Debug.debug(ns, "Auto focus not possible");
                }
            }
        };
        /**
         * Frame gate read by onImageAvailable; images arriving while it is false are closed and
         * dropped.
         */
        private boolean decodingEnabled = false;

        /**
         * Passing false builds an instance without creating the view or opening a camera, which
         * isCameraApi2Supported uses only to probe the hardware.
         */
        public Camera2(boolean initialization) {
            if (initialization) {
                initPreview();
            }
        }

        /**
         * Converts a focus distance in inches to diopters.
         */
        private double focusDistanceToDiopters(float fd) {
            return (1.0 / fd) / 0.0254;
        }

        private float diopterToFocusDistance(double diopters) {
            return (float) (1.0 / (0.0254 * diopters));
        }

        /**
         * Returns the available size whose width and height differ least from the given ones,
         * or null if no sizes are available.
         */
        private Size findClosestPreviewSize(android.util.Size[] availableSizes, final int width, final int height) {
            Debug.debug(ns, "getClosestPreviewSize(" + width + ", " + height + ")");
            if (availableSizes == null || availableSizes.length == 0) return null;
            android.util.Size optimal = null;
            double minimumDifference = Double.MAX_VALUE;
            for (final android.util.Size candidate : availableSizes) {
                // Distance is the sum of the absolute width and height differences. For a 1280x720
                // target, 1280x960 scores 240 and 1024x768 scores 304, so 1280x960 wins; ties keep
                // the earlier candidate because the comparison is strict.
                final int difference = Math.abs(candidate.getHeight() - height) + Math.abs(candidate.getWidth() - width);
                if (difference < minimumDifference) {
                    optimal = candidate;
                    minimumDifference = difference;
                }
            }
            Debug.verbose(ns, "getClosestPreviewSize returns size " + optimal.getWidth() + " x " + optimal.getHeight());

            return new Size(optimal.getWidth(), optimal.getHeight());
        }

        /**
         * @param desiredRatio Aspect ratio value is expected to be height/width.
         */
        private Size findClosestAspectRatioSize(android.util.Size[] sizes, Size desiredSize, double desiredRatio) {
            Debug.debug(ns, "getClosestPreviewSize(" + desiredSize + ", " + desiredRatio + ")");

            if (sizes == null || sizes.length == 0 || desiredSize == null) return null;
            // A ratio above 1 is inverted so the calculation below works with height over width,
            // for example 1.777 becomes about 0.5625.
            if (desiredRatio > 1) {
                Log.e(ns, "getClosestPreviewSize: aspect ratio > 1!");
                desiredRatio = 1 / desiredRatio;
            }
            // Finds the height whose area matches the desired size at the desired ratio, h =
            // sqrt(w * h * ratio); the value named surfaceWidth is used as that height. For
            // 1280x720 and ratio 0.5625, sqrt(921600 * 0.5625) = 720.
            final int surfaceWidth = (int) Math.sqrt(desiredSize.width * desiredSize.height * desiredRatio);

            // The target width is the height divided by the ratio, 720 / 0.5625 = 1280, so the
            // example asks for the output closest to 1280x720.
            final Size optimal = findClosestPreviewSize(sizes, (int) (surfaceWidth / desiredRatio), surfaceWidth);
            return optimal;
        }

        /**
         * Sets the TextureView matrix for the current display rotation. For ROTATION_90 and
         * ROTATION_270 it maps the view onto the swapped preview buffer, scales to fill and turns
         * it; for other rotations it installs an identity matrix, clearing any earlier transform.
         * Nothing happens before the view and previewSize exist.
         */
        final void configureTransform(int viewWidth, int viewHeight) {
            Debug.debug(ns, "configureTransform(" + viewWidth + ", " + viewHeight + ")");
            if (null == textureView || null == previewSize) {
                return;
            }
            int rotation = DecoderUtils.getDisplayRotation(CortexDecoderLibrary.this.context);
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // The buffer rectangle uses height as its width because in the 90 and 270 cases the
            // camera buffer is turned relative to the view.
            RectF bufferRect = new RectF(0, 0, previewSize.height, previewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                // Scaling by the larger ratio makes the picture cover the view; a 1280x720 preview
                // in a 1920x1080 view gives max(1080 / 720, 1920 / 1280) = 1.5.
                float scale = Math.max(
                        (float) viewHeight / previewSize.height,
                        (float) viewWidth / previewSize.width);
                matrix.postScale(scale, scale, centerX, centerY);
                // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so this turns by -90 degrees for
                // ROTATION_90 and by +90 degrees for ROTATION_270.
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            textureView.setTransform(matrix);
        }

        /**
         * Logs only changes of the auto-focus state, remembering the last value in
         * mostRecentAfState.
         */
        private void onAfStateChanged(CaptureResult result) {
            final int afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState != mostRecentAfState) {
                mostRecentAfState = afState;
                if (afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
                    Log.d(ns, "afState " + afState + " active scan");
                } else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                    Log.d(ns, "afState " + afState + " focused locked");
                } else if (afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                    Log.d(ns, "afState " + afState + " inactive");
                } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    Log.d(ns, "afState " + afState + " not focused locked");
                } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                    Log.d(ns, "afState " + afState + " passive focused");
                } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                    Log.d(ns, "afState " + afState + " passive scan");
                } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                    Log.d(ns, "afState " + afState + " passive unfocused");
                } else {
                    Log.d(ns, "afState " + afState + " ?");
                }
            }
        }

        /**
         * FULL hardware counts as supported and LEGACY does not; other levels count only when a
         * positive minimum focus distance is reported. A missing hardware-level key throws on
         * unboxing and is caught, giving false.
         */
        private boolean isFocusDistanceSupported(CameraCharacteristics characteristics) {
            boolean result = false;
            try {
                final int hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) result = true;
                else if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) result = false;
                else result = getMinimumFocusDistance(characteristics) > 0;
            } catch (Exception e) {
                Log.e(ns, "Error in isFocusDistanceSupported:", e);
                Debug.debug(ns, "Focus distance not supported");
            }
            return result;
        }

        /**
         * A missing key makes the unboxing throw; the catch turns that into 0, which
         * isFocusDistanceSupported treats as unsupported.
         */
        private float getMinimumFocusDistance(CameraCharacteristics characteristics) {
            float minimumFocusDistance;
            try {
                minimumFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception e2) {
                Log.w(ns, "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                minimumFocusDistance = 0;
            }
            return minimumFocusDistance;
        }

        /**
         * Scans the camera's advertised AF modes. When the key is missing the loop throws on the
         * null array and the method falls through to false. It needs cameraCharacteristics from an
         * earlier openCamera.
         */
        private boolean isAfModeSupported(int afMode) {
            try {
                for (final int supportedMode : cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES))
                    if (afMode == supportedMode) {
                        Debug.debug(ns, "AF mode " + afModeName(supportedMode) + " is supported");
                        return true;
                    }
            } catch (Exception e2) {
                Log.w(ns, "CONTROL_AF_AVAILABLE_MODES not supported");
            }
            Debug.debug(ns, "AF mode " + afModeName(afMode) + " is not supported");
            return false;
        }

        /**
         * Called on the background thread, or inline by setCameraType. It always opens
         * cameraClosedCondition, so an openCamera waiting for the close can go ahead even if
         * there was no device.
         */
        final void releaseCameraSynchronous() {
            Debug.debug(ns, "releaseCameraSynchronous()");
            if (cameraDevice != null) {
                Debug.debug(ns, "releaseCameraSynchronous(): mCameraDevice.close() starting");
                cameraDevice.close();
                Debug.debug(ns, "releaseCameraSynchronous(): mCameraDevice.close() finished");
                cameraDevice = null;
            }
            Debug.debug(ns, "releaseCameraSynchronous: mCameraIsStopping.open()");
            cameraClosedCondition.open();
        }

        final void emptyHook() {
        }

        final void setMeteringAreaToCenter() {
            try {
                final Rect pixelSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                final Rect rect = new Rect(pixelSize);
                cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue();

                final int offset = (int) (Math.min(rect.width(), rect.height()) * 0.15);
                rect.left = pixelSize.centerX() - offset;
                rect.right = pixelSize.centerX() + offset;
                rect.top = pixelSize.centerY() - offset;
                rect.bottom = pixelSize.centerY() + offset;

                final int MeteringRectangle_METERING_WEIGHT_MAX = 1000;
                final MeteringRectangle meteringRectangle = new MeteringRectangle(rect, MeteringRectangle_METERING_WEIGHT_MAX);
                final MeteringRectangle[] meteringRectangles = {meteringRectangle};
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles);
                normalizedRegionOfInterest = new RectF(rect);
                normalizedRegionOfInterest.left /= (float) pixelSize.width();
                normalizedRegionOfInterest.right /= (float) pixelSize.width();
                normalizedRegionOfInterest.top /= (float) pixelSize.height();
                normalizedRegionOfInterest.bottom /= (float) pixelSize.height();
            } catch (Exception e) {
                Log.w(ns, "SENSOR_INFO_ACTIVE_ARRAY_SIZE not supported");
            }
        }

        /**
         * Backs Focus_Fix_Normal in supportsFocusMode by applying the rule of
         * isFocusDistanceSupported to the opened camera.
         */
        final boolean hasFixedFocus() {
            return isFocusDistanceSupported(cameraCharacteristics);
        }

        final void logAvailableAfModes() {
            try {
                final int[] modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                for (final int mode : modes) {
                    Debug.debug(ns, "AF available mode: " + afModeName(mode));
                }
            } catch (Exception e) {
                Log.w(ns, "CONTROL_AF_AVAILABLE_MODES not supported");
            }
        }

        final float readMinimumFocusDistance() {
            return getMinimumFocusDistance(cameraCharacteristics);
        }

        final void logFocusCalibration() {
            try {
                final int calibration = cameraCharacteristics.get(
                        CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
                Debug.debug(ns, "LENS_INFO_FOCUS_DISTANCE_CALIBRATION " + calibration);
                if (calibration == CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED) {
                    Log.w(ns, "Lens focus distance is uncalibrated!");
                }
            } catch (Exception e) {
                Log.w(ns, "LENS_INFO_FOCUS_DISTANCE_CALIBRATION not supported");
            }
        }

        /**
         * Tears down a running preview: the capture session first, so no more images are queued,
         * then the ImageReader. Runs inline or on the background thread depending on the stop
         * mode.
         */
        final void stopPreviewSync() {
            Debug.debug(ns, "stopCameraPreviewSynchronous()");
            previewStarted = false;
            if (captureSession != null) {
                try {
                    // On a few device models pending captures are aborted before the repeating
                    // request is stopped.
                    if (isNexusPhone()) {
                        Debug.debug(ns, "mCaptureSession.abortCaptures()");
                        captureSession.abortCaptures();
                    }
                    captureSession.stopRepeating();
                } catch (CameraAccessException e) {
                    Log.e(ns, "Error in stopCameraPreviewSynchronous():", e);
                }
                // The session is closed and cleared even when stopping it failed, so the next
                // startCameraPreview builds a new one.
                captureSession.close();
                captureSession = null;
            }
            // The reader is closed under imageReaderLock and set to null, so a later start creates
            // a fresh one sized for the current preview.
            synchronized (imageReaderLock) {
                if (imageReader != null) {
                    imageReader.close();
                    Debug.debug(ns, "mImageReader.close() finished");
                    imageReader = null;
                }
            }
        }

        private boolean isNexus7() {
            boolean result = false;
            if (Build.MODEL.equals("Nexus 7")) result = true;
            else if (Build.MODEL.equals("Nexus 5")) {
            }
            return result;
        }

        /**
         * Re-sends the current builder as the repeating request, used after changing a request
         * setting such as the flash mode.
         */
        private void updateRepeatingRequest() {
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                Log.e(ns, "Error in modifyCaptureSession:", e);
                // On failure the session is discarded and the preview marked stopped, so a later
                // start can rebuild it.
                captureSession.close();
                captureSession = null;
                previewStarted = false;
            }
        }

        /**
         * Readable AF mode names used in log messages; unlisted values give UNKNOWN.
         */
        String afModeName(int mode) {
            if (mode == CameraMetadata.CONTROL_AF_MODE_OFF) return "CONTROL_AF_MODE_OFF";
            if (mode == CameraMetadata.CONTROL_AF_MODE_AUTO) return "CONTROL_AF_MODE_AUTO";
            if (mode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                return "CONTROL_AF_MODE_CONTINUOUS_PICTURE";
            if (mode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                return "CONTROL_AF_MODE_CONTINUOUS_VIDEO";
            if (mode == CameraMetadata.CONTROL_AF_MODE_EDOF)
                return "CONTROL_AF_MODE_EDOF";
            if (mode == CameraMetadata.CONTROL_AF_MODE_MACRO)
                return "CONTROL_AF_MODE_MACRO";
            return "UNKNOWN";
        }

        /**
         * Runs on backgroundHandler for each image from the ImageReader. It acquires the image,
         * copies its Y plane into the direct frameBuffer, closes the image and passes buffer, size
         * and row stride to decodeBuffer, so only luminance reaches the decoder.
         */
        public void onImageAvailable(ImageReader reader) {
            Debug.verbose(ns, "onPreviewFrame()");
            Image image;
            try {
                // Acquiring can throw, for instance once stopPreviewSync has closed the reader;
                // the frame is then skipped.
                image = reader.acquireNextImage();
            } catch (Exception e) {
                Log.e(ns, "Could not acquire image: " + e);
                return;
            }
            // Even a dropped image has to be closed: the reader was created with room for one
            // image, so an unclosed image would hold back later frames.
            if (!decodingEnabled) {
                image.close();
                Debug.verbose(ns, "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }
            final int width = image.getWidth();
            final int height = image.getHeight();
            Debug.verbose(ns, "onPreviewFrame(" + width + " x " + height + ")");
            final Image.Plane[] planes = image.getPlanes();
            // Rows in the plane can be padded, so the stride is passed to decodeBuffer separately
            // from the width.
            final int rowStride = planes[0].getRowStride();
            // The whole Y buffer is copied, padding included, so its capacity and not width *
            // height sizes both copies.
            final int capacity = planes[0].getBuffer().capacity();
            if (nv21Buffer == null || nv21Buffer.length != capacity) {
                nv21Buffer = new byte[capacity];
            }
            // The bytes are copied out because the image is closed before decoding, which hands
            // its buffers back to the reader.
            planes[0].getBuffer().get(nv21Buffer, 0, capacity);
            if (frameBuffer == null || frameBuffer.capacity() != capacity) {
                frameBuffer = ByteBuffer.allocateDirect(capacity);
            }
            // Rewinding before the put writes from the start, and rewinding after leaves the
            // position at 0 for the decoder.
            frameBuffer.rewind();
            frameBuffer.put(nv21Buffer);
            frameBuffer.rewind();
            image.close();
            // Checked again after the copy, because stopDecoding may have run on another thread
            // meanwhile, for example from the UI.
            if (!decodingEnabled) {
                Debug.verbose(ns, "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }
            decodeBuffer(frameBuffer, width, height, rowStride);
        }

        @Override
        public void setDecoderResolution(Resolution resolution) {
            Debug.debug(ns, "setDecoderResolution(" + resolution + ")");
            // A running session is not reconfigured here; the new size takes effect once
            // configurePreviewSize runs again and the preview is restarted.
            if (decoderResolution != resolution) {
                // The preview size has to be determined again
                previewSize = null;
            }
            decoderResolution = resolution;
        }

        /**
         * Stops camera preview, but does not release the camera.
         */
        @Override
        public synchronized void stopCameraPreview(boolean shouldWait) {
            Debug.debug(ns, "stopCameraPreview(synchronous " + shouldWait + ")");
            // Cleared before the early return, so a start still waiting for a surface or size will
            // not run later.
            cameraPreviewRequested = false;
            if (!previewStarted) {
                Debug.debug(ns, "stopCameraPreview: mPreviewStarted is false, returning");
                return;
            }
            // Cleared here, before any posted stop runs, so a second stop call returns early.
            previewStarted = false;
            stopDecoding();
            if (shouldWait) {
                stopPreviewSync();
            } else {
                Debug.debug(ns, "stopCameraPreview: runInBackground stopCameraPreviewSynchronous");
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        stopPreviewSync();
                    }
                });

                if (isNexus7()) {
                    releaseCamera(shouldWait);
                }

            }
        }

        /**
         * Blocks the caller until the device opens or five seconds pass. It must not run on
         * cameraBackgroundThread, because the open result arrives on that thread through
         * stateCallback and the wait below would keep it from ever being delivered.
         */
        @Override
        public boolean openCamera() {
            Debug.debug(ns, "openCamera()");

            // Waits for a release in progress; after a timeout it only logs and carries on.
            if (!cameraClosedCondition.block(5000)) {
                Log.e(ns, "openCamera(): Timeout waiting for camera to close!");
            }

            // An already open device is reused without checking its facing again, which is why
            // setCameraType releases the device before changing cameraType.
            if (cameraDevice == null) {
                if (Thread.currentThread() == cameraBackgroundThread) {
                    throw new RuntimeException("openCamera() called on background thread!");
                }
            } else {
                return true;
            }

            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Returns from inside the loop for the first camera whose facing matches
                // cameraType; if none matches, the loop ends and false is returned.
                for (final String id : cameraManager.getCameraIdList()) {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                    final Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                    // Cameras that report no facing are skipped.
                    if (facing == null) {
                        continue;
                    }

                    if (cameraType == CameraType.FrontFacing && facing != CameraCharacteristics.LENS_FACING_FRONT)
                        continue;
                    if (cameraType == CameraType.BackFacing && facing != CameraCharacteristics.LENS_FACING_BACK)
                        continue;

                    final int hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                    if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                        Debug.debug(ns, "INFO_SUPPORTED_HARDWARE_LEVEL is FULL");
                    else if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                        Debug.debug(ns, "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY");
                    else if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                        Debug.debug(ns, "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED");

                    cameraOpenLatch = new CountDownLatch(1);
                    cameraManager.openCamera(id, stateCallback, backgroundHandler);
                    streamConfigMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // Runs before the device has opened; it needs only the stream configuration
                    // and the surface size, and does nothing until both exist.
                    configurePreviewSize();

                    Debug.debug(ns, "Waiting for camera to open...");
                    // The await result is not used: after a timeout cameraDevice is still null and
                    // false is returned.
                    cameraOpenLatch.await(5000, TimeUnit.MILLISECONDS);
                    return (cameraDevice != null);
                }
            } catch (Exception e) {
                // Access errors and a refused or interrupted open all end here and return false.
                Log.e(ns, "Error in openCamera: " + e);
            }
            return false;
        }

        /**
         * Uses the cameraManager obtained earlier by openCamera or hasCamera2Hardware; any
         * exception, a null manager included, gives false.
         */
        @Override
        public boolean supportsCameraType(CameraType cameraType) {
            try {
                for (final String id : cameraManager.getCameraIdList()) {
                    final Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                    if (facing == null) continue;
                    if (cameraType == CameraType.FrontFacing && facing == CameraCharacteristics.LENS_FACING_FRONT)
                        return true;
                    if (cameraType == CameraType.BackFacing && facing == CameraCharacteristics.LENS_FACING_BACK)
                        return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * Only records the mode; the AF settings are written into the request when the next
         * capture session is configured in startCameraPreview.
         */
        @Override
        public boolean setFocusMode(Focus focusMode) {
            if (supportsFocusMode(focusMode)) {
                CortexDecoderLibrary.this.focusMode = focusMode;
                return true;
            }
            return false;
        }

        /**
         * Starts the preview only when camera, view, preview size and surface texture are all
         * ready; otherwise it returns and relies on a later call, such as the restart that
         * configurePreviewSize posts. It builds a preview request with two targets, the view's
         * surface and a YUV ImageReader, and creates the capture session asynchronously on
         * backgroundHandler.
         */
        @SuppressWarnings("MissingPermission")
        @Override
        public synchronized void startCameraPreview() {
            Debug.debug(ns, "startCameraPreview()");
            // Recorded first so that the deferred paths below can resume the start later.
            cameraPreviewRequested = true;

            {
                // A failed open is tried once more before giving up.
                final boolean opened = openCamera();
                if (!opened) {
                    Log.e(ns, "startCameraPreview(): could not open camera!");
                    if (!openCamera()) return;
                }
            }

            if (textureView == null) {
                Log.e(ns, "startCameraPreview(): mCameraPreview is null!");
                return;
            }

            // configurePreviewSize posts restartPreviewIfRequested to the main thread once it has
            // chosen a size, which calls this method again.
            if (previewSize == null) {
                Debug.debug(ns, "startCameraPreview(): camera preview size not yet known");
                configurePreviewSize();
                return;
            }

            if (textureView.getSurfaceTexture() == null) {
                Debug.debug(ns, "startCameraPreview(): surface texture not yet created");
                return;
            }

            if (previewStarted) {
                Debug.debug(ns, "startCameraPreview(): preview already started!");
                return;
            }

            // Set before the session exists so concurrent calls stop at the check above; each
            // failure path below clears it again.
            previewStarted = true;

            try {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                final SurfaceTexture texture2 = textureView.getSurfaceTexture();
                Debug.debug(ns, "texture.setDefaultBufferSize(" + previewSize.width + ", " + previewSize.height + ");");
                // The texture buffer is sized to previewSize, the same size configureTransform and
                // CameraPreview.onMeasure work from.
                texture2.setDefaultBufferSize(previewSize.width, previewSize.height);
                final Surface surface = new Surface(texture2);
                requestBuilder.addTarget(surface);

                // The image reader keeps the aspect ratio of the preview
                final double desiredAspectRatio = 1.0 * previewSize.height / previewSize.width;
                currentSizeOfDecoderVideo();
                // The image reader size is matched to the preview's area and ratio among
                // YUV_420_888 outputs; a 1280x720 preview with ratio 0.5625 asks for the output
                // closest to 1280x720.
                final Size imageReaderSize = findClosestAspectRatioSize(streamConfigMap.getOutputSizes(ImageFormat.YUV_420_888),
                        previewSize, desiredAspectRatio);

                // maxImages is 1, so onImageAvailable has to close each image before the next one
                // can be acquired.
                imageReader = ImageReader.newInstance(imageReaderSize.width, imageReaderSize.height,
                        ImageFormat.YUV_420_888, 1);
                imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
                requestBuilder.addTarget(imageReader.getSurface());

                Debug.debug(ns, "surfacePreviewSize(" + previewSize.width + ", " + previewSize.height + ");");
                Debug.debug(ns, "imageReaderSize(" + imageReaderSize.width + ", " + imageReaderSize.height + ");");
                Debug.debug(ns, "startCameraPreview(): Creating capture session");

                // These callbacks run on backgroundHandler after createCaptureSession below.
                final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // A release may have closed the device while the session was being
                        // configured; then the session is not used.
                        if (null == cameraDevice) {
                            Debug.verbose(ns, "sessionCallback.onConfigured(): Camera already closed");
                            return;
                        }

                        captureSession = session;
                        try {
                            // Focus_Normal prefers continuous-picture AF and falls back to
                            // continuous-video; Focus_Fix_Far turns AF off with focus distance 0,
                            // which camera2 defines as infinity; other modes keep the template's
                            // AF settings.
                            if (focusMode == Focus.Focus_Normal) {
                                if (isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                } else {
                                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                }
                            } else if (focusMode == Focus.Focus_Fix_Far) {
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0f);
                            }

                            final CaptureRequest previewRequest = requestBuilder.build();
                            // The repeating request carries captureCallback, so each completed
                            // frame feeds onAfStateChanged.
                            session.setRepeatingRequest(previewRequest,
                                    captureCallback, backgroundHandler);
                        } catch (CameraAccessException e) {
                            Log.e(ns, "Error in onConfigured(session):", e);
                            previewStarted = false;
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        Debug.verbose(ns, "sessionCallback.onConfigureFailed()");
                        previewStarted = false;
                    }
                };
                // Each target added to requestBuilder above must be one of these session outputs.
                cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), sessionCallback, backgroundHandler);
            } catch (Exception e) {
                Log.e(ns, "Error in startCameraPreview:", e);
                previewStarted = false;
            }

        }

        /**
         * Records the state and, when a session exists, sends the flash mode in a new repeating
         * request. Without a session only torchEnabled changes.
         */
        @Override
        public void setTorch(boolean on) {
            Debug.debug(ns, "setTorch(" + on + ")");
            torchEnabled = on;
            if (null != captureSession) {
                if (torchEnabled) {
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                } else {
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
                updateRepeatingRequest();
            }
        }

        /**
         * Switches lenses by stopping decoding and preview, releasing the device inline, opening
         * the other lens, then restoring preview and decoding if they were active. Returns false
         * when the new lens cannot be opened, with cameraType already changed.
         */
        @Override
        public boolean setCameraType(CameraType cameraType) {
            if (supportsCameraType(cameraType)) {
                if (CortexDecoderLibrary.this.cameraType != cameraType) {
                    boolean oldDecoding = decodingEnabled;
                    // Captured before stopCameraPreview clears both flags.
                    final boolean oldPreview = cameraPreviewRequested || previewStarted;
                    stopDecoding();
                    stopCameraPreview(true);
                    // Called directly rather than through releaseCamera so the device is closed
                    // before openCamera runs on this same thread.
                    releaseCameraSynchronous();
                    CortexDecoderLibrary.this.cameraType = cameraType;
                    final boolean opened = openCamera();
                    if (!opened) return false;
                    if (oldPreview) {
                        startCameraPreview();
                    }
                    if (oldDecoding) {
                        startDecoding();
                    }
                } else {
                    CortexDecoderLibrary.this.cameraType = cameraType;
                }
                return true;
            }
            return false;
        }

        /**
         * Focus_Normal is accepted when any of continuous-picture, continuous-video or auto AF is
         * advertised; Focus_Far falls through to false.
         */
        @Override
        public boolean supportsFocusMode(Focus focusMode) {
            if (focusMode == Focus.Focus_Fix_Normal) return hasFixedFocus();
            if (focusMode == Focus.Focus_Fix_Far) return isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_OFF);
            if (focusMode == Focus.Focus_Normal) {
                return isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                        || isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                        || isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_AUTO);
            }
            return false;
        }

        /**
         * Creates the TextureView, listens for its surface and opens the camera on the calling
         * thread. The listener drives the deferred start: a new surface records surfaceSize and
         * triggers configurePreviewSize, and a size change reapplies the transform.
         */
        public void initPreview() {
            getCameraPreview();
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surfaceSize = new Size(width, height);
                    configurePreviewSize();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself; no
                    // camera stop is triggered here.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            // This open happens during construction and blocks for up to five seconds; it must not
            // run on cameraBackgroundThread.
            openCamera();
        }

        /**
         * Stops the preview and then closes the device, inline when synchronousStop is set and
         * otherwise on the background thread.
         */
        @Override
        public synchronized void releaseCamera(boolean shouldWait) {
            Debug.debug(ns, "releaseCamera(synchronous " + shouldWait + ")");
            stopCameraPreview(synchronousStop);
            Debug.debug(ns, "releaseCamera(): mCameraIsStopping.block(1)");
            // block(1) acts as a near-instant check: a closed condition means an earlier release
            // has not finished, so this call returns without queuing another.
            if (!cameraClosedCondition.block(1)) {
                Log.i(ns, "releaseCamera(): releaseCamera() already pending");
                return;
            }
            // Closed here and opened by releaseCameraSynchronous, so openCamera waits until the
            // device is gone.
            cameraClosedCondition.close();
            if (synchronousStop) {
                releaseCameraSynchronous();
            } else {
                Debug.debug(ns, "releaseCamera(): runInBackground releaseCameraSynchronous()");
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        releaseCameraSynchronous();
                    }
                });
            }
        }

        /**
         * Reads the flash flag of the last examined camera; needs openCamera to have set
         * cameraCharacteristics.
         */
        @Override
        public boolean hasTorch() {
            return cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }

        /**
         * Only opens the frame gate; the preview must be running for images to arrive.
         */
        @Override
        public void startDecoding() {
            Debug.debug(ns, "startDecoding()");
            decodingEnabled = true;
        }

        @Override
        public void stopDecoding() {
            Debug.debug(ns, "stopDecoding()");
            decodingEnabled = false;
        }

        @Override
        public Size getPreviewSize() {
            return previewSize;
        }

        /**
         * One view per instance, so repeated calls return the same TextureView.
         */
        @Override
        public View getCameraPreview() {
            if (null == textureView) {
                textureView = new CameraPreview(context);
            }
            return textureView;
        }

        /**
         * Combines the display rotation with the sensor orientation. For a back camera with sensor
         * 90 and display 90 the result is (90 - 90 + 360) % 360 = 0; for a front camera the sum is
         * mirrored, so sensor 270 and display 0 give (360 - 270) % 360 = 90.
         */
        @Override
        public int getDisplayRotation() {
            int displayRotation = 0;

            @SuppressWarnings("ConstantConditions")
            final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();

            switch (rotation) {
                case Surface.ROTATION_90:
                    displayRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    displayRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    displayRotation = 270;
                    break;
                default:
                    break;
            }

            final int cameraRotation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Debug.debug(ns, "Camera rotation " + cameraRotation);
            Debug.debug(ns, "Display rotation " + displayRotation);

            if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                return (360 - (cameraRotation + displayRotation) % 360) % 360;
            }
            return (cameraRotation - displayRotation + 360) % 360;
        }

        /**
         * Determines the preview size once the surface size is known.
         */
        void configurePreviewSize() {
            if (streamConfigMap == null) {
                Log.e(ns, "tryConfigPreviewSize(): mCameraConfigs is null!");
                return;
            }
            // Runs once per size: it needs the surface size, and stops when a preview size already
            // exists until setDecoderResolution clears it.
            if (surfaceSize == null || previewSize != null) {
                return;
            }

            final Size desiredSize = currentSizeOfDecoderVideo();

            // The surface is measured in view coordinates, so it is turned into camera orientation
            // first: a 1080x1920 surface at rotation 90 becomes 1920x1080, giving the ratio 1080 /
            // 1920 = 0.5625.
            final Size surfaceRotated = adjustSizeForRotation(surfaceSize);
            final double aspectRatio = 1.0 * surfaceRotated.height / surfaceRotated.width;

            // The preview size keeps the surface's ratio and the decoder resolution's area among
            // SurfaceTexture outputs.
            previewSize = findClosestAspectRatioSize(streamConfigMap.getOutputSizes(SurfaceTexture.class),
                    desiredSize, aspectRatio);

            // Layout has to run on the UI thread and this method is also reached from openCamera
            // on the caller's thread, so both steps go through mainHandler; requestLayout lets
            // CameraPreview measure with the new previewSize before the restart.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    textureView.requestLayout();
                    restartPreviewIfRequested();
                }
            });
        }

        /**
         * True when any camera passes isFocusDistanceSupported, that is, it reports FULL hardware,
         * or a level other than LEGACY with a positive minimum focus distance. The constructor
         * uses this to choose Camera2 over Camera1.
         */
        public boolean hasCamera2Hardware() {
            if (null == cameraManager) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }

            try {
                for (String cameraID : cameraManager.getCameraIdList()) {
                    if (isFocusDistanceSupported(cameraManager.getCameraCharacteristics(cameraID))) {
                        return true;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * TextureView that sizes itself to cover its parent at the preview's aspect ratio, centres
         * the overflow with translations, and derives the default region of interest from the part
         * that stays visible.
         */
        public class CameraPreview extends TextureView {

            private CameraPreview(Context context) {
                super(context);
                Debug.debug("CDL.CameraPreview", "CameraPreview(Context)");
            }

            @SuppressLint("DrawAllocation")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Debug.debug("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                final int maxWidth = getMeasuredWidth();
                final int maxHeight = getMeasuredHeight();
                Debug.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + maxWidth + " x " + maxHeight);

                // Null until configurePreviewSize has run, in which case the default measurement
                // stands.
                final Size rotatedPreviewResolution = adjustSizeForRotation(previewSize);
                if (rotatedPreviewResolution == null) {
                    return;
                }
                final int imageWidth = rotatedPreviewResolution.width;
                final int imageHeight = rotatedPreviewResolution.height;
                Debug.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);

                // Scale the image so that it covers the whole view, keeping its aspect ratio
                final int scaledWidth;
                final int scaledHeight;
                // Comparing cross products avoids division: for a 1080x2160 view and a 720x1280
                // image, 1080 * 1280 = 1382400 is less than 2160 * 720 = 1555200, so the height
                // stays 2160 and the width grows to 720 * 2160 / 1280 = 1215.
                if (maxWidth * imageHeight < maxHeight * imageWidth) {
                    scaledWidth = imageWidth * maxHeight / imageHeight;
                    scaledHeight = maxHeight;
                } else {
                    scaledHeight = imageHeight * maxWidth / imageWidth;
                    scaledWidth = maxWidth;
                }

                setMeasuredDimension(scaledWidth, scaledHeight);
                Debug.debug("CDL.CameraPreview", "onMeasure: window final size: " + scaledWidth + " x " + scaledHeight);
                // Negative when the image is larger than the view; in the example (1080 - 1215) /
                // 2 = -67.5, shifting the view left to centre the crop.
                final float xOffset = (maxWidth - scaledWidth) / 2.0f;
                final float yOffset = (maxHeight - scaledHeight) / 2.0f;
                Debug.debug("CDL.CameraPreview", String.format("onMeasure: offset %f %f", xOffset, yOffset));
                setTranslationX(xOffset);
                setTranslationY(yOffset);

                // Image pixels per view pixel; 1280 / 2160, about 0.593, in the example.
                final double scaleFactor = 1.0 * imageHeight / scaledHeight;

                // The visible part of the view, in image pixels. left and top are the cropped
                // margins; the third and fourth values are handed to setDefaultRegionOfInterest
                // as width and height, not as right and bottom.
                final Rect roIRectangle = new Rect((int) (-xOffset * scaleFactor),
                        (int) (-yOffset * scaleFactor), (int) (maxWidth * scaleFactor),
                        (int) (scaleFactor * maxHeight));

                // The rectangle was computed in display orientation and is transposed back into
                // camera frame coordinates when the rotation is 90 or 270.
                final Rect rotatedRoIRectangle = adjustRectForRotation(roIRectangle);

                setDefaultRegionOfInterest(rotatedRoIRectangle.left, rotatedRoIRectangle.top,
                        rotatedRoIRectangle.right, rotatedRoIRectangle.bottom);
            }
        }
    }

    // Camera back end for the older android.hardware.Camera API, used when Camera2 is unavailable
    // or excluded. It opens the camera on the background thread, shows frames in a SurfaceView,
    // receives NV21 preview frames through onPreviewFrame and decodes their Y plane, with access
    // to the camera object serialized through lock.
    @SuppressWarnings("deprecation")
    class Camera1 implements Camera.PreviewCallback, CameraImpl {

        private static final String ns = "CDL.Camera1";
        private Camera camera;
        private CameraPreview cameraPreview;
        /**
         * Index passed to Camera.open; getDisplayRotation reads this camera's orientation and
         * facing.
         */
        private int cameraId;
        /**
         * Flash and focus modes are cached at open and dropped on a lens switch; null means not
         * yet known, which makes hasTorch and hasFocusMode open the camera first.
         */
        private List flashModes;
        /**
         * Reused luminance buffers, reallocated only when the frame size changes; grayByteBuffer
         * is the direct buffer given to the decoder.
         */
        private byte[] grayBuffer;
        private ByteBuffer grayByteBuffer;
        /**
         * Guards the camera object across open, preview start and stop, release, parameter changes
         * and frame decoding, which run on different threads.
         */
        private final Object lock = new Object();
        private List focusModes = null;
        /**
         * True between an autoFocus call and its callback; onPreviewFrame drops frames meanwhile,
         * and stopPreviewSync clears it.
         */
        boolean autoFocusing = false;
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                startAutoFocus();
            }
        };
        Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Debug.verbose(ns, "onAutoFocus(" + success + ")");
                autoFocusing = false;
            }
        };
        private boolean decodingEnabled = false;

        /**
         * Unlike Camera2, construction does no work; the camera opens lazily on first use, for
         * example through getPreviewSize, hasTorch or startCameraPreview.
         */
        private Camera1() {
        }

        /**
         * Sizes both buffers to width * height bytes, one byte per luminance sample; a 1280x720
         * frame needs 921600 bytes.
         */
        private void allocateBuffers(int width, int height) {
            final int imageSize = width * height;
            final long startTime = System.currentTimeMillis();
            if (grayBuffer == null || grayBuffer.length != imageSize) {
                grayBuffer = new byte[imageSize];
                grayByteBuffer = ByteBuffer.allocateDirect(imageSize);
            }
            Debug.verbose(ns, "Allocation time " + (System.currentTimeMillis() - startTime) + " ms");
        }

        /**
         * Opens the camera if the focus list is still unknown; any error, including a camera that
         * reports no list, gives false.
         */
        private boolean hasFocusMode(String mode) {
            try {
                if (focusModes == null && !openCamera()) {
                    return false;
                }
                for (Object o : focusModes) {
                    if (((String) o).equals(mode)) return true;
                }
                return false;
            } catch (Exception e) {
                Log.e(ns, "Error in hasFocusMode(" + mode + "): " + e);
            }
            return false;
        }

        /**
         * Applies the mode and at once asks for auto focus, which only starts for the auto mode
         * with a running preview. Any exception, a rejected parameter set included, reports false
         * so setFocusMode can try the next mode.
         */
        private boolean setFocusModeSafely(String mode) {
            try {
                synchronized (lock) {
                    final Camera.Parameters p = camera.getParameters();
                    p.setFocusMode(mode);
                    camera.setParameters(p);
                    startAutoFocus();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Opens a camera whose facing matches cameraType and caches its capabilities. It runs on
         * cameraBackgroundThread, so the platform delivers this camera's preview callbacks to that
         * thread's looper. Returns whether a camera object is held afterwards.
         */
        final boolean openCameraSynchronous() {
            Debug.debug(ns, "openCameraSynchronous()");

            synchronized (lock) {
                final int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; ++i) {
                    final Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);

                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraType != CameraType.BackFacing)
                        continue;
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraType != CameraType.FrontFacing)
                        continue;

                    Debug.debug(ns, "mCamera = Camera.open(" + i + ")");
                    try {
                        // Camera.open throws when the camera is busy or unavailable; the catch
                        // below logs it and the loop moves on.
                        camera = Camera.open(i);
                        if (camera == null) {
                            Log.e(ns, "Could not open camera!");
                            return false;
                        }
                        cameraId = i;
                        final Camera.Parameters parameters = camera.getParameters();
                        flashModes = parameters.getSupportedFlashModes();
                        focusModes = parameters.getSupportedFocusModes();
                        // On models where needsPreviewCallbackReset is true, the preview callback
                        // is installed once per open instead of once per preview start.
                        if (needsPreviewCallbackReset()) {
                            Debug.debug(ns, "mCamera.setPreviewCallback(this)");
                            camera.setPreviewCallback(this);
                        }
                        // Re-applies the stored resolution now that a camera exists to receive it.
                        setDecoderResolution(decoderResolution);
                        // The preview view measures itself from the camera's preview size, so it
                        // is asked to lay out again on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cameraPreview != null) {
                                    cameraPreview.requestLayout();
                                }
                            }
                        });
                        setCenterFocusArea();
                    } catch (Exception e) {
                        Log.e(ns, "Camera.open(): " + e);
                    }
                }
                return camera != null;
            }
        }

        /**
         * Stops the preview under lock; errors are logged and swallowed so a following release can
         * still run.
         */
        final void stopPreviewSync() {
            Debug.debug(ns, "stopCameraPreviewSynchronous()");
            try {
                synchronized (lock) {
                    if (camera == null) {
                        Log.e(ns, "stopCameraPreviewSynchronous(): mCamera is null!");
                    } else {
                        // The reverse of the rule in startCameraPreview: the callback is cleared
                        // here only on devices that keep it for the camera's whole lifetime.
                        if (!needsPreviewCallbackReset()) {
                            Debug.debug(ns, "mCamera.setPreviewCallback(null)");
                            camera.setPreviewCallback(null);
                        }
                        Debug.debug(ns, "mCamera.stopPreview()");
                        camera.stopPreview();
                        // Stopping the preview ends any auto-focus run, so the flag is reset here
                        // too.
                        autoFocusing = false;
                    }
                }
            } catch (Exception e) {
                Log.e(ns, "Error in stopCameraPreviewSynchronous():", e);
            }
        }

        /**
         * Whether stopping the preview should also release the camera. True by default; false for
         * a few models named by Build.MODEL, one of them only up to SDK 21.
         */
        private boolean shouldReleaseOnStop() {
            boolean result = true;
            if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT >= 22)
                result = true;
            else if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT <= 21)
                result = false;
            else if (Build.MODEL.equals("SAMSUNG-SM-G900A"))
                result = false;
            else if (Build.MODEL.equals("SAMSUNG-SM-G920A"))
                result = false;
            else if (Build.MODEL.equals("HP Pro Slate 8"))
                result = true;
            return result;
        }

        /**
         * True only for one model on SDK 21 or 22. When true the preview callback is set at open
         * and cleared at release; otherwise it is set in startCameraPreview and cleared in
         * stopPreviewSync.
         */
        private boolean needsPreviewCallbackReset() {
            boolean result = false;
            if (Build.MODEL.equals("SAMSUNG-SM-G920A"))
                result = false;
            else if (Build.MODEL.equals("SAMSUNG-SM-G900A"))
                result = false;
            else if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT == 21)
                result = true;
            else if (Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT == 22)
                result = true;

            return result;
        }

        // Focus area in the center; the camera's range is -1000 to 1000
        private void setCenterFocusArea() {
            final List<Camera.Area> list = new ArrayList<>();
            final Rect rect = new Rect(-250, -250, 250, 250);
            final int weight = 1000;
            list.add(new Camera.Area(rect, weight));
            try {
                camera.getParameters().setFocusAreas(list);
            } catch (Exception e) {
                // Not supported
            }
        }

        /**
         * Gives null when the camera is null or its parameters cannot be read.
         */
        private String getFocusMode() {
            String result = null;
            try {
                result = camera.getParameters().getFocusMode();
            } catch (Exception e) {
                // Do nothing
            }
            return result;
        }

        /**
         * Starts a single auto-focus run only when a camera is open, its focus mode is auto and
         * the preview runs; continuous modes need no trigger. Errors are logged.
         */
        final void startAutoFocus() {
            Debug.debug(ns, "startAutoFocus() mCamera=" + camera
                    + " mFocusMode=" + focusMode +
                    " mPreviewStarted=" + previewStarted);

            if (camera != null && "auto".equals(getFocusMode())
                    && previewStarted) {
                try {
                    Debug.debug(ns, "mCamera.autoFocus(autoFocusCallback)");
                    camera.autoFocus(autoFocusCallback);
                    autoFocusing = true;
                } catch (Exception e) {
                    Log.e(ns, "mCamera.autoFocus(autoFocusCallback): " + e);
                }
            } else {
                Debug.debug(ns, "Skipping mCamera.autoFocus(autoFocusCallback)");
            }
        }

        /**
         * SurfaceView for the Camera1 preview. It sizes itself to cover its parent at the camera's
         * aspect ratio and starts or stops the preview as its surface appears and goes away.
         */
        public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
            private CameraPreview(Context context) {
                super(context);
                Debug.debug("CDL.CameraPreview", "CameraPreview(Context)");

                // Get notified when the underlying surface is created and destroyed
                surfaceHolder = getHolder();
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            @SuppressLint("DrawAllocation")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Debug.debug("CDL.CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                final int maxWidth = getMeasuredWidth();
                final int maxHeight = getMeasuredHeight();
                Debug.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + maxWidth + " x " + maxHeight);
                // Camera1.getPreviewSize opens the camera if needed, so measuring can open it;
                // null means it could not be opened.
                final Size cameraSize = cameraImpl.getPreviewSize();
                if (cameraSize == null) {
                    return;
                }
                int imageWidth = cameraSize.width;
                int imageHeight = cameraSize.height;

                final int displayRotation = Camera1.this.getDisplayRotation();

                // For rotations of 90 and 270 the camera size is swapped, so 1280x720 becomes
                // 720x1280 before it is compared with the view.
                if (displayRotation == 90 || displayRotation == 270) {
                    final int tmp = imageWidth;
                    imageWidth = imageHeight;
                    imageHeight = tmp;
                }

                Debug.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);

                // Scale the image so that it covers the whole view, keeping its aspect ratio
                final int scaledWidth;
                final int scaledHeight;
                if (maxWidth * imageHeight < maxHeight * imageWidth) {
                    scaledWidth = imageWidth * maxHeight / imageHeight;
                    scaledHeight = maxHeight;
                } else {
                    scaledHeight = imageHeight * maxWidth / imageWidth;
                    scaledWidth = maxWidth;
                }

                setMeasuredDimension(scaledWidth, scaledHeight);
                Debug.debug("CDL.CameraPreview", "onMeasure: window final size: " + scaledWidth + " x " + scaledHeight);
                final float xOffset = (maxWidth - scaledWidth) / 2.0f;
                final float yOffset = (maxHeight - scaledHeight) / 2.0f;
                Debug.debug("CDL.CameraPreview", String.format("onMeasure: offset %f %f", xOffset, yOffset));
                setTranslationX(xOffset);
                setTranslationY(yOffset);

                final double scaleFactor = 1.0 * imageHeight / scaledHeight;

                // Worked through: a 1080x2160 view over a 720x1280 image scales to 1215x2160 with
                // xOffset -67.5 and scale 1280 / 2160, giving left 40, top 0, width 640 and height
                // 1280, so image columns 40 to 680 are visible.
                final Rect roIRectangle = new Rect((int) (-xOffset * scaleFactor),
                        (int) (-yOffset * scaleFactor), (int) (maxWidth * scaleFactor),
                        (int) (scaleFactor * maxHeight));

                final Rect rotatedRoIRectangle = adjustRectForRotation(roIRectangle);

                // After transposing at rotation 90 the example becomes left 0, top 40, width 1280
                // and height 640 in the 1280x720 camera frame.
                setDefaultRegionOfInterest(rotatedRoIRectangle.left, rotatedRoIRectangle.top,
                        rotatedRoIRectangle.right, rotatedRoIRectangle.bottom);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder,
                                       int format, int width, int height) {
                Debug.debug("CDL.CameraPreview", "surfaceChanged(" + width + ", " + height + ")");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Debug.debug("CDL.CameraPreview", "surfaceCreated()");
                // The flag is set before restarting, because startCameraPreview starts the
                // preview only when the surface exists.
                surfaceCreated = true;
                restartPreviewIfRequested();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Debug.debug("CDL.CameraPreview", "surfaceDestroyed");
                // The flag is cleared first, so a start attempted during the stop does not use the
                // departing surface.
                surfaceCreated = false;
                Camera1.this.stopCameraPreview(synchronousStop);
            }
        }

        /**
         * Stores the resolution and, when a camera is open, applies the closest supported preview
         * size. Matching the picture size is tried separately, so a camera that rejects it keeps
         * the new preview size.
         */
        @Override
        public void setDecoderResolution(Resolution resolution) {
            Debug.debug(ns, "setDecoderResolution(" + resolution + ")");
            decoderResolution = resolution;
            // The resolution is applied to the camera only when it is open
            if (null != camera) {
                try {
                    final Size desiredSize = resolutionToSize(resolution);
                    final Size actualSize = DecoderUtils.closestCameraSize(camera,
                            desiredSize.width, desiredSize.height);
                    final Camera.Parameters p = camera.getParameters();
                    Debug.debug(ns, "p.setPreviewSize(" + actualSize.width + ", " + actualSize.height + ")");
                    p.setPreviewSize(actualSize.width, actualSize.height);
                    camera.setParameters(p);
                    try {
                        p.setPictureSize(actualSize.width, actualSize.height);
                        camera.setParameters(p);
                    } catch (Exception e) {
                        Log.e(ns, "Could not set picture size to match preview size: " + e);
                    }
                } catch (Exception e) {
                    Log.e(ns, "setDecoderResolution(" + resolution + "):" + e);
                }
            }
        }

        /**
         * Stops camera preview; the camera is released only on some devices.
         */
        @Override
        public void stopCameraPreview(boolean synchronousStopMode) {
            Debug.debug(ns, "stopCameraPreview(synchronous " + synchronousStopMode + ")");
            // Cleared even when nothing runs, so a later surfaceCreated does not restart the
            // preview.
            cameraPreviewRequested = false;
            if (null == camera
                    || !previewStarted) {
                Debug.debug(ns, "stopCameraPreview(): Preview is already stopped");
                return;
            }
            // torchEnabled is left unchanged, so the next startCameraPreview turns the torch back
            // on.
            setTorch(false);
            previewStarted = false;
            // Cancelled on the calling thread before the stop itself is scheduled.
            camera.cancelAutoFocus();
            Debug.debug(ns, "cancelled auto focus");
            try {
                if (synchronousStopMode) {
                    stopPreviewSync();
                } else {
                    // Posted to the background thread; when a release follows,
                    // releaseCamera(false) posts after this, so the looper stops the preview
                    // first.
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            stopPreviewSync();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(ns, "Error in stopCameraPreview(): " + e);
            }
            if (shouldReleaseOnStop()) {
                releaseCamera(synchronousStopMode);
            }
        }

        /**
         * Copies the Y plane of an NV21 frame into the direct buffer and decodes it. NV21 stores
         * width * height luminance bytes first, then interleaved chroma, so a 1280x720 frame of
         * 1382400 bytes contributes its first 921600. Called from onPreviewFrame while lock is
         * held.
         */
        public void decodeNv21Frame(byte[] frame) {
            Debug.verbose(ns, "onPreviewFrame2()");
            if (!decodingEnabled) {
                Debug.verbose(ns, "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }
            final long t1 = System.currentTimeMillis();
            // The size is read from the camera on every frame, because a resolution change alters
            // the frame layout.
            final Camera.Size s = camera.getParameters().getPreviewSize();
            final int width = s.width;
            final int height = s.height;
            allocateBuffers(width, height);
            grayByteBuffer.rewind();
            // Only the luminance plane is copied
            grayByteBuffer.put(frame, 0, width * height);
            grayByteBuffer.rewind();
            Debug.verbose(ns, "NV21 to grayscale conversion time " + (System.currentTimeMillis() - t1) + " ms");
            // Checked again because stopDecoding may run on another thread during the copy.
            if (!decodingEnabled) {
                Debug.verbose(ns, "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }
            // NV21 rows are unpadded, so the width doubles as the stride.
            decodeBuffer(grayByteBuffer, width, height, width);
        }

        /**
         * Blocks the caller until the camera opens or five seconds pass. Synchronized on this
         * Camera1, so concurrent open requests are handled one after another.
         */
        @Override
        public synchronized boolean openCamera() {
            Debug.debug(ns, "openCamera()");
            if (!cameraClosedCondition.block(5000)) {
                Log.e(ns, "openCamera(): Timeout waiting for camera to close!");
            }
            if (null != camera) {
                return true;
            }
            // On the background thread the open must run inline: posting it and then waiting would
            // block the very looper that has to run the posted task.
            if (Thread.currentThread() == cameraBackgroundThread) {
                Log.w(ns, "openCamera() called on background thread!");
                return openCameraSynchronous();
            }

            final CountDownLatch latch = new CountDownLatch(1);
            // Single-element array so the posted runnable can hand back its result.
            final boolean[] opened = new boolean[1];
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    opened[0] = openCameraSynchronous();
                    latch.countDown();
                }
            });
            Debug.debug(ns, "Waiting for camera to open...");
            try {
                // A timeout is not reported separately; the checks below simply find no camera.
                latch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(ns, "Timeout waiting for camera to open");
                return false;
            }
            return opened[0] && camera != null;
        }

        /**
         * Checks only the reported facing of each camera index and opens nothing.
         */
        @Override
        public boolean supportsCameraType(CameraType cameraType) {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; ++i) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraType == CameraType.BackFacing)
                    return true;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraType == CameraType.FrontFacing)
                    return true;
            }
            return false;
        }

        /**
         * Opens the camera if needed and, for Focus_Normal, tries continuous-picture, then
         * continuous-video, then auto, keeping the first one the camera accepts. focusMode changes
         * only on success; other modes return false.
         */
        @Override
        public boolean setFocusMode(Focus focusMode) {
            boolean result = false;
            boolean available;
            Debug.debug(ns, "setFocus(" + focusMode + ")");

            if (cameraImpl.openCamera()) {
                try {
                    switch (focusMode) {
                        case Focus_Normal:
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                Debug.debug(ns, "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                                available = setFocusModeSafely(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                if (available) {
                                    CortexDecoderLibrary.this.focusMode = focusMode;
                                    result = true;
                                    break;
                                }
                            }
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                Debug.debug(ns, "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
                                available = setFocusModeSafely(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                if (available) {
                                    CortexDecoderLibrary.this.focusMode = focusMode;
                                    result = true;
                                    break;
                                }
                            }
                            Debug.debug(ns, "setFocusMode(FOCUS_MODE_AUTO)");
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                Debug.debug(ns, "setFocusMode(FOCUS_MODE_AUTO)");
                                available = setFocusModeSafely(Camera.Parameters.FOCUS_MODE_AUTO);
                                if (available) {
                                    CortexDecoderLibrary.this.focusMode = focusMode;
                                    result = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.e(ns, "setFocus: " + e);
                }
            }
            return result;
        }

        /**
         * Starts preview; safe to call when the preview is already running.
         */
        @Override
        public void startCameraPreview() {
            Debug.debug(ns, "startCameraPreview()");
            // Recorded before the early return so surfaceCreated can restart the preview later.
            cameraPreviewRequested = true;
            if (previewStarted) {
                Debug.debug(ns, "startCameraPreview() preview already started");
                return;
            }
            try {
                // openCamera blocks until the background thread has opened the camera or five
                // seconds pass.
                final boolean opened = openCamera();
                if (opened) {
                    synchronized (lock) {
                        Debug.debug(ns, "mHolder " + surfaceHolder);
                        Debug.debug(ns, "mSurfaceCreated " + surfaceCreated);
                        // Without a surface the camera stays open and the preview waits for
                        // surfaceCreated, which calls restartPreviewIfRequested.
                        if (null != surfaceHolder
                                && surfaceCreated) {
                            Debug.debug(ns, "mCamera.setPreviewDisplay(mHolder)");
                            camera.setPreviewDisplay(surfaceHolder);
                        }
                        // The display orientation is set on each start, so a rotation change
                        // between starts is picked up.
                        final int displayRotation = getDisplayRotation();
                        Debug.debug(ns, "mCamera.setDisplayOrientation(" + displayRotation + ")");
                        camera.setDisplayOrientation(displayRotation);
                        if (surfaceCreated) {
                            Debug.debug(ns, "mCamera.startPreview()");
                            camera.startPreview();
                            previewStarted = true;
                            // previewStarted is already true here, which setFocusMode needs: it
                            // ends in startAutoFocus, and that only runs an auto-focus pass while
                            // the preview is marked as started.
                            setTorch(torchEnabled);
                            setFocusMode(focusMode);
                        }
                        // Per-preview callback registration for models that do not keep it for the
                        // camera's lifetime; it is set even when the preview did not start.
                        if (!needsPreviewCallbackReset()) {
                            Debug.debug(ns, "mCamera.setPreviewCallback(this)");
                            camera.setPreviewCallback(this);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(ns, "startCameraPreview: " + e);
            }
        }

        /**
         * Parameter errors, such as a camera without torch support, are logged and the camera
         * keeps its previous flash mode.
         */
        @Override
        public void setTorch(boolean on) {
            Debug.debug(ns, "setTorch(" + on + ")");

            if (camera != null) {
                try {
                    final Camera.Parameters p = camera.getParameters();
                    final String flashMode;

                    if (on) {
                        Debug.verbose(ns, "parameters.setFlashMode(FLASH_MODE_TORCH)");
                        flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                    } else {
                        Debug.verbose(ns, "parameters.setFlashMode(FLASH_MODE_OFF)");
                        flashMode = Camera.Parameters.FLASH_MODE_OFF;
                    }

                    p.setFlashMode(flashMode);
                    camera.setParameters(p);
                } catch (RuntimeException e) {
                    Log.e(ns, "Could not set flash mode to " + on + ":" + e);
                }
            }
        }

        /**
         * Lens switch: when a camera is open it is stopped and released inline, cameraType
         * changes, the new lens opens and preview and decoding resume if they were active. With no
         * open camera only cameraType and the caches change.
         */
        @Override
        public boolean setCameraType(CameraType cameraType) {
            if (supportsCameraType(cameraType)) {
                if (CortexDecoderLibrary.this.cameraType != cameraType) {
                    boolean oldDecoding = decodingEnabled;
                    boolean oldPreview = cameraPreviewRequested || previewStarted;
                    boolean oldCameraOpen = null != camera;
                    if (oldCameraOpen) {
                        stopDecoding();
                        stopCameraPreview(true);
                        releaseCamera(true);
                    }
                    CortexDecoderLibrary.this.cameraType = cameraType;
                    // The cached lists belong to the old lens and are dropped so the next queries
                    // read the new one.
                    flashModes = null;
                    focusModes = null;
                    if (oldCameraOpen) {
                        final boolean opened = openCamera();
                        if (!opened) return false;
                        if (oldPreview) {
                            startCameraPreview();
                        }
                        if (oldDecoding) {
                            startDecoding();
                        }
                    }
                } else {
                    CortexDecoderLibrary.this.cameraType = cameraType;
                }
                return true;
            }
            return false;
        }

        /**
         * Focus_Normal needs one of continuous-picture, continuous-video or auto; Focus_Fix_Far
         * needs the fixed mode; other modes are reported unsupported. Each check may open the
         * camera.
         */
        @Override
        public boolean supportsFocusMode(Focus focusMode) {
            switch (focusMode) {
                case Focus_Normal:
                    if (hasFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                        return true;
                    if (hasFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                        return true;
                    if (hasFocusMode(Camera.Parameters.FOCUS_MODE_AUTO))
                        return true;
                    return false;
                case Focus_Fix_Far:
                    return hasFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                default:
                    return false;
            }
        }

        /**
         * Stops the preview and frees the camera, opening cameraClosedCondition once the camera is
         * gone or when it was already gone.
         */
        public void releaseCameraSynchronous() {
            Debug.debug(ns, "releaseCameraSynchronous()");
            try {
                stopPreviewSync();
                synchronized (lock) {
                    if (camera == null) {
                        Debug.debug(ns, "releaseCamera(): camera already closed");
                        cameraClosedCondition.open();
                        return;
                    }
                    // Closed during the release, so openCamera blocks until camera is null.
                    cameraClosedCondition.close();
                    // Clears the per-open preview callback that openCameraSynchronous set on
                    // models that need it.
                    if (needsPreviewCallbackReset()) {
                        Debug.debug(ns, "mCamera.setPreviewCallback(null)");
                        camera.setPreviewCallback(null);
                    }
                    Debug.debug(ns, "mCamera.release()");
                    camera.release();
                    camera = null;
                    cameraClosedCondition.open();
                }
            } catch (Exception e) {
                Log.e(ns, "Error in releaseCameraSynchronous(): " + e);
            }
        }

        /**
         * Releases the camera.
         *
         * @param shouldWait If true, the camera is released on the calling thread; otherwise it is
         *                   released later on the camera background thread.
         */
        @Override
        public void releaseCamera(boolean shouldWait) {
            Debug.debug(ns, "releaseCamera(synchronous " + shouldWait + ")");
            // With nothing to release the condition is opened, so an openCamera waiting for a
            // close can go ahead.
            if (null == camera) {
                Debug.debug(ns, "releaseCamera(): camera already closed");
                cameraClosedCondition.open();
                return;
            }
            // block(1) acts as a near-instant test: a closed condition means a release is already
            // pending, so no second one is queued.
            if (!cameraClosedCondition.block(1)) {
                Debug.debug(ns, "releaseCamera(): releaseCamera() already pending");
                return;
            }
            cameraClosedCondition.close();
            if (shouldWait) {
                releaseCameraSynchronous();
            } else {
                // Posted work runs after any preview stop queued earlier on the same looper.
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        releaseCameraSynchronous();
                    }
                });
            }
        }

        /**
         * Opens the camera if needed to learn its flash modes; the platform reports no list for a
         * camera without a flash, which gives false.
         */
        @Override
        public boolean hasTorch() {
            Debug.debug(ns, "hasTorch()");
            if (flashModes == null && (!openCamera() || flashModes == null)) {
                return false;
            }

            try {
                for (Object t : flashModes) {
                    String flashMode = (String) t;
                    if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH))
                        return true;
                }
            } catch (RuntimeException e) {
            }
            return false;
        }

        @Override
        public void startDecoding() {
            decodingEnabled = true;
        }

        @Override
        public void stopDecoding() {
            decodingEnabled = false;
        }

        /**
         * Opens the camera if needed, so this call can block for up to five seconds; gives null
         * when opening or reading parameters fails.
         */
        @Override
        public Size getPreviewSize() {
            Size result = null;
            if (openCamera()) {
                try {
                    final Camera.Size s = camera.getParameters().getPreviewSize();
                    result = new Size(s.width, s.height);
                } catch (Exception e) {
                }
            }
            return result;
        }

        @Override
        public View getCameraPreview() {
            if (null == cameraPreview) {
                cameraPreview = new CameraPreview(context);
            }
            return cameraPreview;
        }

        /**
         * Same formula as in Camera2: a back camera with orientation 90 on a display at 270 gives
         * (90 - 270 + 360) % 360 = 180; a front camera with orientation 270 at 90 gives (270 + 90)
         * % 360 = 0, then (360 - 0) % 360 = 0.
         */
        @Override
        public int getDisplayRotation() {
            final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            int degrees;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }

            Camera.CameraInfo c = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, c);
            Debug.debug(ns, "Camera rotation " + c.orientation);
            Debug.debug(ns, "Display rotation " + degrees);

            int rotated;
            if (c.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotated = (c.orientation + degrees) % 360;
                rotated = (360 - rotated) % 360;
            } else {
                rotated = (c.orientation - degrees + 360) % 360;
            }
            return rotated;
        }

        /**
         * @param bytes  The NV21 data bytes
         * @param camera The camera that produced the frame
         */
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            Debug.verbose(ns, "onPreviewFrame()");
            // Frames from a camera already released during a lens switch are ignored.
            if (camera != this.camera) {
                Log.e(ns, "Got preview frame for wrong camera!");
                return;
            }
            if (!decodingEnabled) {
                Debug.verbose(ns, "onPreviewFrame(): Dropping frame while decoding is disabled");
                return;
            }
            // Frames are dropped while decoding is off or an auto-focus run is in progress.
            if (autoFocusing) {
                Debug.verbose(ns, "onPreviewFrame(): Dropping frame while auto focusing");
                return;
            }
            try {
                // Holding lock keeps stop and release from freeing the camera while
                // decodeNv21Frame reads its parameters.
                synchronized (lock) {
                    decodeNv21Frame(bytes);
                }
            } catch (Exception e) {
                Log.e(ns, "Error in onPreviewFrame:", e);
            }
        }
    }

    // Creates the instance on the first call; later calls return it and ignore the context
    // argument. After closeSharedObject the next call creates a new instance.
    public static CortexDecoderLibrary sharedObject(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CortexDecoderLibrary(context);
        }
        return sharedInstance;
    }

    // Order matters: context is stored before BeepPlayer loads its sound, the native handle and
    // properties are set up before any frame can be decoded, and the background thread starts
    // before the camera back end is created, because Camera2 opens its device with callbacks on
    // that thread.
    private CortexDecoderLibrary(Context context) {
        if (context == null) {
            Log.e(ns, "Context must not be null:", new Throwable());
        }
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        torchEnabled = false;
        cameraType = CameraType.BackFacing;
        focusMode = Focus.Focus_Normal;
        vibrateOnScan = false;
        scannedImageCapture = false;
        decodedBitmap = null;
        decodeTimeMs = 0;
        beepPlayer = new BeepPlayer();

        // Handle 1 is destroyed before a new handle is created, so an instance made after
        // closeSharedObject starts from a fresh native handle.
        destroyNativeHandle();
        nativeHandle = createNativeHandle();
        if (nativeHandle != 1) {
            Log.e(ns, "Error creating CRD handle");
        }

        // Property 9 is written back XOR-ed with a fixed value
        setProperty(9, getIntProperty(9, 0) ^ 0x5f3829e7);
        setProperty(146, 0);
        setProperty(165, 0);
        setProperty(31, 0);

        Log.i(ns, "Decoder Version: " + decoderVersion());
        Log.i(ns, "Library Version: " + libraryVersion());

        startBackgroundThread();

        // Camera2 needs SDK 21 and a camera that passes hasCamera2Hardware; one device model is
        // routed to Camera1 regardless.
        if (isCameraApi2Supported() && !isSamsungG900A()) {
            cameraImpl = new Camera2(true);
        } else {
            cameraImpl = new Camera1();
        }

        saveThread = new HandlerThread("SaveBitmap");
        saveThread.start();
        saveHandler = new Handler(saveThread.getLooper());
    }

    // Probes with a throwaway Camera2 built without initialization, so no view is created and no
    // camera opened.
    private boolean isCameraApi2Supported() {
        boolean APIv2Supported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            APIv2Supported = new Camera2(false).hasCamera2Hardware();
        }
        return APIv2Supported;
    }

    private static boolean isSamsungG900A() {
        return Build.MODEL.equals("SAMSUNG-SM-G900A");
    }

    // Used by Camera2.stopPreviewSync to abort pending captures on these models.
    private static boolean isNexusPhone() {
        return Build.MODEL.equals("Nexus 5") || Build.MODEL.equals("Nexus 5X") || Build.MODEL.equals("Nexus 6P");
    }

    // Synchronized so two callers cannot each create a thread; a second start only logs.
    private synchronized void startBackgroundThread() {
        Debug.debug(ns, "startBackgroundThread()");
        if (null != cameraBackgroundThread) {
            Log.e(ns, "Background thread already started!");
            return;
        }
        cameraBackgroundThread = new HandlerThread("CameraBackground", Process.THREAD_PRIORITY_BACKGROUND);
        cameraBackgroundThread.start();
        backgroundHandler = new Handler(cameraBackgroundThread.getLooper());
    }

    // The quit is posted rather than called directly, so stops and releases queued earlier on this
    // looper still run first. The fields are cleared at once, so later runInBackground calls are
    // dropped with a log.
    private synchronized void stopBackgroundThread() {
        Debug.debug(ns, "stopBackgroundThread()");
        if (null != backgroundHandler) {
            final HandlerThread thread = cameraBackgroundThread;
            if (thread != null) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thread.quitSafely();
                    }
                });
            }
            cameraBackgroundThread = null;
            backgroundHandler = null;
        }
    }

    // Lazily creates the process-wide native wrapper.
    private static NativeLib getNativeLib() {
        if (null == nativeLib) {
            nativeLib = new NativeLib();
        }
        return nativeLib;
    }

    private static int createNativeHandle() {
        return getNativeLib().CRD_Create();
    }

    private static int decodeImage() {
        return getNativeLib().CRD_Decode(1);
    }

    private static int destroyNativeHandle() {
        return getNativeLib().CRD_Destroy(1);
    }

    // Status codes from CRD_Decode: QUIT leads to handleDecodeResult, 0 is logged as a completed
    // search, the 900-range codes are logged as named errors, and any other value as unknown.
    private static final int QUIT = 999;
    private static final int ERROR_INVALID_HANDLE = 900;
    private static final int ERROR_INSUFFICIENT_MEMORY = 901;
    private static final int ERROR_INVALID_PROPERTY = 902;
    private static final int ERROR_INVALID_VALUE = 903;
    private static final int ERROR_RESERVED_1 = 904;
    private static final int ERROR_NO_SYMBOLOGY_ENABLED = 905;
    private static final int ERROR_MULTICODE_UNSUPPORTED = 906;

    /**
     * Runs the decoder on one grayscale frame.
     */
    void decodeBuffer(ByteBuffer buffer, final int width, final int height, int stride) {
        final long startTime = System.currentTimeMillis();
        // Rewound so the native side receives the buffer from its first byte.
        buffer.rewind();
        // Buffer, width, height and stride are set before every decode, since the buffer and frame
        // size can change between frames.
        setBufferProperty(0, buffer);
        setProperty(1, width);
        setProperty(2, height);
        setProperty(3, stride);

        // Properties 306 to 309 are the same ones the public regionOfInterestLeft/Top/Width/Height
        // setters write. When no ROI has been set, they are set to cover the whole frame, from
        // (0, 0) to width x height.
        if (regionOfInterest == null) {
            setProperty(306, 0);
            setProperty(307, 0);
            setProperty(309, height);
            setProperty(308, width);
        }

        if (picklistMode) {
            setProperty(313, 0);
            // Packs half the width and half the height into one int, high and low 16 bits: for
            // 1280x720, 640 << 16 | 360 = 41943400.
            setProperty(314, width / 2 << 16 | height / 2);
        } else {
            setProperty(313, 1000);
        }

        Debug.verbose(ns, "Starting decode");

        // Each decode resets the time limit to 50 ms, so a value set through
        // decoderTimeLimitInMilliseconds lasts only until the next frame.
        decoderTimeLimitInMilliseconds(50);

        final int res = decodeImage();

        final long stopTime = System.currentTimeMillis();
        final long decodeTime = (stopTime - startTime);

        Debug.verbose(ns, "Decode time " + (stopTime - startTime) + " ms");
        Debug.verbose(ns, "Decode status code " + res);

        // Only QUIT leads to reading a result; when handleDecodeResult finds a barcode the method
        // returns before the failed-frame capture below.
        if (res == QUIT) {
            Debug.verbose(ns, "DECODE_QUIT");
            decodeTimeMs = stopTime - startTime;
            if (handleDecodeResult(buffer, width, height))
                return;
        } else if (res == ERROR_INVALID_HANDLE) {
            Log.e(ns, "ERR_INVALID_HANDLE");
        } else if (res == ERROR_INSUFFICIENT_MEMORY) {
            Log.e(ns, "ERR_INSUFFICIENT_MEMORY");
        } else if (res == ERROR_INVALID_PROPERTY) {
            Log.e(ns, "ERR_INVALID_PROPERTY");
        } else if (res == ERROR_INVALID_VALUE) {
            Log.e(ns, "ERR_INVALID_VALUE");
        } else if (res == ERROR_RESERVED_1) {
            Log.e(ns, "ERR_RESERVED_1");
        } else if (res == ERROR_NO_SYMBOLOGY_ENABLED) {
            Log.e(ns, "ERR_NO_SYMBOLOGY_ENABLED");
        } else if (res == ERROR_MULTICODE_UNSUPPORTED) {
            Log.e(ns, "ERR_MULTICODE_UNSUPPORTED");
        } else if (res == 0) {
            Debug.verbose(ns, "SEARCH_COMPLETED");
        } else {
            Log.e(ns, "Unknown decode error " + res);
        }

        final long t = System.currentTimeMillis();

        // Reached by frames without a barcode result; with capture enabled such a frame is saved
        // as a failed image.
        if (scannedImageCapture) {
            // A heap copy is taken because the caller's direct buffer is reused for the next
            // frame, while the save runs later on saveHandler.
            final ByteBuffer copiedGrayBuffer = ByteBuffer.allocate(buffer.capacity());

            copiedGrayBuffer.put(buffer);
            lastDecodeTime = t;

            final String dateFormat = "yyyy-MM-dd HH-mm-ss";
            // Names join a formatted timestamp, the counter in DecoderUtils and a suffix, so two
            // failures within the same second still get different names.
            final String imageName = String.format("%s-%d-Failed Image", DateFormat.format(dateFormat, new Date()), DecoderUtils.imageCounter++);
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    DecoderUtils.saveImage(imageName, buildBitmap(copiedGrayBuffer, width, height, decodeTime));
                }
            });
        }

    }

    // Transposes the rectangle when the camera rotation is 90 or 270, swapping x with y and right
    // with bottom, so (40, 0, 640, 1280) becomes (0, 40, 1280, 640). Null stays null.
    private Rect adjustRectForRotation(final Rect inputRect) {
        Rect result;
        if (inputRect == null) {
            result = null;
        } else {
            final int cdlRotationDegrees = cameraImpl.getDisplayRotation();

            if (cdlRotationDegrees == 90 || cdlRotationDegrees == 270) {
                result = new Rect(inputRect.top, inputRect.left,
                        inputRect.bottom, inputRect.right);
            } else {
                result = new Rect(inputRect);
            }
        }
        return result;
    }

    // Swaps width and height for rotations 90 and 270 and copies otherwise; null stays null. It
    // relies on cameraImpl, so it cannot run before the back end is set.
    private Size adjustSizeForRotation(final Size inputSize) {
        Size result;
        if (inputSize == null) {
            result = null;
        } else {
            final int cdlRotationDegrees = cameraImpl.getDisplayRotation();

            if (cdlRotationDegrees == 90 || cdlRotationDegrees == 270) {
                result = new Size(inputSize.height, inputSize.width);
            } else {
                result = new Size(inputSize.width, inputSize.height);
            }
        }
        return result;
    }

    private Size resolutionToSize(Resolution resolution) {
        Size result;
        switch (resolution) {
            case Resolution_1920x1080:
                result = new Size(1920, 1080);
                break;
            case Resolution_1280x720:
                result = new Size(1280, 720);
                break;
            case Resolution_640x480:
                result = new Size(640, 480);
                break;
            case Resolution_352x288:
                result = new Size(352, 288);
                break;
            default:
                Log.e(ns, "Unknown value for resolution: " + resolution);
                result = new Size(0, 0);
                break;
        }
        return result;
    }

    // An explicitly set region wins over the one derived from the preview view.
    private Rect getActiveRegionOfInterest() {
        return regionOfInterest != null ? regionOfInterest : defaultRegionOfInterest;
    }

    /**
     * Returns the size that corresponds to the requested decoder resolution.
     */
    public Size currentSizeOfDecoderVideo() {
        Debug.debug(ns, "currentSizeOfDecoderVideo()");
        // Throws once the shared object is closed; currentSizeOfDecoderVideoUnchecked skips this
        // check.
        checkNotClosed();
        return resolutionToSize(decoderResolution);
    }

    // Converts width and height to right and bottom, so left 40 with width 640 gives right 680.
    // The Rect is created once and reused on later calls.
    private void setDefaultRegionOfInterest(int left, int top, int width, int height) {
        Debug.debug(ns, String.format("setDefaultRegionOfInterest(%d, %d, %d, %d)", left, top, width, height));

        if (defaultRegionOfInterest == null) {
            defaultRegionOfInterest = new Rect(0, 0, 0, 0);
        }
        defaultRegionOfInterest.left = left;
        defaultRegionOfInterest.right = left + width;
        defaultRegionOfInterest.top = top;
        defaultRegionOfInterest.bottom = top + height;
    }

    /**
     * Closes the camera and releases the shared object.
     */
    public void closeSharedObject() {
        Debug.debug(ns, "closeSharedObject()");

        // Throws if already closed, so a second close fails instead of releasing twice.
        checkNotClosed();
        // The camera is stopped and released before the background thread is asked to quit, so a
        // posted release runs ahead of the quit.
        closeCamera();
        // From here on every public method that calls checkNotClosed throws.
        sharedInstance = null;
        beepPlayer = null;
        decodedBitmap = null;
        decodeTimeMs = 0;
        if (saveThread != null) {
            saveThread.quit();
            saveThread = null;
            saveHandler = null;
        }

        stopBackgroundThread();
    }

    // Same as currentSizeOfDecoderVideo without the closed check, so it can be used during or
    // after close.
    public Size currentSizeOfDecoderVideoUnchecked() {
        return resolutionToSize(decoderResolution);
    }

    // Writes native property 310; decodeBuffer overwrites it with 50 before each decode.
    public void decoderTimeLimitInMilliseconds(int milliseconds) {
        setProperty(310, milliseconds);
    }

    // Reads the string length first and then that many bytes; a length of 0 or less gives the
    // fallback text.
    public String decoderVersion() {
        final int length = getIntProperty(398, 0);
        return length > 0 ? DecoderUtils.decodeString(getBytesProperty(399, length)) : "cd(Unknown)";
    }

    // Written straight to native property 350; the Java-side region fields are not touched.
    public void ensureRegionOfInterest(boolean enable) {
        Debug.debug(ns, "ensureRegionOfInterest(" + enable + ")");
        checkNotClosed();
        setBooleanProperty(350, enable);
    }

    public View getCameraPreview() {
        Debug.debug(ns, "getCameraPreview()");
        checkNotClosed();
        return cameraImpl.getCameraPreview();
    }

    // Asks the back end once per CameraType value and returns the ones it reports as present, in
    // enum order.
    public CameraType[] getSupportedCameraTypes() {
        Debug.debug(ns, "getSupportedCameraTypes()");
        checkNotClosed();
        List<CameraType> list = new ArrayList<>();
        for (CameraType ct : CameraType.values())
            if (cameraImpl.supportsCameraType(ct))
                list.add(ct);
        return list.toArray(new CameraType[0]);
    }

    // With Camera1 the checks can open the camera to read its focus modes.
    public Focus[] getSupportedFocusModes() {
        Debug.debug(ns, "getSupportedFocusModes()");
        checkNotClosed();
        List<Focus> list = new ArrayList<>();
        for (Focus fm : Focus.values())
            if (cameraImpl.supportsFocusMode(fm))
                list.add(fm);
        return list.toArray(new Focus[0]);
    }

    public boolean hasTorch() {
        Debug.debug(ns, "hasTorch()");
        checkNotClosed();
        return cameraImpl.hasTorch();
    }

    public String libraryVersion() {
        return "1.1.8";
    }

    // Unlike most setters here, this one does not check whether the shared object is closed.
    public void lowContrastDecodingEnabled(boolean enable) {
        setBooleanProperty(355, enable);
    }

    /**
     * Changes the height of the region of interest.
     *
     * @param height The ROI height in pixels.
     */
    public void regionOfInterestHeight(int height) {
        Debug.debug(ns, "regionOfInterestHeight(" + height + ")");
        checkNotClosed();
        // Sent to native property 309 at once; the local rectangle mirrors it for drawing on
        // captured bitmaps.
        nativeLib.CRD_Set(nativeHandle, 309, height);
        if (regionOfInterest == null) {
            regionOfInterest = new Rect(0, 0, 0, 0);
        }
        // bottom is derived from the current top, so set the top first: height 300 after top 100
        // gives bottom 400, while the reverse order computes bottom from the old top.
        regionOfInterest.bottom = regionOfInterest.top + height;
    }

    /**
     * Changes the left edge of the region of interest.
     *
     * @param x The ROI left edge in pixels.
     */
    public void regionOfInterestLeft(int x) {
        Debug.debug(ns, "regionOfInterestLeft(" + x + ")");
        checkNotClosed();
        // Native property 306 gets the value directly; the local Rect only records it.
        nativeLib.CRD_Set(nativeHandle, 306, x);
        if (regionOfInterest == null) {
            regionOfInterest = new Rect(0, 0, 0, 0);
        }
        // Only left moves and right keeps its value, so after width 500 a later left of 100 leaves
        // the local rectangle 400 wide.
        regionOfInterest.left = x;
    }

    /**
     * Changes the top edge of the region of interest.
     *
     * @param y The ROI top edge in pixels.
     */
    public void regionOfInterestTop(int y) {
        Debug.debug(ns, "regionOfInterestTop(" + y + ")");
        checkNotClosed();
        nativeLib.CRD_Set(nativeHandle, 307, y);
        if (regionOfInterest == null) {
            regionOfInterest = new Rect(0, 0, 0, 0);
        }
        // As with left, bottom is not moved, so set the top before the height.
        regionOfInterest.top = y;
    }

    /**
     * Changes the width of the region of interest.
     *
     * @param width The ROI width in pixels.
     */
    public void regionOfInterestWidth(int width) {
        Debug.debug(ns, "regionOfInterestWidth(" + width + ")");
        checkNotClosed();
        nativeLib.CRD_Set(nativeHandle, 308, width);
        if (regionOfInterest == null) {
            regionOfInterest = new Rect(0, 0, 0, 0);
        }
        // right is derived from the current left; width 500 after left 100 gives right 600.
        regionOfInterest.right = regionOfInterest.left + width;
    }

    /**
     * Sets the object called after every decode.
     */
    public void setCallback(CortexDecoderLibraryCallback aCallback) {
        Debug.debug(ns, "setCallback(" + aCallback + ")");
        checkNotClosed();
        // Replaces any earlier callback; null is accepted and only silences notifications.
        callback = aCallback;
    }

    public boolean setCameraType(CameraType cameraType) {
        Debug.debug(ns, "setCameraType(" + cameraType + ")");
        checkNotClosed();
        // Returns false when no camera has that facing or the new lens fails to open.
        return cameraImpl.setCameraType(cameraType);
    }

    /**
     * Tells the decoder the desired video resolution.
     */
    public void setDecoderResolution(Resolution resolution) {
        Debug.debug(ns, "setDecoderResolution(" + resolution + ")");
        checkNotClosed();
        // Camera1 applies it to an open camera right away; Camera2 uses it the next time it
        // chooses a preview size.
        cameraImpl.setDecoderResolution(resolution);
    }

    public boolean setFocus(Focus focusMode) {
        Debug.debug(ns, "setFocus(" + focusMode + ")");
        checkNotClosed();
        // Returns whether the back end accepted the mode; focusMode is only updated on acceptance.
        return cameraImpl.setFocusMode(focusMode);
    }

    /**
     * Turns the torch on or off; applied to the camera while the preview runs.
     */
    public void setTorch(boolean on) {
        Debug.debug(ns, "setTorch(" + on + ")");
        checkNotClosed();
        // Stored even when no preview runs; Camera1 applies the stored value on its next preview
        // start.
        torchEnabled = on;
        if (previewStarted) {
            cameraImpl.setTorch(on);
        }
    }

    public void startCameraPreview() {
        Debug.debug(ns, "startCameraPreview()");
        checkNotClosed();
        // May return before the preview runs when the surface or preview size is not ready; the
        // request is remembered and completed by later callbacks.
        cameraImpl.startCameraPreview();
    }

    /**
     * Starts the camera preview and decoding.
     */
    public synchronized void startDecoding() {
        Debug.debug(ns, "startDecoding()");
        checkNotClosed();
        // The preview is started first, then frames are let through. Decoding stops on its own
        // after each successful scan, so this has to be called again for the next barcode.
        startCameraPreview();
        cameraImpl.startDecoding();
    }

    public void stopCameraPreview() {
        Debug.debug(ns, "stopCameraPreview()");
        checkNotClosed();
        // synchronousStop decides between stopping inline and stopping on the background thread.
        cameraImpl.stopCameraPreview(synchronousStop);
    }

    /**
     * Stops decoding; the camera keeps running.
     */
    public synchronized void stopDecoding() {
        Debug.debug(ns, "stopDecoding()");
        checkNotClosed();
        // Frames keep arriving but are dropped at the back end's decode gate.
        cameraImpl.stopDecoding();
    }

    public void closeCamera() {
        Debug.debug(ns, "closeCamera()");
        checkNotClosed();
        // Frames stop being decoded first, then the preview stops, then the device is released.
        stopDecoding();
        stopCameraPreview();
        cameraImpl.releaseCamera(synchronousStop);
    }

    private void runInBackground(Runnable runnable) {
        // After stopBackgroundThread, posted work is dropped with a log, not run.
        if (backgroundHandler != null) {
            backgroundHandler.post(runnable);
        } else {
            Log.e(ns, "mBackgroundHandler is null!");
        }
    }

    private void runInBackgroundDelayed(Runnable runnable, int delay) {
        if (backgroundHandler != null) {
            backgroundHandler.postDelayed(runnable, delay);
        } else {
            Log.e(ns, "mBackgroundHandler is null!");
        }
    }

    /**
     * Throws if the shared object has already been closed.
     */
    private void checkNotClosed() {
        // Checks the static instance, not this object, so any method on an old instance throws
        // once close has run.
        if (sharedInstance == null) {
            Log.e(ns, "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    // Takes effect on the next decodeBuffer call; there is no closed check.
    public void enablePicklistMode(boolean enabled) {
        picklistMode = enabled;
    }

    public static String stringFromSymbologyType(CortexDecoderLibrary.SymbologyType symbology) {
        return DecoderUtils.symbologyToString(symbology);
    }

    // Builds the failed-frame bitmap, which shows only the decode time.
    private Bitmap buildBitmap(ByteBuffer buffer, int width, int height, long decodeTime) {
        return buildDecodedBitmap(buffer, width, height, decodeTime, null, null);
    }

    // Turns a grayscale frame into an ARGB bitmap, outlines the active region of interest in red,
    // and writes either barcode, symbology and time, or only a failure time. The buffer must hold
    // at least width * height bytes from position 0.
    private Bitmap buildDecodedBitmap(ByteBuffer buffer, int width, int height, long decodeTime, String decodedBuffer, String symbologyValue) {
        Debug.debug(ns, "CAB - width=" + width + " height=" + height);

        long tStart = System.currentTimeMillis();

        // Rewound because the buffer was read or written before, for example when it was copied
        // for saving.
        buffer.rewind();

        final int pixelCount = width * height;
        if ((null == pixels)
                || (pixels.length != pixelCount)) {
            pixels = new int[pixelCount];
        }
        for (int y = 0; y < width * height; ++y) {
            int rawPixel = buffer.get() & 0xFF;
            // Replicates the gray value into red, green and blue with full alpha, so 0x80 becomes
            // 0xFF808080.
            pixels[y] = rawPixel | (0xFF000000 | rawPixel << 16 | rawPixel << 8);
        }

        Bitmap bOutput = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bOutput.setPixels(pixels, 0, width, 0, 0, width, height);

        Canvas canvas = new Canvas(bOutput);
        Paint paint = new Paint();
        Rect roIRectangle = getActiveRegionOfInterest();
        // An empty region is not drawn.
        if (roIRectangle != null && roIRectangle.height() != 0 && roIRectangle.width() != 0) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 1% of the height, 7.2 px for a 720-row frame, and the rectangle is
            // inset by half of it so the line stays inside the region.
            float lineWidth = (float) (0.01 * height);
            paint.setStrokeWidth(lineWidth);
            Debug.debug("CDL", "CAB - ROI " + roIRectangle);
            canvas.drawRect(roIRectangle.left + lineWidth / 2.0f,
                    roIRectangle.top + lineWidth / 2.0f,
                    roIRectangle.right - lineWidth / 2.0f,
                    roIRectangle.bottom - lineWidth / 2.0f, paint);

        }

        if (decodedBuffer != null && symbologyValue != null) {
            Canvas textCanvas = new Canvas(bOutput);

            Paint pText = new Paint();
            pText.setColor(Color.BLUE);
            pText.setAlpha(128);
            pText.setStyle(Paint.Style.FILL);
            int xPos = width / 2;

            String barcode = "Barcode: " + decodedBuffer;
            String symbology = "Symbology: " + symbologyValue;
            String decodeTimeStr = "DecodeTime: " + decodeTime + "ms";

            // Text starts at 10% of the height, 72 px for 720 rows, and shrinks one pixel at a
            // time until the wider of the barcode and symbology lines fits the width.
            int textSizePixels = (int) (0.1 * height);

            float largestTextWidth;
            do {
                pText.setTextSize(textSizePixels);
                largestTextWidth = Math.max(pText.measureText(barcode), pText.measureText(symbology));
                --textSizePixels;
            } while (largestTextWidth > width);
            // The three lines sit in the bottom four text heights, at 1.2, 2.4 and 3.6 text sizes
            // below this baseline.
            int yPos1 = height - textSizePixels * 4;

            pText.setColor(Color.WHITE);
            // Each line starts at the x that would centre the widest line, so the lines share a
            // left edge.
            textCanvas.drawText(barcode, xPos - largestTextWidth / 2.0f, yPos1 + textSizePixels * 1.2f, pText);
            textCanvas.drawText(symbology, xPos - largestTextWidth / 2.0f, yPos1 + textSizePixels * 2.4f, pText);
            textCanvas.drawText(decodeTimeStr, xPos - largestTextWidth / 2.0f, textSizePixels * 3.6f + yPos1, pText);

            Debug.verbose(ns, "Bitmap paint time " + (System.currentTimeMillis() - tStart) + " ms");

        } else {
            Canvas textCanvas = new Canvas(bOutput);
            Paint pText = new Paint();

            int xPos = width / 2;

            String decodeTimeStr = "FailedDecodeTime: " + decodeTime + "ms";

            int textSizePixels = (int) (0.1 * height);

            float textWidth;
            // Same shrink loop as above for the single failure line, which is placed near the
            // bottom edge.
            do {
                pText.setTextSize(textSizePixels);
                textWidth = pText.measureText(decodeTimeStr);
                --textSizePixels;
            } while (textWidth > width);

            pText.setColor(Color.WHITE);
            textCanvas.drawText(decodeTimeStr, xPos - textWidth / 2.0f, textSizePixels * 1.2f + (height - textSizePixels * 2), pText);

            Debug.verbose(ns, "Bitmap paint time " + (System.currentTimeMillis() - tStart) + " ms");
        }
        return bOutput;
    }

    // Read in handleDecodeResult; each successful scan then vibrates for 300 ms.
    public void enableVibrateOnScan(boolean enable) {
        Debug.debug(ns, "enableVibrateOnScan(" + enable + ")");
        checkNotClosed();
        vibrateOnScan = enable;
    }

    // Failed frames are converted and saved on saveHandler, while the success bitmap is built on
    // the decoding thread inside handleDecodeResult.
    public void enableScannedImageCapture(boolean enable) {
        Debug.debug(ns, "enableScannedImageCapture(" + enable + ")");
        checkNotClosed();
        scannedImageCapture = enable;
    }

    // Saves the bitmap of the last successful scan on saveHandler; does nothing when capture is
    // off or nothing has been decoded yet.
    public void captureCurrentImageInBuffer() {
        Debug.verbose(ns, "captureCurrentImageInBuffer()");

        checkNotClosed();
        if (!scannedImageCapture) {
            Log.e(ns, "enableScannedImageCapture(true) must be called before captureCurrentImageInBuffer().");
            return;
        }

        if (scannedImageCapture && decodedBitmap != null) {
            // Taken into a local so the save uses this bitmap even if a later decode replaces
            // decodedBitmap.
            final Bitmap bitmap = decodedBitmap;
            final String dateFormat = "yyyy-MM-dd HH-mm-ss";
            final String imageName = String.format("%s-%d-Decoded Image", DateFormat.format(dateFormat, new Date()), DecoderUtils.imageCounter++);
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    DecoderUtils.saveImage(imageName, bitmap);
                }
            });
        }
    }

    /**
     * @return <code>true</code> if a barcode was found
     */
    private boolean handleDecodeResult(ByteBuffer buffer, int width, int height) {
        setProperty(301, 1);
        // A length of 0 means no barcode text, and decodeBuffer then treats the frame as failed.
        final int barcodeResultLength = getIntProperty(403, 0);
        Debug.verbose(ns, "Barcode result length " + barcodeResultLength);

        if (barcodeResultLength > 0) {
            // Decoding stops before the callback runs, so no further frames are decoded until
            // startDecoding is called again.
            stopDecoding();

            // The length read above is needed to fetch exactly that many result bytes.
            final String decoded = DecoderUtils.decodeString(getBytesProperty(404, barcodeResultLength));

            // If the primary result type is undefined, the secondary result type is used
            boolean secondary = false;
            int cjfwValue = getIntProperty(402, 0);
            if (cjfwValue == 0) {
                cjfwValue = getIntProperty(412, 0);
                secondary = true;
            }

            // Plays only once the sound has finished loading.
            beepPlayer.playBeep();

            if (vibrateOnScan) {
                // The platform throws when the app lacks the vibrate permission.
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(300);
            }

            // Built from the same buffer on the decoding thread, before the next frame reuses that
            // buffer.
            if (scannedImageCapture) {
                decodedBitmap = buildDecodedBitmap(buffer, width, height, decodeTimeMs, decoded, stringFromSymbologyType(DecoderUtils.symbologyFromCode(cjfwValue)));
            }

            if (callback != null) {
                final SymbologyType cdlsymbology;
                if (!secondary) {
                    cdlsymbology = DecoderUtils.symbologyFromCode(cjfwValue);
                } else {
                    cdlsymbology = DecoderUtils.symbologyFromSecondaryCode(cjfwValue);
                }
                Debug.debug(ns, "Calling receivedDecodedData(" + decoded + ", " + cdlsymbology + ")");
                // Runs on the decoding thread, not the main thread.
                callback.receivedDecodedData(decoded, cdlsymbology);
            }
            return true;
        }
        return false;
    }

    // Per-symbology settings holders. Their public fields are plain values until saveProperties
    // writes them to the native handle through setProperty, and a field changed afterwards has no
    // effect until the next save. Some native properties are shared between classes, so the class
    // saved last decides them.
    public static class Symbologies {

        /**
         * Single-flag classes like this one write 1 or 0 to one native property.
         */
        public static class UPUProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(156, enabled ? 1 : 0);
            }
        }

        public static class KoreaPostProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(161, enabled ? 1 : 0);
            }
        }

        public static class RoyalMailProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(160, enabled ? 1 : 0);
            }
        }

        public static class JapanPostProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(159, enabled ? 1 : 0);
            }
        }

        public static class DutchPostProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(158, enabled ? 1 : 0);
            }
        }

        public static class AustraliaPostProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(157, enabled ? 1 : 0);
            }
        }

        public static class USPSIntelligentMailProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(155, enabled ? 1 : 0);
            }
        }

        public static class USPSPlanetProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(154, enabled ? 1 : 0);
            }
        }

        public static class USPSPostnetProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(153, enabled ? 1 : 0);
            }
        }

        public static class CanadaPostProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(164, enabled ? 1 : 0);
            }
        }

        public static class MaxiCodeProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(104, enabled ? 1 : 0);
            }
        }

        public static class HanXinCodeProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(127, enabled ? 1 : 0);
            }
        }

        /**
         * Polarity maps to one signed value: DarkOnLight 1, LightOnDark -1, Either 0; the Aztec,
         * Grid Matrix, Data Matrix and QR classes use the same scheme with their own property
         * numbers.
         */
        public static class GoCodeProperties {
            public GoCodePropertiesPolarity polarity = GoCodePropertiesPolarity.GoCodePropertiesPolarity_Either;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(100, enabled ? 1 : 0);
                switch (polarity) {
                    case GoCodePropertiesPolarity_DarkOnLight:
                        setProperty(212, 1);
                        break;
                    case GoCodePropertiesPolarity_LightOnDark:
                        setProperty(212, -1);
                        break;
                    case GoCodePropertiesPolarity_Either:
                        setProperty(212, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum GoCodePropertiesPolarity {
            GoCodePropertiesPolarity_DarkOnLight,
            GoCodePropertiesPolarity_LightOnDark,
            GoCodePropertiesPolarity_Either
        }

        public static class AztecProperties {
            public AztecPropertiesPolarity polarity = AztecPropertiesPolarity.AztecPropertiesPolarity_Either;
            public boolean mirrorDecodingEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(103, enabled ? 1 : 0);
                // Mirror decoding has its own property, written whether or not the symbology is
                // enabled.
                setProperty(219, mirrorDecodingEnabled ? 1 : 0);
                switch (polarity) {
                    case AztecPropertiesPolarity_DarkOnLight:
                        setProperty(211, 1);
                        break;
                    case AztecPropertiesPolarity_LightOnDark:
                        setProperty(211, -1);
                        break;
                    case AztecPropertiesPolarity_Either:
                        setProperty(211, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum AztecPropertiesPolarity {
            AztecPropertiesPolarity_DarkOnLight,
            AztecPropertiesPolarity_LightOnDark,
            AztecPropertiesPolarity_Either
        }

        public static class GridMatrixProperties {
            public GridMatrixPropertiesPolarity polarity = GridMatrixPropertiesPolarity.GridMatrixPropertiesPolarity_Either;
            public boolean mirrorDecodingEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(130, enabled ? 1 : 0);
                setProperty(222, mirrorDecodingEnabled ? 1 : 0);
                switch (polarity) {
                    case GridMatrixPropertiesPolarity_DarkOnLight:
                        setProperty(214, 1);
                        break;
                    case GridMatrixPropertiesPolarity_LightOnDark:
                        setProperty(214, -1);
                        break;
                    case GridMatrixPropertiesPolarity_Either:
                        setProperty(214, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum GridMatrixPropertiesPolarity {
            GridMatrixPropertiesPolarity_DarkOnLight,
            GridMatrixPropertiesPolarity_LightOnDark,
            GridMatrixPropertiesPolarity_Either
        }

        public static class DataMatrixProperties {
            public DataMatrixPropertiesPolarity polarity = DataMatrixPropertiesPolarity.DataMatrixPropertiesPolarity_Either;
            public boolean mirrorDecodingEnabled = false;
            public boolean enabled = false;
            public boolean extendedRectEnabled = false;

            public void saveProperties() {
                setProperty(101, enabled ? 1 : 0);
                setProperty(217, mirrorDecodingEnabled ? 1 : 0);
                setProperty(225, extendedRectEnabled ? 1 : 0);
                switch (polarity) {
                    case DataMatrixPropertiesPolarity_DarkOnLight:
                        setProperty(209, 1);
                        break;
                    case DataMatrixPropertiesPolarity_LightOnDark:
                        setProperty(209, -1);
                        break;
                    case DataMatrixPropertiesPolarity_Either:
                        setProperty(209, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum DataMatrixPropertiesPolarity {
            DataMatrixPropertiesPolarity_DarkOnLight,
            DataMatrixPropertiesPolarity_LightOnDark,
            DataMatrixPropertiesPolarity_Either
        }

        public static class QRProperties {
            public boolean model1DecodingEnabled = false;
            public QRPropertiesPolarity polarity = QRPropertiesPolarity.QRPropertiesPolarity_Either;
            public boolean mirrorDecodingEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(102, enabled ? 1 : 0);
                // Model 1 decoding is a separate flag from enabled and is written even when
                // enabled is false.
                setProperty(129, model1DecodingEnabled ? 1 : 0);
                setProperty(218, mirrorDecodingEnabled ? 1 : 0);
                switch (polarity) {
                    case QRPropertiesPolarity_DarkOnLight:
                        setProperty(210, 1);
                        break;
                    case QRPropertiesPolarity_LightOnDark:
                        setProperty(210, -1);
                        break;
                    case QRPropertiesPolarity_Either:
                        setProperty(210, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum QRPropertiesPolarity {
            QRPropertiesPolarity_DarkOnLight,
            QRPropertiesPolarity_LightOnDark,
            QRPropertiesPolarity_Either
        }

        public static class MicroQRProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(128, enabled ? 1 : 0);
            }
        }

        public static class CodablockFProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(151, enabled ? 1 : 0);
            }
        }

        public static class MicroPDF417Properties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(106, enabled ? 1 : 0);
            }
        }

        public static class PDF417Properties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(105, enabled ? 1 : 0);
            }
        }

        public static class PharmacodeProperties {
            /**
             * Defaults sit at the limits the setters enforce, 4 to 16 bars and values 15 to
             * 131070; assigning the public fields directly bypasses that clamping.
             */
            public int minimumBars = 4;
            public int maximumBars = 16;
            public int minimumValue = 15;
            public int maximumValue = 131070;
            public boolean enabled = false;

            public void saveProperties() {
                if (enabled) {
                }
                setProperty(146, 0);
                setProperty(243, minimumBars);
                setProperty(245, minimumValue);
                setProperty(244, maximumBars);
                setProperty(246, maximumValue);
                setProperty(247, 1);
            }

            /**
             * Out-of-range input is clamped and logged, so 20 becomes 16; the minimum and maximum
             * setters do not check against each other.
             */
            public void setMaximumBars(int aVal) {
                if (aVal < 4) {
                    Log.e(ns, "Maximum bars for Pharmacode is not valid. This value must be greater then or equal to 4. The setting has been changed to 4.");
                    aVal = 4;
                }
                if (aVal > 16) {
                    Log.e(ns, "Maximum bars for Pharmacode is not valid. This value must be less then or equal to 16. The setting has been changed to 16.");
                    aVal = 16;
                }
                maximumBars = aVal;
            }

            public void setMaximumValue(int aVal) {
                if (aVal < 15) {
                    Log.e(ns, "Maximum value for Pharmacode is not valid. This value must be greater then or equal to 15. The setting has been changed to 15.");
                    aVal = 15;
                }
                if (aVal > 131070) {
                    Log.e(ns, "Maximum value for Pharmacode is not valid. This value must be less then or equal to 131070. The setting has been changed to 131070.");
                    aVal = 131070;
                }
                maximumValue = aVal;
            }

            public void setMinimumBars(int aVal) {
                if (aVal < 4) {
                    Log.e(ns, "Minimum bars for Pharmacode is not valid. This value must be greater then or equal to 4. The setting has been changed to 4.");
                    aVal = 4;
                }
                if (aVal > 16) {
                    Log.e(ns, "Minimum bars for Pharmacode is not valid. This value must be less then or equal to 16. The setting has been changed to 16.");
                    aVal = 16;
                }
                minimumBars = aVal;
            }

            public void setMinimumValue(int aVal) {
                if (aVal < 15) {
                    Log.e(ns, "Minimum value for Pharmacode is not valid. This value must be greater then or equal to 15. The setting has been changed to 15.");
                    aVal = 15;
                }
                if (aVal > 131070) {
                    Log.e(ns, "Minimum value for Pharmacode is not valid. This value must be less then or equal to 131070. The setting has been changed to 131070.");
                    aVal = 131070;
                }
                minimumValue = aVal;
            }
        }

        /**
         * Property 240 is also written by the NEC, Straight and Matrix 2 of 5 classes, so the
         * checksum of whichever was saved last applies.
         */
        public static class IATA2of5Properties {
            public IATA2of5PropertiesChecksum checksumProperties = IATA2of5PropertiesChecksum.IATA2of5PropertiesChecksum_Disabled;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(163, enabled ? 1 : 0);
                switch (checksumProperties) {
                    case IATA2of5PropertiesChecksum_Disabled:
                        setProperty(240, 0);
                        break;
                    case IATA2of5PropertiesChecksum_Enabled:
                        setProperty(240, 1);
                        break;
                    case IATA2of5PropertiesChecksum_EnabledStripCheckCharacter:
                        setProperty(240, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum IATA2of5PropertiesChecksum {
            IATA2of5PropertiesChecksum_Disabled,
            IATA2of5PropertiesChecksum_Enabled,
            IATA2of5PropertiesChecksum_EnabledStripCheckCharacter
        }

        public static class NEC2of5Properties {
            public NEC2of5PropertiesChecksum checksumProperties = NEC2of5PropertiesChecksum.NEC2of5PropertiesChecksum_Disabled;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(162, enabled ? 1 : 0);
                // Checksum modes map in order to 0, 1 and 2 on the shared property 240.
                switch (checksumProperties) {
                    case NEC2of5PropertiesChecksum_Disabled:
                        setProperty(240, 0);
                        break;
                    case NEC2of5PropertiesChecksum_Enabled:
                        setProperty(240, 1);
                        break;
                    case NEC2of5PropertiesChecksum_EnabledStripCheckCharacter:
                        setProperty(240, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum NEC2of5PropertiesChecksum {
            NEC2of5PropertiesChecksum_Disabled,
            NEC2of5PropertiesChecksum_Enabled,
            NEC2of5PropertiesChecksum_EnabledStripCheckCharacter
        }

        public static class HongKong2of5Properties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(152, enabled ? 1 : 0);
            }
        }

        public static class Straight2of5Properties {
            public Straight2of5PropertiesChecksum checksumProperties = Straight2of5PropertiesChecksum.Straight2of5PropertiesChecksum_Disabled;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(148, enabled ? 1 : 0);
                switch (checksumProperties) {
                    case Straight2of5PropertiesChecksum_Disabled:
                        setProperty(240, 0);
                        break;
                    case Straight2of5PropertiesChecksum_Enabled:
                        setProperty(240, 1);
                        break;
                    case Straight2of5PropertiesChecksum_EnabledStripCheckCharacter:
                        setProperty(240, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum Straight2of5PropertiesChecksum {
            Straight2of5PropertiesChecksum_Disabled,
            Straight2of5PropertiesChecksum_Enabled,
            Straight2of5PropertiesChecksum_EnabledStripCheckCharacter
        }

        public static class Matrix2of5Properties {
            public Matrix2of5PropertiesChecksum checksumProperties = Matrix2of5PropertiesChecksum.Matrix2of5PropertiesChecksum_Disabled;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(147, enabled ? 1 : 0);
                switch (checksumProperties) {
                    case Matrix2of5PropertiesChecksum_Disabled:
                        setProperty(240, 0);
                        break;
                    case Matrix2of5PropertiesChecksum_Enabled:
                        setProperty(240, 1);
                        break;
                    case Matrix2of5PropertiesChecksum_EnabledStripCheckCharacter:
                        setProperty(240, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum Matrix2of5PropertiesChecksum {
            Matrix2of5PropertiesChecksum_Disabled,
            Matrix2of5PropertiesChecksum_Enabled,
            Matrix2of5PropertiesChecksum_EnabledStripCheckCharacter
        }

        public static class TriopticProperties {
            public boolean stripStartStopCharactersEnabled = true;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(145, enabled ? 1 : 0);
                // Inverted: 1 is written when stripping is disabled, so the default true sends 0.
                setProperty(262, !stripStartStopCharactersEnabled ? 1 : 0);
            }
        }

        public static class TelepenProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(144, enabled ? 1 : 0);
            }
        }

        public static class MSIPlesseyProperties {
            public MSIPlesseyPropertiesChecksum checksumProperties = MSIPlesseyPropertiesChecksum.MSIPlesseyPropertiesChecksum_Disabled;
            public boolean stripChecksumEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(143, enabled ? 1 : 0);
                // Stripping and checksum are separate properties; the checksum enum maps in order
                // to 0 through 3.
                setProperty(242, stripChecksumEnabled ? 1 : 0);
                switch (checksumProperties) {
                    case MSIPlesseyPropertiesChecksum_Disabled:
                        setProperty(241, 0);
                        break;
                    case MSIPlesseyPropertiesChecksum_EnabledMod10:
                        setProperty(241, 1);
                        break;
                    case MSIPlesseyPropertiesChecksum_EnabledMod10_10:
                        setProperty(241, 2);
                        break;
                    case MSIPlesseyPropertiesChecksum_EnabledMod11_10:
                        setProperty(241, 3);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum MSIPlesseyPropertiesChecksum {
            MSIPlesseyPropertiesChecksum_Disabled,
            MSIPlesseyPropertiesChecksum_EnabledMod10,
            MSIPlesseyPropertiesChecksum_EnabledMod10_10,
            MSIPlesseyPropertiesChecksum_EnabledMod11_10
        }

        public static class PlesseyProperties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(142, enabled ? 1 : 0);
            }
        }

        public static class Code32Properties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(141, enabled ? 1 : 0);
            }
        }

        public static class Code11Properties {
            public Code11PropertiesChecksum checksumProperties = Code11PropertiesChecksum.Code11PropertiesChecksum_Disabled;
            public boolean stripChecksumDigitsEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(140, enabled ? 1 : 0);
                // Code 11 uses its own checksum property, 239, with values 0, 1 and 2.
                setProperty(249, stripChecksumDigitsEnabled ? 1 : 0);
                switch (checksumProperties) {
                    case Code11PropertiesChecksum_Disabled:
                        setProperty(239, 0);
                        break;
                    case Code11PropertiesChecksum_Enabled1Digit:
                        setProperty(239, 1);
                        break;
                    case Code11PropertiesChecksum_Enabled2Digit:
                        setProperty(239, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum Code11PropertiesChecksum {
            Code11PropertiesChecksum_Disabled,
            Code11PropertiesChecksum_Enabled1Digit,
            Code11PropertiesChecksum_Enabled2Digit
        }

        public static class GS1DataBar14Properties {
            public boolean limitedDecodingEnabled = false;
            public boolean stackedDecodingEnabled = false;
            public boolean expandedDecodingEnabled = false;
            public boolean expandedStackDecodingEnabled = false;
            public boolean ccaDecodingEnabled = false;
            public boolean ccbDecodingEnabled = false;
            public boolean cccDecodingEnabled = false;
            public boolean enabled = false;

            /**
             * All eight flags are written on each save, so variants left false are switched off
             * even if an earlier save enabled them.
             */
            public void saveProperties() {
                setProperty(119, enabled ? 1 : 0);
                setProperty(121, limitedDecodingEnabled ? 1 : 0);
                setProperty(120, stackedDecodingEnabled ? 1 : 0);
                setProperty(122, expandedDecodingEnabled ? 1 : 0);
                setProperty(123, expandedStackDecodingEnabled ? 1 : 0);
                setProperty(107, ccaDecodingEnabled ? 1 : 0);
                setProperty(108, ccbDecodingEnabled ? 1 : 0);
                setProperty(109, cccDecodingEnabled ? 1 : 0);
            }
        }

        public static class EAN8Properties {
            public boolean supplementalDecodingEnabled = false;
            public boolean convertToEAN13Enabled = false;
            public boolean stripCheckDigitEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(118, enabled ? 1 : 0);
                // Property 206 is shared with the EAN-13, UPC-E and UPC-A classes; the class saved
                // last sets it for all four.
                setProperty(206, supplementalDecodingEnabled ? 1 : 0);
                setProperty(259, stripCheckDigitEnabled ? 1 : 0);
                setProperty(251, convertToEAN13Enabled ? 1 : 0);
            }
        }

        public static class EAN13Properties {
            public boolean supplementalDecodingEnabled = false;
            public boolean stripCheckDigitEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(117, enabled ? 1 : 0);
                setProperty(206, supplementalDecodingEnabled ? 1 : 0);
                setProperty(258, stripCheckDigitEnabled ? 1 : 0);
            }
        }

        public static class UPCEProperties {
            public boolean expansionEnabled = false;
            public boolean supplementalDecodingEnabled = false;
            public boolean stripUPCESystemNumberDigitEnabled = false;
            public boolean stripCheckDigitEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(116, enabled ? 1 : 0);
                // Expansion and the system-digit strip each have their own property.
                setProperty(207, expansionEnabled ? 1 : 0);
                setProperty(206, supplementalDecodingEnabled ? 1 : 0);
                setProperty(255, stripUPCESystemNumberDigitEnabled ? 1 : 0);
                setProperty(257, stripCheckDigitEnabled ? 1 : 0);
            }
        }

        public static class UPCAProperties {
            public boolean supplementalDecodingEnabled = false;
            public boolean convertToEAN13Enabled = false;
            public boolean stripUPCASystemNumberDigitEnabled = false;
            public boolean stripCheckDigitEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(115, enabled ? 1 : 0);
                setProperty(206, supplementalDecodingEnabled ? 1 : 0);
                // Conversion to EAN-13 has a property separate from the EAN-8 conversion flag.
                setProperty(250, convertToEAN13Enabled ? 1 : 0);
                setProperty(254, stripUPCASystemNumberDigitEnabled ? 1 : 0);
                setProperty(256, stripCheckDigitEnabled ? 1 : 0);
            }
        }

        public static class CodabarProperties {
            public CodabarPropertiesChecksum checksumProperties = CodabarPropertiesChecksum.CodabarPropertiesChecksum_Disabled;
            public boolean stripStartStopCharactersEnabled = false;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(114, enabled ? 1 : 0);
                // The strip flag is written as is, not inverted as in the Code 39 and Trioptic
                // classes.
                setProperty(260, stripStartStopCharactersEnabled ? 1 : 0);
                switch (checksumProperties) {
                    case CodabarPropertiesChecksum_Disabled:
                        setProperty(202, 0);
                        break;
                    case CodabarPropertiesChecksum_Enabled:
                        setProperty(202, 1);
                        break;
                    case CodabarPropertiesChecksum_EnabledStripCheckCharacter:
                        setProperty(202, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum CodabarPropertiesChecksum {
            CodabarPropertiesChecksum_Disabled,
            CodabarPropertiesChecksum_Enabled,
            CodabarPropertiesChecksum_EnabledStripCheckCharacter
        }

        public static class Interleaved2of5Properties {
            public Interleaved2of5PropertiesChecksum checksumProperties = Interleaved2of5PropertiesChecksum.Interleaved2of5PropertiesChecksum_Disabled;
            public int quietZone = 0;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(113, enabled ? 1 : 0);
                // quietZone goes to property 204 as given, with no range check here.
                setProperty(204, quietZone);
                switch (checksumProperties) {
                    case Interleaved2of5PropertiesChecksum_Disabled:
                        setProperty(201, 0);
                        break;
                    case Interleaved2of5PropertiesChecksum_Enabled:
                        setProperty(201, 1);
                        break;
                    case Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter:
                        setProperty(201, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum Interleaved2of5PropertiesChecksum {
            Interleaved2of5PropertiesChecksum_Disabled,
            Interleaved2of5PropertiesChecksum_Enabled,
            Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter
        }

        public static class Code39Properties {
            public Code39PropertiesChecksum checksumProperties = Code39PropertiesChecksum.Code39PropertiesChecksum_Disabled;
            public boolean asciiModeEnabled = false;
            public boolean stripStartStopCharactersEnabled = true;
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(111, enabled ? 1 : 0);
                setProperty(203, asciiModeEnabled ? 1 : 0);
                // Inverted like Trioptic: stripping set to true sends 0 to property 261.
                setProperty(261, stripStartStopCharactersEnabled ? 0 : 1);
                switch (checksumProperties) {
                    case Code39PropertiesChecksum_Disabled:
                        setProperty(200, 0);
                        break;
                    case Code39PropertiesChecksum_Enabled:
                        setProperty(200, 1);
                        break;
                    case Code39PropertiesChecksum_EnabledStripCheckCharacter:
                        setProperty(200, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        public enum Code39PropertiesChecksum {
            Code39PropertiesChecksum_Disabled,
            Code39PropertiesChecksum_Enabled,
            Code39PropertiesChecksum_EnabledStripCheckCharacter
        }

        public static class Code93Properties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(112, enabled ? 1 : 0);
            }
        }

        public static class Code128Properties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(110, enabled ? 1 : 0);
            }
        }

        public static class BC412Properties {
            public boolean enabled = false;

            public void saveProperties() {
                if (enabled) {
                }
                setProperty(165, 0);
            }
        }

        public static class Code49Properties {
            public boolean enabled = false;

            public void saveProperties() {
                setProperty(149, enabled ? 1 : 0);
            }
        }
    }
}
