/*
 * Compound form field that wraps a Material TextInputLayout and adds a title, a notice, a message
 * line and a right-hand image button. The constructor reads the custom XML attributes, inflates
 * the widget, then initViewContent sets up the input type, the right button and the listeners for
 * the chosen mode. Events from the inner EditText go to optional listeners registered later, each
 * of which receives this InputField. In OptionDialog mode a bottom-sheet dialog picks a
 * MenuOptionInfo, whose text fills the field and which getOption returns.
 */
package com.dalletia.spiritconnect.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.utils.FormValidateUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class InputField extends LinearLayout {
    private Context mContext;
    private TextView txt_title;
    private TextView txt_notice;

    private TextView txt_msg;

    private ConstraintLayout input_area;
    private TextInputLayout input_layout;
    private TextInputEditText input;
    private ImageButton imgbt_right;

    /**
     * Holds one of the InputFiledMode int codes and decides the right button's role: password
     * toggle, search/clear, or error icon.
     */
    private int mode = InputFiledMode.Default;      // 輸入格式
    private String title = "";
    private String hint = "";
    private String notice = "";
    /**
     * Applied to the EditText once in initViewContent. It is "" at that point, because setText can
     * only run after construction.
     */
    private String text = "";
    private int icon_pwd_off = R.drawable.ic_eye_off;
    private int icon_pwd_on = R.drawable.ic_eye_on;
    private int icon_search = R.drawable.ic_search;
    private int icon_remove = R.drawable.ic_close;
    private int ic_warning = R.drawable.ic_code_error;

    private int next_focus_id = 0;              // input focus next view id
    private MenuOptionInfo mOption = null;      // dialog 選擇的項目
    /**
     * Created only in OptionDialog mode; in every other mode it stays null.
     */
    private OptionSheetDialog mDialog;

    private static final String TAG="input_field";

    /**
     * Only the XML constructor exists. Attributes are read by index: 0 hint, 1 mode, 2 next focus
     * id, 3 notice, 4 title. A string attribute that is left out comes back null, which
     * initViewContent checks for.
     */
    public InputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // 取得自訂屬性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.inputField);
        mode = typedArray.getInt(1, InputFiledMode.Default);
        title = typedArray.getString(4);
        hint = typedArray.getString(0);
        notice = typedArray.getString(3);
        next_focus_id = typedArray.getResourceId(2, 0);

        // 建立 view instance
        View view = inflate(getContext(), R.layout.widget_input, this);

        txt_title = view.findViewById(R.id.txt_title);
        txt_notice = view.findViewById(R.id.txt_notice);
        txt_msg = view.findViewById(R.id.txt_msg);

        input_area = view.findViewById(R.id.input_area);
        input_layout = view.findViewById(R.id.input_layout);
        input = view.findViewById(R.id.input);
        imgbt_right = view.findViewById(R.id.imgbt_right);
        // Every InputField's children share the same ids (R.id.input ...), so a restored view
        // state (a fragment back from the back stack) would copy one field's text into all of them.
        setSaveFromParentEnabled(false);

        // Runs after every child view has been looked up, because it configures all of them.
        initViewContent();
    }

    private void initViewContent() {
        Log.d(TAG, "initViewContent");
        Log.d(TAG, "title:" + title);
        // setting view content
        if (title == null || title.isEmpty()) {
            txt_title.setVisibility(View.GONE);
        }
        else {
            txt_title.setText(title);
        }
        input_layout.setHint(hint);
        input.setHint(hint);

        if (notice == null || notice.isEmpty()) {
            txt_notice.setVisibility(View.GONE);
        }
        else {
            txt_notice.setText(notice);
        }
        // With neither title nor notice shown, the input area's margins are zeroed so no empty gap
        // is left above it.
        if ((title == null || title.isEmpty()) && (notice == null || notice.isEmpty())) {
            // 調整 margin
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) input_area.getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            input_area.setLayoutParams(param);
        }
        txt_msg.setText("");
        imgbt_right.setVisibility(View.GONE);
        // Added before setText(text) below, so that call passes through the watcher. No listener
        // is registered yet during construction, so nothing is forwarded.
        input.addTextChangedListener(setSearchTextChanged());
        input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Log.d(TAG, "onEditDone");
                // Forwards the trimmed text. Returning true marks the editor action as consumed,
                // so the EditText's default handling of the IME action does not run.
                if (onEditDoneListener != null) onEditDoneListener.onEditDone(mInsatnce, getText());
                return true;
            }
        });
        // Search mode replaces this forwarder with its own focus listener, so in that mode
        // OnFocusChangedListener is not notified.
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (onFocusChangedListener != null) {
                    onFocusChangedListener.onFocusChanged(view, hasFocus);
                }
            }
        });
        input.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int pressKeyCode, KeyEvent keyEvent) {
                Log.d(TAG, "OnKeyListener ,keyCode=>" + pressKeyCode);
                if (onInputKeyListener != null) onInputKeyListener.onKey(mInsatnce, pressKeyCode, keyEvent);
                // Returning false lets the EditText still process the key after the listener has
                // seen it.
                return false;
            }
        });
        input.setText(text);

        switch (mode) {
            case InputFiledMode.Default:
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case InputFiledMode.Password:
                // The text class is combined with the password variation flag.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setTransformationMethod(new PasswordTransformationMethod());
                imgbt_right.setVisibility(View.VISIBLE);
                imgbt_right.setImageResource(icon_pwd_off);
                imgbt_right.setOnClickListener(setPwdSwitchListener());
                break;
            case InputFiledMode.Email:

                input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case InputFiledMode.Search:
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // The right button's icon follows focus: a clear icon when focus has left with
                // text present, otherwise a search icon.
                input.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus && !input.getText().toString().isEmpty()) {
                            imgbt_right.setImageResource(icon_remove);
                        }
                        else {
                            imgbt_right.setImageResource(icon_search);
                        }
                    }
                });
                imgbt_right.setVisibility(View.VISIBLE);
                imgbt_right.setImageResource(icon_search);
                imgbt_right.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirrors the icon rule. Unfocused with "abc", a tap clears the text;
                        // while focused, a tap sends the untrimmed text to onEditDone as a search.
                        if (!input.isFocused() && input.getText().toString().length() > 0) {
                            input.setText("");
                        }
                        else {
                            if (onEditDoneListener != null) {
                                onEditDoneListener.onEditDone(mInsatnce, input.getText().toString());
                            }
                        }
                    }
                });
                break;
            case InputFiledMode.Code:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Takes one digit per field, typed as a number and centred; a second digit is
                // rejected by the length filter.
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
                input.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                break;
            case InputFiledMode.OptionDialog:
                // With the input not focusable, no keyboard opens and a tap opens the option
                // sheet. initOptionDialog must run before that click can call mDialog.show().
                input.setFocusable(false);
                initOptionDialog();
                input.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.show();
                    }
                });
                break;
            case InputFiledMode.Number:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }

    /**
     * The button's tag records the state: "on" means the text is shown plainly, so a tap masks it
     * again; otherwise a tap removes the mask.
     */
    private View.OnClickListener setPwdSwitchListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("on".equals(imgbt_right.getTag().toString())) {
                    Log.d(TAG, "pwd off");
                    input.setTransformationMethod(new PasswordTransformationMethod());
                    imgbt_right.setTag("off");
                    imgbt_right.setImageResource(icon_pwd_off);
                }
                else {
                    Log.d(TAG, "pwd on");
                    // A null transformation method shows the characters as typed.
                    input.setTransformationMethod(null);
                    imgbt_right.setTag("on");
                    imgbt_right.setImageResource(icon_pwd_on);
                }
            }
        };
    }

    /**
     * The text-change listener is called from both onTextChanged and afterTextChanged, so it fires
     * twice for each edit, including edits made through setText.
     */
    private TextWatcher setSearchTextChanged() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG, "onTextChanged");
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(mInsatnce);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged");
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(mInsatnce);
                }
            }
        };
    }

    private void initOptionDialog() {
        mDialog = new OptionSheetDialog(mContext);
        mDialog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton select, MenuOptionInfo option) {
                // The chosen option is stored before setText, so listeners woken by the text
                // change can already read it through getOption.
                mOption = option;
                setText(option.text);
            }
        });
    }

    // set error msg
    public void setError(String msg) {
        // Password mode keeps its eye toggle on the right button, so only the other modes swap in
        // the tinted warning icon.
        if (mode != InputFiledMode.Password) {
            imgbt_right.setVisibility(View.VISIBLE);
            imgbt_right.setImageResource(ic_warning);
            imgbt_right.setColorFilter(mContext.getColor(R.color.Negative));
        }
        input_layout.setError(msg);
    }
    // remove error msg
    public void clearError() {
        // Hides the right button in every mode but Password, which in Search mode includes the
        // search/clear button.
        input_layout.setErrorEnabled(false);
        if (mode != InputFiledMode.Password) {
            imgbt_right.setVisibility(View.GONE);
        }
    }
    // set msg on text view
    public void setMsg(String msg) {
        txt_msg.setText(msg);
    }
    public void clearMsg() {
        txt_msg.setText("");
    }
    // get text
    public String getText() {
        // Trims spaces, so "  ab " gives "ab". isEmpty and the Search-mode callback use the raw
        // text instead.
        return input.getText().toString().trim();
    }
    // set text
    public void setText(String value) {
        Log.d(TAG, "setText:" + value);
        text = value;
        input.setText(value);
    }
    /**
     * A field initializer runs right after super() and before the rest of the constructor body, so
     * this is set before initViewContent installs the listeners that pass it on.
     */
    private InputField mInsatnce = this;
    // ====== Event Listener =======
    public interface OnTextChangedListener {
        void onTextChanged(InputField inputField);
    }
    public interface OnEditorActionListener {
        void onEditDone(InputField inputField, String value);
    }
    public interface OnClickedListener {
        void onClick(View view);
    }
    public interface OnFocusChangedListener {
        void onFocusChanged(View view, boolean hasFocus);
    }
    public interface OnInputKeyListener {
        void onKey(InputField inputField, int pressKeyCode, KeyEvent keyEvent);
    }

    /**
     * Every forwarder checks for null, so a listener that is never set simply gets no events.
     */
    private OnTextChangedListener onTextChangedListener = null;
    private OnEditorActionListener onEditDoneListener = null;
    private OnClickedListener onClickedListener = null;
    private OnFocusChangedListener onFocusChangedListener = null;
    private OnInputKeyListener onInputKeyListener = null;

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        onTextChangedListener = listener;
    }
    public void setOnEditorActionListener(OnEditorActionListener listener) {
        onEditDoneListener = listener;
    }
    public void setOnInputKeyListener(OnInputKeyListener listener) {
        onInputKeyListener = listener;
    }
    public void setOnClickedListener(OnClickedListener listener) {
        onClickedListener = listener;
    }
    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        onFocusChangedListener = listener;
    }
    public boolean isEmpty() {
        // Checks the untrimmed text, so "  " counts as not empty even though getText returns "".
        return input.getText().toString().isEmpty();
    }
    public boolean isEmailFormat() {
        // Both format checks run on the trimmed text from getText.
        return FormValidateUtil.isEmail(getText());
    }
    public boolean isPasswordFormat() {
        return FormValidateUtil.matchPwd(getText());
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // The inner EditText is disabled as well, because disabling only the container would not
        // stop typing into it.
        input.setEnabled(isEnabled);
    }

    @Override
    public void clearFocus() {
        // Clears focus on the inner EditText and hides the keyboard using that EditText's window
        // token.
        input.clearFocus();
        //隱藏鍵盤
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    public void requestInputFocus() {
        // new Handler() binds to the calling thread's Looper, so call this from a Looper thread
        // such as the main thread; focus is requested 50 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                Log.e(TAG, "======requestInputFocus");
            }
        }, 50);
    }

    public void setSelectAllOnFocus(boolean isSelectAll) {
        input.setSelectAllOnFocus(isSelectAll);
    }

    public boolean isInputFocus() {
        return input.isFocused();
    }
    public void setOptions(ArrayList<MenuOptionInfo> options) {
        // mDialog exists only in OptionDialog mode; in any other mode this throws a
        // NullPointerException.
        mDialog.setOptions(options);
    }
    public void setDefaultOption(String optionValue) {
        mDialog.setDefault(optionValue);
        // Takes whatever the dialog marked as selected and fills the text only when that is
        // non-null. This call has the same OptionDialog-only precondition as setOptions.
        mOption = mDialog.getSelected();
        if (mOption != null) {
            setText(mOption.text);
        }
    }
    public MenuOptionInfo getOption() {
        return mOption;
    }
    public void openOptionDialog() {
        // Unlike setOptions, this checks for null, so calling it outside OptionDialog mode does
        // nothing.
        if (mDialog != null) {
            mDialog.show();
        }
    }
}
