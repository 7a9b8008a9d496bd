package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.valvono.sdk.android.ui.library.generated.resources.LayoutRes;
import de.valvono.sdk.android.ui.library.generated.resources.StringRes;
import de.valvono.base.TabFragment;
import de.valvono.utils.ResourceUtils;

/**
 * Messages tab of a document. It only supplies the tab title and inflates its layout, with no data
 * binding.
 */
public class DocumentMessagesFragment extends TabFragment {

    @Override
    public TabItem createTabItem() {
        return new TextTabItem(ResourceUtils.getStringById(StringRes.document_tabbar_item_messages));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.ds_fragment_document_messages, container, false);
        return rootView;
    }

}
