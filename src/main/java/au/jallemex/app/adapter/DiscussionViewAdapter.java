/*
 * Binds each discussion message into a row and keeps one voice-note player shared by all rows.
 * onBindViewHolder fills a row and wires its buttons: the play button goes to play, the send
 * button to sendReply, and the delete button opens the confirm dialog. play, trackProgress and
 * releasePlayer share mp, prevPosition, mHandler and mUpdateTimeTask, so only one note has a
 * player at a time and only one progress loop runs. The reply post and the audio fetch run on
 * plain threads, and their results come back through runOnUiThread before any view is touched.
 */
package au.jallemex.app.adapter;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.DownloadAudioFileFromServer;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.UtilityPlayer;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddReplyBookingDiscussion;
import au.jallemex.app.api.respone.BookingDiscussionImageResultObject;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.ReplyDiscussionResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.dialog.DialogDiscussionConfirmDelete;
import au.jallemex.app.interfaces.ReplyDiscussionCallBack;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightGridView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a booking, invoice, estimate or complaint discussion, oldest first: who wrote
 * each and when, its text, photos or voice note, and its replies. A message can be answered in
 * place (the screen is told through ReplyDiscussionCallBack), the user's own messages can be
 * deleted (DialogDiscussionConfirmDelete, then the screen's DiscussionDeletable), and a voice
 * note plays in its row. A message that failed to send is marked as not sent. The replies and
 * deletes are off for a closed complaint.
 */
public class DiscussionViewAdapter extends RecyclerView.Adapter<DiscussionViewAdapter.MessageHolder> {

    /** The player of the voice note being played, and the task that moves its progress. */
    public MediaPlayer mp;
    /**
     * Bound to the main looper so the progress task can change row views; trackProgress makes a
     * new one if this field has been set to null.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one loop is kept: trackProgress removes the previous task before posting a new one,
     * and releasePlayer removes it.
     */
    public Runnable mUpdateTimeTask;
    /** The position of the message whose voice note was played last, -1 for none. */
    public int prevPosition = -1;

    private final AppCompatActivity activity;
    private final List<BookingDiscussionResultObject> discussions;
    /**
     * Sent with each reply request and passed to the audio download.
     */
    private final int typeId;
    /**
     * Only compared with "closed" (any case), and only when type is "complaint".
     */
    private final String status;
    /**
     * Sent with each reply request; the exact value "complaint" is what lets status close the row.
     */
    private final String type;
    private final UtilityPlayer utilityPlayer = new UtilityPlayer();

    public DiscussionViewAdapter(AppCompatActivity activity, List<BookingDiscussionResultObject> discussions, int typeId, String status, String type) {
        this.activity = activity;
        this.discussions = discussions;
        this.typeId = typeId;
        this.status = status;
        this.type = type;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(activity).inflate(R.layout.item_discussion, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        final BookingDiscussionResultObject discussion = discussions.get(position);
        // Prefix for server-relative paths, used here for the avatar link.
        String base = RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE;

        // A business name that is blank after trimming is left out, so the row shows "username -
        // business" or just the username (empty if null).
        String name = discussion.getUsername() != null ? discussion.getUsername() : "";
        if (discussion.getBusiness_name() != null && !discussion.getBusiness_name().trim().isEmpty())
            name += " - " + discussion.getBusiness_name();
        holder.tvUsername.setText(name);
        // A message with no creation time shows an empty date rather than failing in the
        // formatter.
        holder.tvDate.setText(discussion.getCreated() != null ? Utils.getDateTimeFormat().format(discussion.getCreated()) : "");
        String avatar = Utils.getLink(base, discussion.getAvatar());
        // Utils.getLink can give null, so such rows get the plain grey colour as their image
        // instead of a load.
        if (avatar != null)
            Picasso.get().load(avatar).placeholder(R.color.light_gray).error(R.color.light_gray).into(holder.ivAvatar);
        else
            holder.ivAvatar.setImageResource(R.color.light_gray);

        // Only the exact string "1" marks a voice note; null or any other value is a text message.
        boolean isAudio = "1".equals(discussion.getIsAudio());
        String message = discussion.getUser_message() != null ? Utils.decodeRequestObjects(discussion.getUser_message()).trim() : "";
        holder.tvMessage.setText(message);
        // The text view is hidden for a voice note even if it has text, and for a message whose
        // decoded text is empty after trimming.
        holder.tvMessage.setVisibility(isAudio || message.isEmpty() ? View.GONE : View.VISIBLE);

        ArrayList<String> photos = new ArrayList<>();
        if (discussion.getImages() != null)
            for (BookingDiscussionImageResultObject image : discussion.getImages())
                photos.add(image.getThumbnail_path());
        // Expanded so the grid takes its full height inside the row rather than scrolling on its
        // own.
        holder.gvImages.setExpanded(true);
        // A new adapter is built on every bind, so a recycled row never keeps another message's
        // photos.
        holder.gvImages.setAdapter(new NotificationPhotoViewAdapter(photos));
        holder.gvImages.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);

        holder.llAudio.setVisibility(isAudio ? View.VISIBLE : View.GONE);
        // True for the row whose note was played last while a player still exists, even when that
        // player is paused.
        boolean playing = position == prevPosition && mp != null;
        // The pause icon appears only while audio is actually running; a paused or finished note
        // shows play.
        holder.tvPlay.setText(playing && isPlaying() ? R.string.ic_pause : R.string.ic_play);
        if (!playing) {
            // Recycled rows may have shown another note's progress, so rows that are not the
            // current note are reset to zero.
            holder.pbAudio.setProgress(0);
            holder.tvAudioTime.setText(R.string.time_zero);
        } else {
            holder.tvAudioTime.setText(utilityPlayer.milliSecondsToTimer(mp.getCurrentPosition()));
            holder.pbAudio.setProgress(utilityPlayer.getProgressPercentage(mp.getCurrentPosition(), mp.getDuration()));
            // The running loop may hold an older holder for this row, so it is restarted against
            // the holder just bound.
            if (isPlaying())
                trackProgress(holder);
        }
        holder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(holder, discussion);
            }
        });

        // A message whose request was not sent shows the not-sent label; it also gets no reply or
        // delete buttons, because open needs it sent.
        holder.tvNotSent.setVisibility(discussion.isRequestSend() ? View.GONE : View.VISIBLE);

        // Reply rows are added by hand, so a recycled row must be emptied first or it would keep
        // the previous message's replies.
        holder.llReplies.removeAllViews();
        if (discussion.getReplies() != null)
            for (ReplyDiscussionResponse reply : discussion.getReplies()) {
                TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_discussion_reply, holder.llReplies, false);
                row.setText((reply.getUsername() != null ? reply.getUsername() : "") + ": "
                        + (reply.getUser_message() != null ? Utils.decodeRequestObjects(reply.getUser_message()) : ""));
                holder.llReplies.addView(row);
            }

        // For example, an unsent message, or any message when type is "complaint" and status is
        // "CLOSED", gives false, which hides both reply and delete.
        boolean open = discussion.isRequestSend() && !("complaint".equals(type) && "closed".equalsIgnoreCase(status));
        holder.tvReply.setVisibility(open ? View.VISIBLE : View.GONE);
        // Collapsed on every bind, so a recycled row never opens with another message's reply box
        // showing.
        holder.llReplyBox.setVisibility(View.GONE);
        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.llReplyBox.setVisibility(holder.llReplyBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        holder.tvSendReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply(holder, discussion);
            }
        });

        // False when no user is logged in; otherwise the message's user id must equal the
        // logged-in user's id.
        boolean own = MainApplication.getLoginUser() != null && discussion.getUser_id() == MainApplication.getLoginUser().getUser_id();
        holder.tvDelete.setVisibility(open && own ? View.VISIBLE : View.GONE);
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the user gets the no-internet message and no dialog.
                if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                    return;
                }
                // An empty image list counts as no images, the same as null.
                boolean hasImages = discussion.getImages() != null && !discussion.getImages().isEmpty();
                DialogDiscussionConfirmDelete.newInstance(discussion, hasImages)
                        .show(activity.getSupportFragmentManager(), "DialogDiscussionConfirmDelete");
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return discussions != null ? discussions.size() : 0;
    }

    /**
     * Posts the reply typed under the message; on success the screen adds it to the message. An
     * empty reply is refused with the please-enter-comment message.
     */
    private void sendReply(final MessageHolder holder, final BookingDiscussionResultObject discussion) {
        // Read before the keyboard is hidden; a reply of only spaces counts as empty and is
        // refused.
        final String text = holder.etReply.getText().toString();
        Utils.hideMyKeyboard(holder.etReply);
        if (text.trim().isEmpty()) {
            MsgWrapper.MsgshowErrorDialog(activity.getString(R.string.Error), activity.getString(R.string.please_enter_comment));
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // Stays disabled until the response returns, so repeated taps cannot post the same reply
        // twice.
        holder.tvSendReply.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AddReplyBookingDiscussion reply = RequestWrapper.addReplyDiscussion(typeId, discussion.getDiscussion_id() + "", type, text);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.tvSendReply.setEnabled(true);
                        // Found again after the request, because the list may have changed
                        // meanwhile; a message that was removed gives -1.
                        int position = discussions.indexOf(discussion);
                        // Success needs an authorised response that carries the reply and a
                        // message still in the list. An authorised response missing either shows
                        // the server-error message, and a null or unauthorised response shows
                        // nothing here.
                        if (reply != null && reply.getAuthrezed() && reply.getReplyDiscussionResponse() != null && position >= 0) {
                            holder.etReply.setText("");
                            holder.llReplyBox.setVisibility(View.GONE);
                            // The screen gets the reply only if the activity implements
                            // ReplyDiscussionCallBack; the box is cleared and closed either way.
                            if (activity instanceof ReplyDiscussionCallBack)
                                ((ReplyDiscussionCallBack) activity).RefreshReplyDiscussion(reply, position);
                        } else if (reply != null && reply.getAuthrezed()) {
                            MsgWrapper.MsgWrongFromServer();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean isPlaying() {
        try {
            // isPlaying throws IllegalStateException in some player states; those states count as
            // not playing.
            return mp != null && mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Plays or pauses the message's voice note. Another note that is playing stops first; a note
     * from the server is fetched to the device before it plays.
     */
    private void play(final MessageHolder holder, final BookingDiscussionResultObject discussion) {
        // Found with indexOf, so the row is matched through the list's equals and not through the
        // holder's position.
        final int position = discussions.indexOf(discussion);
        // A second tap on the current note toggles pause and resume on the same player without
        // loading it again.
        if (mp != null && position == prevPosition) {
            if (isPlaying()) {
                mp.pause();
                holder.tvPlay.setText(R.string.ic_play);
            } else {
                mp.start();
                holder.tvPlay.setText(R.string.ic_pause);
                trackProgress(holder);
            }
            return;
        }
        // Another note is stopped and released first; its old row is then rebound, so it goes back
        // to the play icon and zero progress.
        releasePlayer();
        int old = prevPosition;
        // Set before the fetch, so the UI callback can tell whether the user has since tapped
        // another note.
        prevPosition = position;
        if (old >= 0 && old < getItemCount())
            notifyItemChanged(old);
        // A message with no audio file stops here, but it has still become the current row.
        if (discussion.getAudioFile() == null)
            return;
        // Disabled until the fetch ends, so a second tap cannot start a second load.
        holder.tvPlay.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String source = discussion.getAudioFile();
                // A source that is not an existing local file is treated as a server path. If the
                // download gives no file, the player is pointed at the URL itself.
                if (!new File(source).exists()) {
                    String url = Utils.getLink(RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE, source);
                    File file = DownloadAudioFileFromServer.download(url, typeId, activity);
                    source = file != null ? file.getPath() : url;
                }
                final String dataSource = source;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.tvPlay.setEnabled(true);
                        // The user chose another note while this one was being fetched, so no
                        // player is created for it.
                        if (prevPosition != position)
                            return;
                        try {
                            mp = new MediaPlayer();
                            mp.setDataSource(dataSource);
                            // prepare runs synchronously on the UI thread, so a URL source waits
                            // here until the player is ready.
                            mp.prepare();
                            // On completion the row goes back to play and zero, but the player is
                            // kept. The next tap on this row resumes it, and after completion
                            // MediaPlayer starts again from the beginning.
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    holder.tvPlay.setText(R.string.ic_play);
                                    holder.pbAudio.setProgress(0);
                                }
                            });
                            mp.start();
                            holder.tvPlay.setText(R.string.ic_pause);
                            trackProgress(holder);
                        } catch (Exception e) {
                            // A data source that cannot be set or prepared is reported to
                            // Crashlytics and the player is freed; the row keeps its play icon.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            releasePlayer();
                        }
                    }
                });
            }
        }).start();
    }

    /** Moves the row's progress and time every 100 ms while the note plays. */
    private void trackProgress(final MessageHolder holder) {
        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());
        if (mUpdateTimeTask != null)
            mHandler.removeCallbacks(mUpdateTimeTask);
        mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                // The loop ends by itself once playback stops or pauses, so every resume must call
                // trackProgress again.
                if (!isPlaying() || mHandler == null)
                    return;
                // The holder may have been recycled for another message, so it is updated only
                // while it is still bound to the playing position; the loop keeps going either
                // way.
                if (holder.getAdapterPosition() == prevPosition) {
                    holder.tvAudioTime.setText(utilityPlayer.milliSecondsToTimer(mp.getCurrentPosition()));
                    holder.pbAudio.setProgress(utilityPlayer.getProgressPercentage(mp.getCurrentPosition(), mp.getDuration()));
                }
                // Re-posts itself every 100 ms, so the time and bar move about ten times a second.
                mHandler.postDelayed(this, 100);
            }
        };
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private void releasePlayer() {
        // The progress loop is stopped before the player goes, so it never touches a released
        // player.
        if (mHandler != null && mUpdateTimeTask != null)
            mHandler.removeCallbacks(mUpdateTimeTask);
        if (mp != null) {
            // stop can throw IllegalStateException in some player states; the exception is ignored
            // so that release always runs.
            try {
                if (mp.isPlaying())
                    mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
            // Set to null so that playing and the bind code treat the note as stopped.
            mp = null;
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so binds do not search the
     * layout again.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView ivAvatar;
        final TextView tvUsername, tvDate, tvMessage, tvPlay, tvAudioTime, tvNotSent, tvReply, tvDelete, tvSendReply;
        final ExpandableHeightGridView gvImages;
        final LinearLayout llAudio, llReplies, llReplyBox;
        final ProgressBar pbAudio;
        final EditText etReply;

        MessageHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvUsername = view.findViewById(R.id.tv_username);
            tvDate = view.findViewById(R.id.tv_date);
            tvMessage = view.findViewById(R.id.tv_message);
            gvImages = view.findViewById(R.id.gv_images);
            llAudio = view.findViewById(R.id.ll_audio);
            tvPlay = view.findViewById(R.id.tv_play);
            pbAudio = view.findViewById(R.id.pb_audio);
            tvAudioTime = view.findViewById(R.id.tv_audio_time);
            tvNotSent = view.findViewById(R.id.tv_not_sent);
            llReplies = view.findViewById(R.id.ll_replies);
            tvReply = view.findViewById(R.id.tv_reply);
            tvDelete = view.findViewById(R.id.tv_delete);
            llReplyBox = view.findViewById(R.id.ll_reply_box);
            etReply = view.findViewById(R.id.et_reply);
            tvSendReply = view.findViewById(R.id.tv_send_reply);
        }
    }
}
