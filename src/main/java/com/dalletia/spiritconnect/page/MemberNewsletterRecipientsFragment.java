/*
 * Lets the user search the club's members, pick newsletter recipients and hand the picks back to
 * the screen that opened this one. Members whose ids arrive in the Exist_Recipients argument are
 * left out of the grid. Each search clears the grid and rebuilds it through callMembers and
 * bindData. bindData records every shown member in mShownData, which keeps growing across
 * searches, while mCurrentSelectedIds holds the picked ids. Done runs returnSelected, which maps
 * the ids to CharacterData, stores the list in the previous back stack entry under
 * MemberNewsletterAddFragment's key, and pops.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MemberParam;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberInfoHeadRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.character.CharacterButton;
import com.dalletia.spiritconnect.ui.character.CharacterData;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberNewsletterRecipientsFragment extends BaseFragment {

    /**
     * Argument key for an ArrayList of member ids that were already chosen before this screen
     * opened.
     */
    public static String Bundle_Exist_Recipients = "Exist_Recipients";
    /**
     * Replaced in onCreate by the argument list. It must be non-null because bindData calls
     * indexOf on it for every row.
     */
    private List<String> mExistsIds = new ArrayList<>();
    /**
     * Ids picked so far, in pick order. Because this is a List, the same id can appear more than
     * once.
     */
    private List<String> mCurrentSelectedIds = new ArrayList<>();
    /**
     * Every member shown by any search so far, keyed by member id. Entries are added and never
     * removed, so returnSelected can still resolve ids picked in earlier searches.
     */
    private Map<String, CharacterData> mShownData = new HashMap<>();

    private GridLayout gridlayout_character;
    private CTAButton btn_done;
    private FlatButton btn_clear_all;
    private TextView txt_badge;
    private ImageView img_not_found;
    private InputField input_search;

    public MemberNewsletterRecipientsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringArrayList yields null when the key is absent, so callers must always pass this
        // key, even as an empty list.
        mExistsIds = getArguments().getStringArrayList(Bundle_Exist_Recipients);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (mRootView != null)
            return mRootView;
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_member_newsletter_recipients, container, false);

        btn_clear_all = mRootView.findViewById(R.id.btn_clear_all);
        btn_clear_all.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton v) {
                clearAllSelect();
            }
        });
        txt_badge = mRootView.findViewById(R.id.txt_badge);

        input_search = mRootView.findViewById(R.id.input_search);
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField v, String value) {
                callMembers();
            }
        });

        gridlayout_character = mRootView.findViewById(R.id.gridlayout_character);
        // Tablets get six columns and phones four.
        gridlayout_character.setColumnCount(mGeneralUtil.isTablet() ? 6 : 4);
        gridlayout_character.removeAllViews();

        img_not_found = mRootView.findViewById(R.id.img_not_found);
        img_not_found.setVisibility(View.GONE);

        btn_done = mRootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton v) {
                returnSelected();
            }
        });

        setLayoutMargin(R.id.layout_for_margin, 2);
        // Running clearAllSelect before the first search starts the screen with an empty selection
        // and with the badge, Clear all and Done hidden.
        clearAllSelect();
        callMembers();
        return mRootView;
    }

    private void callMembers() {

        // The result message is cleared before each search, so a count from an earlier search does
        // not stay up if this request fails with a code other than 404.
        input_search.setMsg("");
        // The grid is emptied before the request, but mCurrentSelectedIds is left alone, so picks
        // survive a new search even though their buttons are removed.
        gridlayout_character.removeAllViews();

        MemberParam param = new MemberParam();
        param.org_id = mSharedUtil.getCurrentClubId();
        // param is captured by the success callback, which checks username to decide whether to
        // show a count.
        param.username = input_search.getText();
        mApiHelper.callMembers(param, new APIHepler.OnCallCompletedListener<List<OrgMemberInfoHeadRes>>() {
            @Override
            public void onSuccess(List<OrgMemberInfoHeadRes> values) {
                img_not_found.setVisibility(View.GONE);

                // A count is shown only after a typed search. For example, three matches show "3 "
                // followed by the results string.
                if(!param.username.isEmpty())
                    input_search.setMsg(values.size() + " " + getString(R.string.results_found));

                bindData(values);
            }

            @Override
            public void onError(int code, String msg) {
                // A 404 is treated as no matches: the count is set to 0 and the not-found image is
                // shown, while the grid stays empty from the clear above.
                if (code == 404) {
                    input_search.setMsg(0 + " " + getString(R.string.results_found));
                    img_not_found.setVisibility(View.VISIBLE); // Not found
                } else {
                    mMessageDialog.makeToast(code, msg);
                }
            }
        });
    }

    private void bindData(final List<OrgMemberInfoHeadRes> values) {
        for (OrgMemberInfoHeadRes row : values) {

            // Members already chosen before this screen opened get no button, so they cannot be
            // picked again.
            if(mExistsIds.indexOf(row.member_id) > -1)
                continue;

            CharacterButton characterButton = new CharacterButton(mContext);

            CharacterData data = new CharacterData();
            data.photo_url = row.photo_url;
            data.full_name = row.first_name + " " + row.last_name;
            data.character_id = row.member_id;
            // put overwrites any earlier entry with the same id, so a member who appears again in
            // a later search maps to the newest data.
            mShownData.put(data.character_id, data);

            characterButton.setData(data);
            characterButton.setLayoutParams(WidgetUtil.getGridLayout());
            characterButton.setOnClickListener(new CharacterButton.OnClickListener() {
                @Override
                public void onClick(CharacterButton vItem) {

                    // Mode 0: nothing chosen yet, 4: not selected, 5: selected
                    switch (vItem.getMode()) {
                        // The first pick records the id, switches every button in the grid to
                        // Mode_Select_off, and then sets the clicked one to Mode_Select_on.
                        case CharacterButton.Mode_None:
                            mCurrentSelectedIds.add(vItem.getData().character_id);
                            changeRoleMode(CharacterButton.Mode_Select_off);
                            vItem.setMode(CharacterButton.Mode_Select_on);
                            break;
                        case CharacterButton.Mode_Select_off:
                            // List.remove(Object) drops only the first occurrence of the id.
                            mCurrentSelectedIds.remove(vItem.getData().character_id);
                            break;
                        case CharacterButton.Mode_Select_on:
                            mCurrentSelectedIds.add(vItem.getData().character_id);
                            break;
                    }

                    // For example, picking two members and removing one leaves a size of 1, so the
                    // badge shows "1". Reaching 0 calls clearAllSelect, which puts every button
                    // back to Mode_None and hides the controls.
                    switch (mCurrentSelectedIds.size()) {
                        case 0: //No one.
                            clearAllSelect();
                            break;
                        default: //Have someone selected

                            txt_badge.setText(""+mCurrentSelectedIds.size());
                            btn_clear_all.setVisibility(View.VISIBLE);
                            txt_badge.setVisibility(View.VISIBLE);
                            btn_done.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            gridlayout_character.addView(characterButton);

        }

        // Grid spacing is applied once, after all buttons for this result have been added.
        WidgetUtil.setGridSpace(mContext,gridlayout_character);
    }

    private void clearAllSelect() {
        btn_clear_all.setVisibility(View.GONE);
        txt_badge.setVisibility(View.GONE);
        btn_done.setVisibility(View.GONE);
        // A fresh list replaces the old one, so ids picked in earlier searches are dropped as
        // well.
        mCurrentSelectedIds = new ArrayList<>();
        // Only buttons currently in the grid are reset.
        changeRoleMode(CharacterButton.Mode_None);
    }

    private void changeRoleMode(int mode) {
        for (int i = 0; i < gridlayout_character.getChildCount(); i++) {
            View vItem = gridlayout_character.getChildAt(i);
            // The instanceof check limits the mode change to CharacterButton children.
            if (vItem instanceof CharacterButton) {
                ((CharacterButton) vItem).setMode(mode);
            }
        }
    }

    /**
     * What gets returned is taken from mCurrentSelectedIds, so picks from an earlier search
     * that the grid no longer shows are included.
     */
    private void returnSelected() {

        List<CharacterData> values = new ArrayList<>();

        for (String id : mCurrentSelectedIds) {
            CharacterData data = mShownData.get(id);
            // The contains check removes repeats, so ids ["A","A","B"] give two entries. An id
            // missing from mShownData is skipped.
            if (data != null && !values.contains(data)) {
                values.add(data);
            }
        }


        // The previous entry is the screen that opened this one. The list is stored there before
        // popping so it is in place when that screen comes back.
        NavBackStackEntry entry = navController.getPreviousBackStackEntry();
        SavedStateHandle handle = entry.getSavedStateHandle();
        handle.set(MemberNewsletterAddFragment.LiveDataKey_Select_Members, values);

        navController.popBackStack();



    }


}
