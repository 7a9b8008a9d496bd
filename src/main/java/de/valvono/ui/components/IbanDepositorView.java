package de.valvono.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.provider.document.DSDocumentProviderImpl;
import de.valvono.services.DSUserService;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * The iban depositor view.
 */
public class IbanDepositorView extends ScrollView {

    /**
     * The view of loaded layout xml file.
     */
    private View mContentView;

    /**
     * The iban number field.
     */
    private InputTextField ibanField;
    /**
     * The depositor field.
     */
    private InputTextField depositorField;

    /**
     * The save button of the view.
     */
    private ContentButton saveButton;

    /**
     * The cancel button of the view.
     */
    private ContentButton cancelButton;

    /**
     * The info button of the view.
     */
    private ImageButton infoButton;

    /**
     * An error hint button in case the IBAN is not correct.
     */
    private ImageButton ibanErrorButton;
    /**
     * An error hint button in case the depositor is not on the account.
     */
    private ImageButton depositorErrorButton;

    /**
     * A layout containing the title of the view.
     */
    private View titleLayout;
    /**
     * The title of the view.
     */
    private View titleView;
    /**
     * The delete button of the view.
     */
    private ContentButton deleteButton;

    /**
     * The save mode given by the user service.
     */
    private DSUserService.AccountInformationSaveMode saveMode = DSUserService.AccountInformationSaveMode.AccountInformationSaveModeGlobal;

    /**
     * A callback that will be called after a successful save or delete.
     */
    private Runnable saveCallback;

    /**
     * The string of iban
     */
    private String iban = "";
    /**
     * The string of depositor
     */
    private String depositor = "";

    /**
     * The length (character count) of an IBAN country code.
     */
    private final int countryCodeLength = 2;

    /**
     * The default country code for the editing text field.
     */
    private final String countryCode = "DE";

    /**
     * The grouping seprator (usually a white space) in between IBAN.
     */
    private final String groupSeparator = " ";
    /**
     * The group size (in this case 4 digits -> "xxxx xxxx xxxx").
     */
    private final int groupSize = 4;

    /**
     * The maximum IBAN length.
     */
    private final int maxIbanLength = 27;


    /**
     * Instantiates a new iban depositor view.
     *
     * @param context the Context of the application/activity
     */
    public IbanDepositorView(Context context) {
        // All child views are looked up here, so every field is set once the constructor returns.
        // Only the Context constructor exists, so this view is created in code, not inflated from
        // XML.
        super(context);
        initView(context);
    }


    /**
     * Returns a list with all digits in given string.
     * E.g. aBC1d2Efg34 will return a list containing 1, 2, 3, 4.
     *
     * @param input The string to be analzed.
     * @return the list of its digits
     */
    private ArrayList splitDigits(String input) {
        // Each character is matched on its own against the regex \d, which in Java matches only
        // ASCII 0 to 9. Letters and separators are dropped, so "DE12 34" gives 1, 2, 3, 4, and an
        // empty string gives an empty list.
        char[] ar;
        String current;
        ArrayList<String> digits = new ArrayList<String>();
        for (int i = 0; i < input.length(); i++) {
            ar = new char[]{input.charAt(i)};
            current = new String(ar);
            if (current.matches("\\d"))
                digits.add(current);
        }

        return digits;
    }

