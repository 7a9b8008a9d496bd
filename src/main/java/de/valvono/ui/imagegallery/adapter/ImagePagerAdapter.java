/*
 * Pages through one GalleryImageFragment per position. The page count is taken from
 * GalleryService.getImageCount, so it follows GalleryStartup's show-large-image flag. Created
 * fragments are kept in a SparseArray keyed by position so that getFragment can reach a live page.
 * destroyItem drops the entry before the superclass tears the page down, so a later getItem for
 * that position builds a fresh fragment.
 */
package de.valvono.ui.imagegallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import de.valvono.ui.imagegallery.service.GalleryService;
import de.valvono.ui.imagegallery.ui.GalleryImageFragment;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray fragments = new SparseArray();

    public ImagePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Returns null for any position not currently cached.
     */
    public Fragment getFragment(int position) {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return GalleryService.getInstance().getImageCount();
    }

    @Override
    public Fragment getItem(int position) {
        GalleryImageFragment fragment;

        // Reuses the cached fragment if one exists, so repeated calls for a position return the
        // same instance.
        if (this.fragments.get(position) == null) {
            fragment = new GalleryImageFragment();
            fragment.setPosition(position);
            this.fragments.put(position, fragment);
        } else {
            fragment = (GalleryImageFragment) this.fragments.get(position);
        }

        return fragment;
    }
}
