package de.dalnotra.smartcapture.menumodel;

import de.valvono.menu.DSMenuConfiguration;
import de.valvono.menu.DSMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuItemHolder {

	// the items of the menu
	private List<DSMenuItem> items;
	
	public MenuItemHolder(){
		loadItems();
	}
	
	/**
	 * Loads the menu items
	 */
	private void loadItems(){
		// Arrays.asList gives a fixed-size list backed by the array. getItems hands out this list,
		// and add or remove on it throws UnsupportedOperationException.
		items = Arrays.asList(DSMenuConfiguration.getMenuItems());
	}
	
	/**
	 * Returns the menu item that is associated with the position specified.
	 */
	public DSMenuItem getItem(int position){
		// Returns null for positions outside the list.
		DSMenuItem item = null;
		if(items != null && position >= 0 && position < items.size()){
			item = items.get(position);
		}
		return item;
	}
	
	/**
	 * Returns the items
	 */
	public List<DSMenuItem> getItems(){
		if(items == null){
			return new ArrayList<DSMenuItem>(); 
		}
		return items;
	}
}
