/*
 * Collects finger strokes in an in-memory SignaturePad view and, on save, writes them as a PNG in
 * the app's private files directory. The saved location then goes one of two ways. For a form
 * question it returns to the calling screen as the answer, with no network use. Otherwise it is
 * uploaded, and a second request links the uploaded file to the booking and the customer. The
 * pad's empty flag gates saving, and the progress ring over the save label stays up from the start
 * of sendSignature until a callback or the final result dismisses it.
 */
package au.jallemex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.interfaces.OnUploadCallBack;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The customer signs on the screen. For a form question ("from_form_checklists") the drawing is
 * kept as a picture and returned as the question's answer (extras "updateBookingAnswer" and
 * "position_in_adapter"); for a booking or invoice ("booking_id", "customerId",
 * "customerContactId", "customerName") it is uploaded and sent to the server as the customer's
 * signature.
 */
public class CustomersSignature extends BaseActivity {
    /**
     * Built in code and added into fl_signature_pad rather than taken from the layout.
     */
    private SignaturePad signaturePad;
    private ProgressBar pbSave;
    private TextView tvSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers_signature);
        setTitle(R.string.signature_title);
        // A missing name shows as an empty label.
        String customerName = getIntent().getStringExtra("customerName");
        TextView tvName = findViewById(R.id.tv_signature_name);
        tvName.setText(customerName == null ? "" : customerName);
        signaturePad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.fl_signature_pad)).addView(signaturePad);
        pbSave = findViewById(R.id.pb_signature);
        tvSave = findViewById(R.id.tv_signature_save);
        findViewById(R.id.tv_signature_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // A pad with no stroke is refused before any file is written.
        if (signaturePad.isEmpty()) {
            Toast.makeText(this, R.string.signature_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // The millisecond timestamp makes each save a new file, so saving twice leaves two files
        // behind.
        File file = new File(getFilesDir(), "signature_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value of 100. A failed write shows
            // Unsuccessful and keeps the screen open.
            signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.Unsuccessful, Toast.LENGTH_LONG).show();
            return;
        }
        String picture = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Uri.fromFile(file).toString() : file.getAbsolutePath();
        // The form branch is checked before connectivity, so a form answer can be saved offline.
        if (getIntent().getBooleanExtra("from_form_checklists", false)) {
            UpdateBookingAnswer answer = getIntent().getParcelableExtra("updateBookingAnswer");
            // Without an answer in the intent, a new and otherwise blank UpdateBookingAnswer
            // carries the picture.
            if (answer == null) {
                answer = new UpdateBookingAnswer();
            }
            answer.setAnswers(picture);
            Intent data = new Intent();
            // The Parcelable cast selects that putExtra overload for the answer.
            data.putExtra("updateBookingAnswer", (Parcelable) answer);
            // The adapter position is echoed back unchanged, or -1 when the caller gave none, so
            // the caller can tell which question was answered.
            data.putExtra("position_in_adapter", getIntent().getIntExtra("position_in_adapter", -1));
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
        } else {
            sendSignature(picture);
        }
    }

    /** Uploads the signature, then tells the server it is the customer's for this booking. */
    private void sendSignature(String picture) {
        MsgWrapper.showRingProgress(pbSave, tvSave);
        // Missing extras default to 0 for the booking and customer and to -1 for the contact.
        final int bookingId = getIntent().getIntExtra("booking_id", 0);
        final int customerId = getIntent().getIntExtra("customerId", 0);
        final int contactId = getIntent().getIntExtra("customerContactId", -1);
        // The picture is wrapped in a one-item list because the upload takes a list of paths.
        RequestWrapper.uploadInputStream(this, new ArrayList<>(Collections.singletonList(picture)), "signature", "png",
                Constants.IMAGE_ATTACHMENT, true, new OnUploadCallBack() {
                    @Override
                    public void onSuccess() {
                        // This variant without paths only dismisses the ring; no signature is
                        // linked and the screen stays open.
                        MsgWrapper.dismissRingProgress(pbSave, tvSave);
                    }

                    @Override
                    public void onSuccess(final ArrayList<String> uploadedPaths) {
                        // The linking request runs on its own thread and posts its result back to
                        // the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The uploaded paths are sent as a JSON array.
                                final MsgProfileResponse response = RequestWrapper.uploadCustomerSignatureImage(bookingId, customerId, contactId, new JSONArray(uploadedPaths));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MsgWrapper.dismissRingProgress(pbSave, tvSave);
                                        // Only a success type closes the screen. An error with a
                                        // message shows that message, and a null response or one
                                        // without a message just hides the ring.
                                        if (response != null && response.getType() == Utils.MessageType.success) {
                                            Toast.makeText(CustomersSignature.this, R.string.signature_saved, Toast.LENGTH_LONG).show();
                                            finish();
                                        } else if (response != null && response.getMsg() != null) {
                                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Unsuccessful), response.getMsg());
                                        }
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onFailed() {
                        MsgWrapper.dismissRingProgress(pbSave, tvSave);
                        // A failed upload shows the general server error; the PNG stays on disk
                        // and the customer can save again.
                        MsgWrapper.MsgServerErrors();
                    }
                });
    }

    /** Draws the strokes of a finger in black on white. */
    private static class SignaturePad extends View {
        /**
         * One path holds every stroke. Each new touch starts a subpath with moveTo, so earlier
         * strokes stay drawn.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // The width is in pixels, not density-independent units.
            paint.setStrokeWidth(6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Cancels and second-finger down or up actions do not match these cases and fall to
            // default.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                // UP also draws to the lift point, so a tap counts as a stroke. DOWN and UP at one
                // point make a zero-length line, which the round cap shows as a dot and which
                // clears the empty flag.
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                default:
                    // Other actions are left to the parent and cause no redraw.
                    return false;
            }
            invalidate();
            // Consuming the DOWN is what makes the rest of the gesture, its MOVE and UP events,
            // come to this view.
            return true;
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        Bitmap getBitmap() {
            // Width and height are raised to at least 1 because Bitmap.createBitmap rejects zero
            // sizes, which a pad not yet laid out would have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw paints the white background as well as the path, so the PNG has no transparent
            // areas.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
