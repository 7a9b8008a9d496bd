/*
 * Collects a host, context path and client from text fields and saves them, together with a fixed
 * protocol and port, through DSManagerIntern. No result is read from that call; the screen reacts
 * only to the two configuration broadcasts its nested receiver listens for. On success it hands
 * control to AppFlow's start routing; on error it shows a dialog and the user can try again. The
 * receiver is registered in onResume and removed in onPause, and the three text fields are emptied
 * on every resume.
 */
package de.dalnotra.smartcapture.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iuk.software.capture.R;

import de.valvono.base.BaseFragment;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.controller.UiRegistry;
import de.valvono.services.ServiceEvent;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.InputTextField;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.dalnotra.smartcapture.navigation.AppFlow;

public class ServerConfigFragment extends BaseFragment
{

    private InputTextField hostField;
    private InputTextField contextPathField;
    private InputTextField clientField;
    private InputTextField protocolField;
    private InputTextField portField;

    /**
     * The same instance is registered in onResume and unregistered in onPause.
     */
    private ServerConfigReceiver receiver = new ServerConfigReceiver();
    /**
     * Passed to saveServerConfigData as they are; the protocol and port fields found in
     * onCreateView are not read when saving.
     */
    private String protocol = "https";
    private String port = "443";

    /**
     * Only the three fields that saveServerConfig reads are emptied; the protocol and port fields
     * keep whatever they show.
     */
    private void clearFields() {
        hostField.setText("");
        clientField.setText("");
        contextPathField.setText("");
    }

    /**
     * Field text is passed unchanged, so empty input reaches saveServerConfigData as empty
     * strings.
     */
    private void saveServerConfig() {
        String host = hostField.getText().toString();
        String contextPath = contextPathField.getText().toString();
        String client = clientField.getText().toString();
        DSManagerIntern.saveServerConfigData(protocol, host, port, contextPath, client);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceEvent.SERVER_CONFIGURATION_DATA_ERROR.toString());
        intentFilter.addAction(ServiceEvent.SERVER_CONFIGURATION_DATA_SUCCESS.toString());
        BroadcastUtils.registerLocalReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        BroadcastUtils.unregisterLocalReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The action bar is refreshed both here and again in onResume.
        UiRegistry.getInstance().getActivity().refreshActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_server_input, container, false);

        hostField = (InputTextField) layout.findViewById(R.id.host_edit_text);
        contextPathField = (InputTextField) layout.findViewById(R.id.context_path_edit_text);
        clientField = (InputTextField) layout.findViewById(R.id.client_edit_text);

        protocolField = (InputTextField) layout.findViewById(R.id.protocol_field);
        portField = (InputTextField) layout.findViewById(R.id.port_field);

        ContentButton saveServerConfigButton = (ContentButton) layout.findViewById(R.id.save_server_config_button);
        saveServerConfigButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveServerConfig();
            }
        });

        return layout;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        String resource = ResourceUtils.getStringById(R.string.title_server_config);
        ToolbarStyler.getInstance().setTitle(resource);

        UiRegistry.getInstance().getActivity().refreshActionBar();
        // Clearing on resume means the fields start empty each time the screen is shown, including
        // after returning from an error dialog in another screen.
        clearFields();
        registerReceiver();
    }

    private class ServerConfigReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The error dialog's button does nothing beyond closing it, leaving the form for
            // another attempt.
            if (ServiceEvent.SERVER_CONFIGURATION_DATA_ERROR.toString().equals(intent.getAction())) {
                String message = ResourceUtils.getStringById(R.string.server_config_save_error);
                String buttontext = ResourceUtils.getStringById(R.string.action_ok);
                DialogUtils.createNeutralDialog(message, buttontext, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
            }
            else if (ServiceEvent.SERVER_CONFIGURATION_DATA_SUCCESS.toString().equals(intent.getAction())) {
                // Success leaves this screen through AppFlow's start routing.
                AppFlow.getInstance().routeAfterStart();
            }
        }
    }
}
