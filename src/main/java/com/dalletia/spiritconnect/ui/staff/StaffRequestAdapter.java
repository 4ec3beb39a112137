/*
 * Shows the current club's pending join requests as cells with reject, permission-edit and approve
 * buttons, and sends each decision as a POST to the audit endpoint. On success the request id and
 * its result ("A" or "R") go into currentReqquests. After notifyDataSetChanged, getView reads that
 * list to restyle the buttons of decided rows. allApprove chains calls: each success starts the
 * next position, and only the last one refreshes the list and tells the listener. On a tablet with
 * exactly one request, a blank Space cell pads the grid.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgAuditUserRequestReq;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRequestRes;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.APITask;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.utils.GeneralUtil;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StaffRequestAdapter extends BaseAdapter {
    /**
     * user wantto join class club
     */
    private String TAG = "adapter_staff_request";
    private Context mContext;
    private LayoutInflater mInflater;
    private List<OrgUserRequestRes> mDatas = new ArrayList<>();
    protected SharedUtil mShareUtil;
    private GeneralUtil mGeneralUtil;
    private MessageDialog mMessageDialog;
    private APIHepler mApiHelper;
    private boolean mIsTablet = false;

    /**
     * Decided requests, each a map with keys "request_id" and "audit_result". Every single-row
     * action clears it first, so after a refresh only that latest decision is shown as done;
     * allApprove keeps every entry of its run.
     */
    private List<Map<String, String>> currentReqquests = new ArrayList<>();

    /**
     * 0 for empty space
     * 1 for data
     */
    private int ItemType_Space = 0, ItemType_Data = 1;

    /**
     * Called 2000 ms after a successful audit without a null check, so setOnClickListener must be
     * called before any audit can complete.
     */
    private OnClickListener onClickListener = null;

    public StaffRequestAdapter(Context context, List<OrgUserRequestRes> data, boolean isTablet) {
        Log.d(TAG, "StaffRequestAdapter()");
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mShareUtil = new SharedUtil(mContext);
        mGeneralUtil = new GeneralUtil(mContext);
        mMessageDialog = new MessageDialog(mContext);
        mApiHelper = new APIHepler(mContext);
        // The caller's list is kept by reference, so it must be non-null: its size is read just
        // below.
        mDatas = data;
        mIsTablet = isTablet;

        Log.d(TAG, "mDatas num: " + mDatas.size());
    }

    @Override
    public int getCount() {
        // Example: on a tablet with one request this returns 2, and position 1 becomes the padding
        // cell; with 0 or 3 requests it returns 0 or 3.
        if (mIsTablet && mDatas.size() == 1)
            return mDatas.size() + 1;
        else
            return mDatas.size();
    }

    @Override
    public OrgUserRequestRes getItem(int position) {
        // Must not be called for the padding position, since mDatas then only has index 0; getView
        // returns before reaching this for that cell.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids give no way to tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 can only be the padding cell when getCount added it, that is, on a tablet
        // with one request.
        if (mIsTablet && mDatas.size() == 1 && position == 1)
            return ItemType_Space;
        else
            return ItemType_Data;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView position: " + mPosition);

        // A new Space is built each time and convertView is ignored for this type.
        if (getItemViewType(mPosition) == ItemType_Space) {
            Space space = new Space(mContext);
            space.setLayoutParams(WidgetUtil.getGridLayout());
            return space;
        }

        ViewHolder holder = null;
        OrgUserRequestRes data = getItem(mPosition);

        // The holder caches the lookups in the view's tag so recycled views skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_staff_request, null);
            holder = new ViewHolder();

            holder.img_avatar = convertView.findViewById(R.id.img_avatar);
            holder.txt_name = convertView.findViewById(R.id.txt_name);
            holder.txt_request_role = convertView.findViewById(R.id.txt_request_role);
            holder.txt_application_time = convertView.findViewById(R.id.txt_application_time);

            holder.btn_reject = convertView.findViewById(R.id.btn_reject);
            holder.btn_auth_edit = convertView.findViewById(R.id.btn_auth_edit);
            holder.btn_approve = convertView.findViewById(R.id.btn_approve);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WidgetUtil.setAvatar(mContext, holder.img_avatar, data.photo_url, data.default_photo_name);
        holder.txt_name.setText(data.first_name + " " + data.last_name);
        // Only roles 2 and 4 set a label; any other value leaves the text as the inflated or
        // recycled view had it.
        if (data.role == 2)//Administrator
            holder.txt_request_role.setText(mContext.getString(R.string.administrator));
        else if (data.role == 4)//Staff
            holder.txt_request_role.setText(mContext.getString(R.string.staff));
        holder.txt_application_time.setText(data.application_date_time);

        // Listeners are set again on every bind so each one captures this row's position.
        holder.btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重置
                currentReqquests.clear();
                reject(mPosition);
            }
        });

            // The dialog builds its own request body, which is sent unchanged with isAllApproved
            // false.
            holder.btn_auth_edit.setOnClickListener(new CTAButton.OnClickListener() {
                @Override
                public void OnClick(CTAButton button) {
                    StaffAuthRequestDialog dialog = new StaffAuthRequestDialog(mContext, data);
                    dialog.setOnApproveListener(new StaffAuthRequestDialog.OnApproveListener() {
                        @Override
                        public void OnApproved(OrgAuditUserRequestReq result) {
                            // 重置
                            currentReqquests.clear();
                            callAuditAPI(mPosition, result, false);
                        }
                    });
                    dialog.show();
                }
            });

        holder.btn_approve.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                // 重置
                currentReqquests.clear();
                approve(mPosition);
            }
        });

        // show the result of a request that has already been audited
        for (int i = 0; i < currentReqquests.size(); i++) {
            Map<String, String> request = currentReqquests.get(i);

            if (request.get("request_id").equals(data.request_id)) {
                // Entries always hold both keys, put together on success. A result other than "A"
                // or "R", such as one from the dialog, matches neither branch.
                if (request.get("audit_result").equals("A")) {
                    // 如果是 A 就是 approved
                    approveClickAction(holder.btn_approve, holder.btn_auth_edit);
                } else if (request.get("audit_result").equals("R")) {
                    // 如果是 R 就是 rejected
                    rejectClickAction(holder.btn_approve, holder.btn_auth_edit);
                }

                break;
            }
        }

        return convertView;
    }

    /**
     * Builds a rejection: result "R", the request id as draft_id, the current club id, the
     * requested role and an empty permission list.
     */
    private void reject(int mPosition) {
        OrgUserRequestRes data = getItem(mPosition);
        OrgAuditUserRequestReq req = new OrgAuditUserRequestReq();
        req.audit_result = "R";
        req.draft_id = data.request_id;
        req.org_id = mShareUtil.getCurrentClubId();
        req.role = data.role;
        req.lst_permission_code = new ArrayList<>();

        callAuditAPI(mPosition, req, false);
    }

    /**
     * Same body as reject except the result is "A".
     */
    private void approve(int mPosition) {
        OrgUserRequestRes data = getItem(mPosition);
        OrgAuditUserRequestReq req = new OrgAuditUserRequestReq();
        req.audit_result = "A";
        req.draft_id = data.request_id;
        req.org_id = mShareUtil.getCurrentClubId();
        req.role = data.role;
        req.lst_permission_code = new ArrayList<>();

        callAuditAPI(mPosition, req, false);
    }

    /**
     * Marks a row approved: the approve button becomes a non-clickable labelled badge with a check
     * icon and widens through a weight animation from 1 to 2, while the edit button is switched to
     * another mode.
     */
    private void approveClickAction(CTAButton btn_approve, CTAButton btn_auth_edit) {
        Log.d(TAG, "approveClickAction");

        btn_approve.setBtnMode(2).setDisplayMode(2).setBtnText(mContext.getString(R.string.approve))
                .setIconLfet(R.drawable.ic_select).enabledClick(false).resetLayout();

        btn_approve.changeWeightByAnim(1, 2);
        btn_auth_edit.setBtnMode(4).resetLayout();
    }

    /**
     * Rejected counterpart of approveClickAction, using the "deleted" label and a close icon.
     */
    private void rejectClickAction(CTAButton btn_approve, CTAButton btn_auth_edit) {
        btn_approve.setBtnMode(3).setDisplayMode(2).setBtnText(mContext.getString(R.string.deleted))
                .setIconLfet(R.drawable.ic_close).enabledClick(false).resetLayout();

        btn_approve.changeWeightByAnim(1, 2);
        btn_auth_edit.setBtnMode(4).resetLayout();
    }

    /**
     * Same body as approve, but passes true so a success moves the chain on to the next position.
     */
    private void sendAuditByAllApprove(int mPosition) {
        Log.d(TAG, "sendAuditByAllApprove");

        OrgUserRequestRes data = getItem(mPosition);
        OrgAuditUserRequestReq req = new OrgAuditUserRequestReq();
        req.audit_result = "A";
        req.draft_id = data.request_id;
        req.org_id = mShareUtil.getCurrentClubId();
        req.role = data.role;
        req.lst_permission_code = new ArrayList<>();

        callAuditAPI(mPosition, req, true);
    }

    /**
     * call audit API, notify dataset change
     */
    private void callAuditAPI(int currentPosition, OrgAuditUserRequestReq param, boolean isAllApproved) {
        Log.d(TAG, "callAuditAPI");

        // A failed transport shows result.Msg, and a code other than 200 shows the server's code
        // and message. Either stops an allApprove chain with nothing refreshed.
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                if (result.Result) {
                    Gson gson = new Gson();
                    GeneralResponse<OrgInfoRes> response = gson.fromJson(result.Content, new TypeToken<GeneralResponse<OrgInfoRes>>() {
                    }.getType());

                    if (response.code == 200) {
                        Map<String, String> request = new HashMap<>();
                        request.put("request_id", param.draft_id);
                        request.put("audit_result", param.audit_result);
                        currentReqquests.add(request);

                        // 維獲 for all approve event
                        if (isAllApproved && ((mDatas.size() - 1) > currentPosition)) {
                            sendAuditByAllApprove(currentPosition + 1);

                            return;
                        }

                        notifyDataSetChanged();

                        // The listener is told 2000 ms after the refresh, not at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onClickListener.OnAuditDone();
                            }
                        }, 2000);
                    } else {
                        mMessageDialog.makeToast(response.code, response.message);
                    }
                } else {
                    mMessageDialog.makeToast(result.Msg);
                }
            }
        });

        // The URL is the configured API host plus the audit path, and the body is param serialised
        // as JSON.
        String url = LocalSetting.getApiHost() + "/api/org/user/audit";
        Gson g = new Gson();
        task.executeOnExecutor(Executors.newCachedThreadPool(),
                url,
                "POST",
                g.toJson(param)
        );
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Single callback run after an audit succeeds and the list has refreshed.
     */
    public interface OnClickListener {
        void OnAuditDone();
    }

    private static class ViewHolder {
        CircleImageView img_avatar;
        TextView txt_name;
        TextView txt_request_role;
        TextView txt_application_time;

        ImageButton btn_reject;
        CTAButton btn_auth_edit;
        CTAButton btn_approve;
    }

    /**
     * A fresh record list is used and the chain starts at position 0. It must only be called with
     * at least one request, since getItem(0) on an empty list throws.
     */
    public void allApprove() {
        Log.d(TAG, "allApprove");
        currentReqquests = new ArrayList<>();
        sendAuditByAllApprove(0);
    }
}
