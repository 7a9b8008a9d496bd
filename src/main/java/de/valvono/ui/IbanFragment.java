/*
 * Shows a screen for the user's global IBAN and depositor. The view saves in global mode and, once
 * saving finishes, triggers a document refresh through DocumentActions. Every resume sets the
 * toolbar title and reloads both values from DSUserService, and every pause resets the view's
 * fields. The menu's add item opens the view's info dialog.
 */
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.base.BaseFragment;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.IbanDepositorView;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import com.iuk.software.capture.R;

public class IbanFragment extends BaseFragment {

    private IbanDepositorView ibanView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.ds_iban_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ibanView = new IbanDepositorView(UiRegistry.getInstance().getContext());
        ibanView.setupWithMode(DSUserService.AccountInformationSaveMode.AccountInformationSaveModeGlobal, new Runnable() {
            @Override
            public void run() {
                DocumentActions.getInstance().refreshDocuments(true);
            }
        }, false);
        return ibanView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.navbar_iban_add && ibanView != null) {
            ibanView.showInfoDialog();
        }

        // Every item is reported as handled, whether or not it matched.
        return true;
    }

    @Override
    public void onPause() {
        // Fields are reset before super.onPause, while the view still exists.
        if (ibanView != null) {
            ibanView.resetFields();
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.navbar_iban_add);
        ToolbarStyler.getInstance().tintMenuIcon(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.iban_depositor_view_title));

        // The view exists only after onCreateView; values are reloaded on each resume so it always
        // shows the stored global data.
        if (ibanView != null) {
            ibanView.setDepositor(DSUserService.getAccountInformationDepositor());
            ibanView.setIBan(DSUserService.getAccountInformationIban());
            ibanView.resetFields();
        }
    }
}
