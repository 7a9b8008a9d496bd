/*
 * Supplies the messages tab of a document: its tab label comes from a string resource, and its
 * view is only the inflated messages layout, with no data binding or listeners attached here.
 */
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iuk.software.capture.R;
import de.valvono.base.TabFragment;
import de.valvono.utils.ResourceUtils;

public class DocumentMessagesFragment extends TabFragment {

    @Override
    public TabItem getTabItem() {
        return new TextTabItem(ResourceUtils.getStringById(R.string.document_tabbar_item_messages));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ds_fragment_document_messages, container, false);
        return rootView;
    }

}
