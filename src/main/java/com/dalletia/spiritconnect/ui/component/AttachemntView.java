/*
 * Shows one attachment either as an image preview or as a file-type icon with its file name.
 * setAttachWithEdit and setAttachWithViewer both go through setAttach, which picks the layout from
 * the edit flag and the file extension. In the icon layout, tapping the remove area hands this
 * view to the OnActionListener, and tapping the file row queues the file's URL with the system
 * DownloadManager. getAttach returns the info last passed in, so a parent can tell which
 * attachment a removed view held.
 */
package com.dalletia.spiritconnect.ui.component;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.AttachFileInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class AttachemntView extends LinearLayout {
    private String TAG="view_attach";
    private Context mContext;
    /**
     * Anonymous click listeners use this reference to pass the view itself to the
     * OnActionListener, because inside them "this" is the listener.
     */
    private AttachemntView mSelf;

    private LinearLayout layout_attach;

    private ImageView img_file_type;
    private TextView txt_file_name;
    private ConstraintLayout layout_remove;
    private ScaleImageView img_attach;
    private ImageView img_loading;
    private AttachFileInfo mAttach;

    //======== event =======
    private OnActionListener onActionListener = null;
    // 點擊附件項目
    public interface OnActionListener {
        /**
         * Called from the remove area's click handler with the view that was tapped, so the caller
         * can detach it and read its info through getAttach.
         */
        void onRemove(AttachemntView attach);
        void onDownlaod(AttachemntView attach);
    }

    /**
     * Both constructors set mContext and mSelf before initView, so the fields are ready before any
     * attachment is set.
     */
    public AttachemntView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mSelf = this;
        initView();
    }

    public AttachemntView(Context context) {
        super(context);
        this.mContext = context;
        mSelf = this;
        initView();
    }

    /**
     * Inflates the layout into this view itself; the loading image stays hidden until a remote
     * image preview starts loading.
     */
    private void initView() {
        // 建立 view instance
        View view = inflate(getContext(), R.layout.view_attachment, this);

        layout_attach = view.findViewById(R.id.layout_attach);
        img_file_type = view.findViewById(R.id.img_file_type);
        txt_file_name = view.findViewById(R.id.txt_file_name);
        layout_remove = view.findViewById(R.id.layout_remove);

        img_attach = view.findViewById(R.id.img_attach);
        img_loading = view.findViewById(R.id.img_loading);
        img_loading.setVisibility(View.GONE);
    }
    /**
     * The listener is stored before setAttach installs the click handlers that read it. Edit mode
     * always uses the icon layout, even for images.
     */
    public void setAttachWithEdit(AttachFileInfo attach, OnActionListener listener) {
        onActionListener = listener;
        setAttach(attach, true);
    }
    /**
     * setAttach never changes the remove area's visibility, so viewer mode hides it afterwards.
     */
    public void setAttachWithViewer(AttachFileInfo attach) {
        setAttach(attach, false);
        layout_remove.setVisibility(View.GONE);
    }
    /**
     * attach.file_extension_name is dereferenced without a null check, so it must be non-null.
     * Every call installs the click listeners again, replacing the earlier ones.
     */
    public void setAttach(AttachFileInfo attach, boolean isEditMode) {
        Log.d(TAG, "file name:" + attach.filename + ",extension:" + attach.file_extension_name);
        Log.d(TAG, "isEditMode:" + isEditMode + ",extension:" + attach.file_extension_name);
        mAttach = attach;
        String [] file_array = {"gif", "jpg", "png"};
        // Logs both the exact lowercase match and the substring match that the branch below
        // actually uses.
        Log.d(TAG, "have img1:" + (Arrays.asList(file_array).indexOf(attach.file_extension_name.toLowerCase()) > -1) );
        Log.d(TAG, "have img2:" + Arrays.stream(file_array).anyMatch(str -> attach.file_extension_name.indexOf(str) > -1));
        // The test is a case-sensitive substring match on the raw extension: "png" takes the
        // preview path, but "PNG" does not, so it falls to the icon branch, where the lowercased
        // switch gives it the png icon. The preview path is taken only when not in edit mode.
        if (!isEditMode && Arrays.stream(file_array).anyMatch(str -> attach.file_extension_name.indexOf(str) > -1)) {
            layout_attach.setVisibility(GONE);
            // A locally added file is shown straight from its URI, with no network load and no
            // loading image.
            if (attach.isAdd) {
                img_loading.setVisibility(GONE);
                img_attach.setImageURI(attach.uri);
            }
            else {
                // For a remote image, the loading image stays visible and the preview stays hidden
                // until Picasso's success callback swaps the two.
                img_loading.setVisibility(VISIBLE);
                img_attach.setVisibility(GONE);
                Picasso.get()
                        .load(attach.file_url)
                        .into(img_attach, new Callback() {
                            @Override
                            public void onSuccess() {
                                img_attach.setVisibility(VISIBLE);
                                img_loading.setVisibility(GONE);
                            }
                            @Override
                            public void onError(Exception e) {
                            }
                        });
            }
        }
        else {
            img_loading.setVisibility(GONE);
            img_attach.setVisibility(GONE);
            // Extensions that no case below matches keep this generic icon. For example, "PDF"
            // lowercases to "pdf" and gets the pdf icon, while "jpeg" gets the generic one.
            int ic_type = R.drawable.ic_file_other;
            switch (attach.file_extension_name.toLowerCase()) {
                case "avi":
                    ic_type = R.drawable.ic_file_avi;
                    break;
                case "bpm":
                    ic_type = R.drawable.ic_file_bpm;
                    break;
                case "doc":
                    ic_type = R.drawable.ic_file_doc;
                    break;
                case "gif":
                    ic_type = R.drawable.ic_file_gif;
                    break;
                case "jpg":
                    ic_type = R.drawable.ic_file_jpg;
                    break;
                case "mp3":
                    ic_type = R.drawable.ic_file_mp3;
                    break;
                case "mp4":
                    ic_type = R.drawable.ic_file_mp4;
                    break;
                case "pdf":
                    ic_type = R.drawable.ic_file_pdf;
                    break;
                case "png":
                    ic_type = R.drawable.ic_file_png;
                    break;
                case "ppt":
                    ic_type = R.drawable.ic_file_ppt;
                    break;
                case "rar":
                    ic_type = R.drawable.ic_file_rar;
                    break;
                case "txt":
                    ic_type = R.drawable.ic_file_txt;
                    break;
                case "wav":
                    ic_type = R.drawable.ic_file_wav;
                    break;
                case "xls":
                    ic_type = R.drawable.ic_file_xls;
                    break;
                case "docs":
                    ic_type = R.drawable.ic_file_docs;
                    break;
                case "pptx":
                    ic_type = R.drawable.ic_file_pptx;
                    break;
                case "tiff":
                    ic_type = R.drawable.ic_file_tiff;
                    break;
                case "xlsx":
                    ic_type = R.drawable.ic_file_xlsx;
                    break;
            }
            img_file_type.setImageResource(ic_type);
            txt_file_name.setText(attach.filename);
            layout_remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onActionListener != null) {
                        // Does nothing when no listener was given, as in viewer mode.
                        onActionListener.onRemove(mSelf);
                    }
                }
            });
            layout_attach.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "downolad");
                    // file_url must be a parseable http or https URL for DownloadManager; a
                    // locally added file without a remote URL is not downloaded.
                    if (attach.file_url == null || attach.file_url.isEmpty()) {
                        return;
                    }
                    // The check above means only a non-empty file_url reaches this point.
                    Uri Download_Uri = Uri.parse(attach.file_url);
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                    //Restrict the types of networks over which this download may proceed.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    //Set the title of this download, to be displayed in notifications (if enabled).
                    request.setTitle(attach.filename);
                    //Set a description of this download, to be displayed in notifications (if enabled)
                    request.setDescription("Downloading....");
                    //Set visibility to this download
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    //Enqueue a new download. The download will start automatically once the download manager is ready to execute it and connectivity is available.
                    DownloadManager downloadManager= (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The id that enqueue returns is not kept, so this view does not follow the
                    // download's progress.
                    downloadManager.enqueue(request);
                    Toast.makeText(mContext, "Downloading....", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns null until setAttach has been called.
     */
    public AttachFileInfo getAttach() {
        return mAttach;
    }
}
