/*
 * Supplies the tabs of a document screen: an info fragment wired to the page source and a status
 * fragment, with a messages tab behind a flag that is always false. Fragments and titles are built
 * lazily on the first getCount or getItem, so setPageSource must come before that. Titles come
 * from each fragment's tab item and are rebuilt with every fragment build. getPageTitle alone,
 * before any fragment build, would iterate a fragment list that does not exist yet. saveState
 * returns null, so no pager state is kept.
 */
package de.valvono.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.valvono.base.TabFragment;
import de.valvono.ui.DocumentController;
import de.valvono.ui.DocumentInfoFragment;
import de.valvono.ui.DocumentMessagesFragment;
import de.valvono.ui.DocumentStatusFragment;
import de.valvono.ui.TabItem;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

	private ArrayList fragments;
	private ArrayList titles;
	private DocumentController pageSource;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setPageSource(DocumentController pageSource) {
		this.pageSource = pageSource;
	}

	@Override
	public int getCount() {
		if (fragments == null) {
			createFragments();
		}
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments == null) {
			createFragments();
		}

		return (Fragment) fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles == null) {
			createTitles();
		}

		return ((TabItem) titles.get(position)).getTitle();
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	private boolean hasExtraPage() {
		return false;
	}

	private void createFragments() {
		fragments = new ArrayList();
		fragments.add(new DocumentInfoFragment().withPresenter(pageSource));
		fragments.add(new DocumentStatusFragment());
		if (hasExtraPage()) {
			fragments.add(new DocumentMessagesFragment());
		}
		createTitles();
	}

	private void createTitles() {
		titles = new ArrayList();
		// Each fragment must be a TabFragment, since the cast supplies its tab item as the title.
		for (Object item : fragments) {
			final TabFragment fragment = (TabFragment)item;
			titles.add(fragment.getTabItem());
		}
	}
}