    /**
     * Initializes the view.
     *
     * @param context An instance of the Context class.
     */
    private void initView(Context context) {
        //Setting the layout for layout file
        mContentView = inflate(context, R.layout.fragment_iban_depositor, this);

        //Set the text input fields
        ibanField = (InputTextField) mContentView.findViewById(R.id.iban_edit_text);
        ibanErrorButton = (ImageButton) mContentView.findViewById(R.id.iban_error_button);
        depositorField = (InputTextField) mContentView.findViewById(R.id.depositor_edit_text);
        depositorErrorButton = (ImageButton) mContentView.findViewById(R.id.depositor_error_button);

        //Buttons
        saveButton = (ContentButton) mContentView.findViewById(R.id.save_button);
        cancelButton = (ContentButton) mContentView.findViewById(R.id.cancel_button);
        titleLayout = mContentView.findViewById(R.id.iban_dialog_title_layout);
        titleView = mContentView.findViewById(R.id.iban_dialog_title);
        infoButton = (ImageButton) mContentView.findViewById(R.id.info_button);
        infoButton.setOnClickListener(infoClickListener);
        deleteButton = (ContentButton) mContentView.findViewById(R.id.delete_button);


        // The view fills its parent, and with fill-viewport the inflated content stretches to the
        // visible height when it is shorter.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        setBackgroundColor(Color.WHITE);

        View topBorder = mContentView.findViewById(R.id.top_border);
        View middleBorder = mContentView.findViewById(R.id.middle1_border);
        View bottomBorder = mContentView.findViewById(R.id.bottom_border);
        // One configured color is used for all three horizontal borders.
        int borderColorHorizontal = DSConfigurationUtils.loginHorizontalLine();

        topBorder.setBackgroundColor(borderColorHorizontal);
        middleBorder.setBackgroundColor(borderColorHorizontal);
        bottomBorder.setBackgroundColor(borderColorHorizontal);

        int inputTextColor = DSConfigurationUtils.loginInputText();
        ibanField.setTextColor(inputTextColor);
        depositorField.setTextColor(inputTextColor);

        ibanField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs both when focus is gained and when it is lost. An empty field is seeded
                // with the country code, so typing starts after it.
                if (ibanField.getText().toString().isEmpty()) {
                    ibanField.setText(countryCode);
                }
            }
        });

        // Confirming the delete first restores the fields to the values given through setIBan and
        // setDepositor. It then deletes the stored account information and runs the callback if
        // one is set.
        final DialogInterface.OnClickListener yesDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                resetFields();

                DSUserService.deleteAccountInformation();

                if (saveCallback != null) {
                    saveCallback.run();
                }
            }
        };

        // The no button has no action of its own.
        final DialogInterface.OnClickListener noDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };


        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                String title = ResourceUtils.getStringById(R.string.iban_depostior_delete_dialog_success_title);
                String message = ResourceUtils.getStringById(R.string.iban_depostior_delete_dialog_success_message);
                String yesButton = ResourceUtils.getStringById(R.string.action_yes);
                String noButton = ResourceUtils.getStringById(R.string.action_no);

                DialogUtils.showStyledDialog(title, message, null, null, noButton, noDialogListener, yesButton, yesDialogListener);
            }
        });


        ibanField.addTextChangedListener(new TextWatcher() {
            String last = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The setText below fires this watcher again. The repeated call sees text equal to
                // last and stops, which ends the recursion.
                if (!last.equals(s.toString())) {
                    String initial = s.toString();

                    // Rebuild the text as country code followed by the digits in groups of four
                    StringBuilder sb = new StringBuilder(countryCode);

                    // Only digits are kept, so any letters typed at the front, including another
                    // country code, are replaced by "DE".
                    ArrayList<String> digitList = splitDigits(initial);
                    int listLength = digitList.size();

                    for (int i = 0; i < digitList.size(); i++) {
                        String digit = digitList.get(i);

                        // Positions count the two country code letters as if they were digits, so
                        // the first group is "DE" plus two digits. With the eight digits 12345678,
                        // separators go before index 2 and 6, giving "DE12 3456 78".
                        int position = i + countryCodeLength;

                        if (position > 0 && position % groupSize == 0 && (listLength > position / groupSize))
                            sb.append(groupSeparator);

                        sb.append(digit);
                    }

                    //Set the editable field with new string and move its cursor on the correct position
                    last = sb.toString();
                    // setText replaces the whole text, so the cursor is put at the end. An edit
                    // made inside the text therefore moves the cursor to the end.
                    ibanField.setText(last);
                    ibanField.setSelection(last.length());
                }

            }
        });


        // Limit input length to 27 characters, group separators included
        InputFilter[] filterArray = new InputFilter[1];
        // 27 fits "DE", 20 digits and 5 separators, e.g. "DE12 3456 7890 1234 5678 90". The filter
        // also applies to the text the watcher sets.
        filterArray[0] = new InputFilter.LengthFilter(maxIbanLength);
        ibanField.setFilters(filterArray);

        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageUtils.hideKeyboardFromView(mContentView, UiRegistry.getInstance().getActivity());
                // Both hints are hidden before every attempt, so only the hint for the current
                // result is shown.
                depositorErrorButton.setVisibility(View.INVISIBLE);
                ibanErrorButton.setVisibility(View.INVISIBLE);
                // The text is sent as shown, with prefix and separators. This local shadows the
                // field iban, which keeps the value used by resetFields.
                String iban = ibanField.getText().toString();
                String depositor = depositorField.getText().toString();

                DSUserService.AccountInformationSaveResult response = DSUserService.saveAccountInformationWithSaveMode(saveMode, iban, depositor);
                showSaveResult(response);
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel only hides the IBAN dialog and leaves the entered text unchanged.
                DocumentActions.getInstance().toggleIbanDialog(false);
            }
        });

    }

    /**
     * Show the save result in an alert dialog.
     *
     * @param response The response result to be processed.
     */
    private void showSaveResult(DSUserService.AccountInformationSaveResult response) {
        String title = "",
                message = "",
                okButton = ResourceUtils.getStringById(R.string.action_ok);

        final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        // Every result except success closes with this no-op listener.
        DialogInterface.OnClickListener okDialogListener = dismissListener;

        switch (response) {
            case AccountInformationSaveSuccess:
                title = ResourceUtils.getStringById(R.string.divergent_depositor_alert_success_title);
                message = ResourceUtils.getStringById(R.string.divergent_depositor_alert_success_message);

                okDialogListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // After a successful save, pressing OK restores the fields to the values
                        // from setIBan and setDepositor. The callback then runs if one is set.
                        resetFields();
                        if (saveCallback != null) {
                            saveCallback.run();
                        }
                    }
                };
                break;
            case AccountInformationSaveFailureInvalidIban:
                ibanErrorButton.setVisibility(View.VISIBLE);
                title = ResourceUtils.getStringById(R.string.divergent_depositor_alert_iban_error_title);
                message = ResourceUtils.getStringById(R.string.divergent_depositor_alert_iban_error_message);
                break;
            case AccountInformationSaveFailureInvalidDepositor:
                depositorErrorButton.setVisibility(View.VISIBLE);
                title = ResourceUtils.getStringById(R.string.divergent_depositor_alert_depositor_error_title);
                message = ResourceUtils.getStringById(R.string.divergent_depositor_alert_depositor_error_message);
                break;
            // Any other result shows the common error message with an empty title and no error
            // hint.
            default:
                title = "";
                message = ResourceUtils.getStringById(R.string.divergent_depositor_common_error_message);
                break;
        }

        DialogUtils.showStyledDialog(title, message, okButton, okDialogListener, null, null, null, null);
    }

    /**
     * Show the info dialog.
     */
    public void showInfoDialog() {
        final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        // A single OK button whose listener does nothing.
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.info_title), ResourceUtils.getStringById(R.string.divergent_depositor_alert_info_message), ResourceUtils.getStringById(R.string.action_ok), dismissListener, null, null, null, null);
    }

    View.OnClickListener infoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showInfoDialog();
        }
    };

    /**
     * Reset the iban and depositor fields.
     */
    public void resetFields() {
        // set value again in view
        ibanField.setText(iban);
        // The IBAN set above passes through the formatting watcher, so a stored value is shown
        // regrouped behind "DE".
        depositorField.setText(depositor);
    }

    /**
     * Sets the depositor shown when the fields are reset.
     *
     * @param depositor the depositor
     */
    public void setDepositor(String depositor) {
        // Only stored here. It is shown at the next resetFields, i.e. after a successful save or a
        // delete.
        this.depositor = depositor;
    }

    /**
     * Sets the iban shown when the fields are reset.
     *
     * @param iban the iban
     */
    public void setIBan(String iban) {
        // Only stored here. It is shown at the next resetFields, i.e. after a successful save or a
        // delete.
        this.iban = iban;
    }

    /**
     * Setup the iban depositor view with the given mode and optional save callback.
     *
     * @param saveMode     the mode used to save the account information
     * @param saveCallback called after a successful save or delete
     * @param showTitle    whether the title, cancel and delete buttons are shown
     */
    public void setupWithMode(DSUserService.AccountInformationSaveMode saveMode, Runnable saveCallback, boolean showTitle) {
        // The mode is used by the next save. The callback may be null, and is then skipped.
        this.saveMode = saveMode;
        this.saveCallback = saveCallback;

        if (showTitle) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            int textSizeMainDp = DSConfigurationUtils.appFontSecondaryWithNormalSize().getSize();
            // Buttons use one dip less than the secondary font size, e.g. 15 becomes 14.
            textSizeMainDp -= 1;
            deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeMainDp);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeMainDp);
            saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeMainDp);
        }
        // This check runs after the title block whatever showTitle is, so it overrides it. The
        // view turns read-only: save, delete and info are removed, both fields are disabled, and
        // cancel is relabeled OK.
        if (!DSDocumentProviderImpl.isAllowedToSendCurrentDocumentToServer()) {
            deleteButton.setVisibility(GONE);
            deleteButton.setEnabled(false);
            saveButton.setVisibility(GONE);
            saveButton.setEnabled(false);
            cancelButton.setText(ResourceUtils.getStringById(R.string.action_ok));
            // The cast assumes the button sits in a LinearLayout. Gravity is only changed when
            // layout params exist.
            if (cancelButton.getLayoutParams() != null) {
                ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).gravity = Gravity.CENTER;
            }
            depositorField.setFocusable(false);
            depositorField.setEnabled(false);
            ibanField.setFocusable(false);
            ibanField.setEnabled(false);
            infoButton.setVisibility(GONE);
            infoButton.setEnabled(false);
        }
    }

}
