/*
 * Form for entering an insurance number and a contract description and saving them as a contract.
 * initViews inflates the layout, colours the border lines and input text, and installs a watcher
 * that inserts dash separators into the insurance number as the user types. The save button builds
 * a DSContract from both fields, hands it to ContractsProvider and shows a dialog that depends on
 * the result. setupWithMode sets the title, button label, success callback and read-only mode. The
 * two setters store values that restoreFields writes back into the fields.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSContract;
import de.valvono.provider.contracts.ContractsProvider;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.controller.UiRegistry;
import com.iuk.software.capture.R;
import de.valvono.utils.CameraUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;

public class EditContractsView extends LinearLayout {

    /**
     * Stored value that restoreFields puts into the field; typing in the field does not change it.
     */
    private String insuranceNumber = "";
    private String contractDescription = "";
    private InputTextField descriptionField;
    private InputTextField insuranceNumberField;
    private final String separator = "-";
    private TextView titleView;
    private boolean readOnly = false;
    /**
     * Cap on the insurance number field, counting separators: 12 digits plus the 2 dashes.
     */
    private final int maxLength = 14;
    private ImageButton insuranceErrorButton;
    private ImageButton descriptionErrorButton;
    private ContentButton saveButton;
    private ContractsProvider contractsProvider;
    private View rootView;
    private Runnable onSuccess;

    public EditContractsView(Context context) {
        super(context);
        initViews(context);
    }

    public EditContractsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EditContractsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public EditContractsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as root attaches the layout as children of this view, and inflate then
        // returns this view itself.
        rootView = inflate(context, R.layout.ds_fragment_edit_contract, this);
        insuranceNumberField = (InputTextField) rootView.findViewById(R.id.insurance_number_edit_text);
        insuranceErrorButton = (ImageButton) rootView.findViewById(R.id.insurance_number_error_button);
        descriptionField = (InputTextField) rootView.findViewById(R.id.description_edit_text);
        descriptionErrorButton = (ImageButton) rootView.findViewById(R.id.description_error_button);
        saveButton = (ContentButton) rootView.findViewById(R.id.save_button);
        titleView = (TextView) rootView.findViewById(R.id.edit_insurance_number_title) ;
        View topBorder = rootView.findViewById(R.id.top_border);
        View middleBorder1 = rootView.findViewById(R.id.middle1_border);
        View bottomBorder = rootView.findViewById(R.id.bottom_border);
        int horizontalLineColor = DSConfigurationUtils.loginHorizontalLine();
        topBorder.setBackgroundColor(horizontalLineColor);
        middleBorder1.setBackgroundColor(horizontalLineColor);
        bottomBorder.setBackgroundColor(horizontalLineColor);

        int loginTextColor = DSConfigurationUtils.loginInputText();
        insuranceNumberField.setTextColor(loginTextColor);
        descriptionField.setTextColor(loginTextColor);

        insuranceNumberField.addTextChangedListener(new TextWatcher() {
            // Text this watcher last wrote. Its own setText fires afterTextChanged again with
            // equal text, and the check below stops that from recursing.
            String lastText = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!lastText.equals(editable.toString())) {
                    String newText = editable.toString();
                    StringBuilder insuranceNumberBuilder = new StringBuilder();
                    ArrayList<String> digits = CameraUtils.extractDigits(newText);
                    int digitsLength = digits.size();

                    for (int i = 0; i < digits.size(); i++) {
                        String digit = digits.get(i);

                        // Puts a dash before the element at index 7 and before the one at index 8.
                        // For example, ten digits 1234567890 become 1234567-8-90.
                        if ((i == 7 && digitsLength > 7) || (i == 8 && digitsLength > 8)) {
                            insuranceNumberBuilder.append(separator);
                        }
                        insuranceNumberBuilder.append(digit);
                    }

                    String insuranceNumber = insuranceNumberBuilder.toString();
                    // Set before setText so that the re-entrant call sees the text as unchanged.
                    lastText = insuranceNumber;
                    insuranceNumberField.setText(insuranceNumber);
                    // Keeps the cursor at the end after the text is rebuilt.
                    insuranceNumberField.setSelection(insuranceNumber.length());
                }
            }
        });

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        // setFilters replaces any filters set in XML. Filters also apply to the watcher's own
        // setText, so formatted text longer than 14 characters is cut.
        insuranceNumberField.setFilters(filterArray);

        // One provider is built per view and reused for every save.
        contractsProvider = new ContractsProviderBuilder().build();

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtils.hideKeyboardFromView(rootView, UiRegistry.getInstance().getActivity());
                // Hides the error icons left from a previous attempt before this save is checked.
                descriptionErrorButton.setVisibility(INVISIBLE);
                insuranceErrorButton.setVisibility(INVISIBLE);
                String insuranceNumber = insuranceNumberField.getText().toString();
                String description = descriptionField.getText().toString();
                DSContract newContract = new DSContract(description, insuranceNumber, "");
                // The save runs synchronously inside the click, and its result chooses the
                // feedback shown.
                ContractsProvider.ContractSaveResult result = contractsProvider.saveContract(newContract);
                showSaveResult(result);
            }
        });
    }

    private void showSaveResult(ContractsProvider.ContractSaveResult result) {
        String okTitle = ResourceUtils.getStringById(R.string.action_ok);
        // The OK listener does nothing beyond what the dialog does on its own when clicked.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        switch (result) {
            case CONTRACTS_PROVIDER_SAVE_SUCCESS:
                // Clears the stored values first, so restoreFields empties both fields before
                // onSuccess runs.
                setInsuranceNumber("");
                setContractDescription("");
                restoreFields();
                if (onSuccess != null) {
                    onSuccess.run();
                }
                break;
            // A rejected insurance number shows the error icon beside that field as well as a
            // dialog.
            case CONTRACTS_PROVIDER_SAVE_INVALID_IPNR:
                insuranceErrorButton.setVisibility(VISIBLE);
                String errorMessage = ResourceUtils.getStringById(R.string.edit_insurance_number_alert_error_message);
                String title = ResourceUtils.getStringById(R.string.alert_error_title);
                DialogUtils.showStyledDialog(title, errorMessage, okTitle, onClickListener, null, null, null, null);
                break;
            // Every other result, including any added later, gets the general error dialog.
            default:
                String message = ResourceUtils.getStringById(R.string.edit_insurance_number_common_error_message);
                String errorTitle = ResourceUtils.getStringById(R.string.alert_error_title);
                DialogUtils.showStyledDialog(errorTitle, message, okTitle, onClickListener, null, null,null,null);
        }
    }

    public void showInfoDialog() {
        String infoTitle = ResourceUtils.getStringById(R.string.info_title);
        String fallbackBody = ResourceUtils.getStringById(R.string.edit_insurance_number_alert_info_message);
        String infoBody = fallbackBody;
        // Read-only mode shows the contract-change text in place of the insurance number hint
        // text.
        if (readOnly) {
            infoBody = ResourceUtils.getStringById(R.string.contract_change_alert_information_body);
        }
        String ok = ResourceUtils.getStringById(R.string.action_ok);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogUtils.showStyledDialog(infoTitle, infoBody, ok, onClickListener, null, null, null, null);

    }

    public void restoreFields() {
        // Setting this text runs the formatting watcher, so a stored number without dashes comes
        // back formatted.
        insuranceNumberField.setText(insuranceNumber);
        descriptionField.setText(contractDescription);
    }

    public void setContractDescription(String contractDescription) {
        this.contractDescription = contractDescription;
    }

    public void setInsuranceNumber(String insuranceNumber) {
        this.insuranceNumber = insuranceNumber;
    }

    /**
     * Read-only mode only ever disables the insurance number field. Passing false does not
     * re-enable a field disabled by an earlier call, and the description field stays editable in
     * both modes.
     */
    public void setupWithMode(Runnable onSuccess, String title, String buttonTitle, boolean readOnly) {
        this.readOnly = readOnly;
        this.onSuccess = onSuccess;
        titleView.setText(title);
        saveButton.setText(buttonTitle);
        if (this.readOnly) {
            insuranceNumberField.setFocusable(false);
            insuranceNumberField.setFocusableInTouchMode(false);
            insuranceNumberField.setClickable(false);
            insuranceNumberField.setCursorVisible(false);
            insuranceNumberField.setEnabled(false);
        }
    }
}
