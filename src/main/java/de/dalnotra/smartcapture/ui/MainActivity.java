/*
 * Hosts the main screens under a toolbar and a side drawer whose menu comes from ScreenManager's
 * side menu. The drawer, its toggle and a back-stack listener are built in onCreate and rebuilt on
 * every onResume. The listener switches the toolbar icon between the drawer indicator and a back
 * arrow as the fragment back stack grows or shrinks. Logout, app-rating and app-reset events
 * arrive through a receiver registered only between onResume and onPause. A logout state recorded
 * by DSUserService is replayed once at creation, and screens call lockDrawer or unlockDrawer to
 * control the drawer.
 */
package de.dalnotra.smartcapture.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.valvono.menu.DSMenuItem;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceEvent;
import de.valvono.ui.DSMainActivity;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.menumodel.MenuItemHolder;
import de.dalnotra.smartcapture.navigation.AppFlow;
import de.dalnotra.smartcapture.navigation.ScreenManager;

public class MainActivity extends DSMainActivity {

    /**
     * Built once in the constructor, so the same instance is registered and unregistered across
     * every resume and pause cycle.
     */
    private LogoutStateReceiver logoutReceiver;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Kept so the previous listener can be removed before a new one is added; without that, each
     * resume would leave one more listener on the fragment manager.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private NavigationView navigationView;
 
    public MainActivity() {
    	super();
        logoutReceiver = new LogoutStateReceiver();
    }

    /**
     * With more than one back-stack entry the indicator becomes a back arrow whose click pops one
     * entry. With one entry or none, the drawer indicator comes back with the given listener. For
     * example, depth 2 shows the arrow, and popping to depth 1 brings back the drawer icon.
     */
    private void configureNavigationIcon(final View.OnClickListener toggleListener) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        	
        	drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getSupportFragmentManager().popBackStack();
				}
			});
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
        	
        	drawerToggle.setToolbarNavigationClickListener(toggleListener);
        }

    }
 
    /**
     * Checks if there is a previous logout state and restores it.
     */
	private void restoreLogoutState() {
		// Handles a logout that finished while the receiver was not registered. Any state other
		// than NOT_INITIALIZED, including one that reaches the default case, is reset afterwards
		// so it is not replayed at the next creation.
		final DSUserService.LogoutProcessState logoutState =
				DSUserService.getCurrentLogoutProcessState();

		if(logoutState != DSUserService.LogoutProcessState.NOT_INITIALIZED){
			switch (logoutState) {
			case LOGOUT_SUCCESS:
				logger.info("restoring login process state, logout was successful");

				handleLogoutSuccess();
				break;
			case LOGOUT_ERROR:
				logger.info("restoring login process state, logout errors");

				handleLogoutError();
				break;
			case LOGOUT_ERROR_OFFLINE:
				logger.info("restoring login process state, logout offline");

				handleLogoutOffline();
				break;
			default:
				logger.info("tried to restore previous logout process state, but has no valid state");
				break;
			}

			DSUserService.resetLogoutState();
		}
	}
 
	/**
	 * Setup the drawer.
	 */
    private void setupDrawer() {
        // Runs in onCreate and on every resume. The menu is rebuilt from scratch and a new toggle
        // is built each time, in place of the one before.
        populateMenu();
        // The old toggle has to leave the drawer's listeners first; otherwise its callbacks keep
        // running alongside those of the new toggle.
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        setupDrawerToggle();
 
        drawerLayout.addDrawerListener(drawerToggle);
    }
     
    /**
     * Setup the drawer toggle.
     */
    private void setupDrawerToggle() {
        // Each open or close resyncs the indicator and invalidates the options menu, so the menu
        // is recreated for the new drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                drawerToggle.syncState();
                invalidateOptionsMenu();
            }
 
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                drawerToggle.syncState();
                invalidateOptionsMenu();
            }
        };

        // Read before any replacement, so the drawer-opening click can be restored when the back
        // stack shrinks to one entry again.
        final View.OnClickListener toggleListener = drawerToggle.getToolbarNavigationClickListener();

        // Removes the listener left by the previous call; on the first call the field is still
        // null.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        configureNavigationIcon(toggleListener);
                    }
                };
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

    }
 
    /**
     * Bind the data to the menu.
     */
    private void populateMenu() {
        // Clear the menu of the navigation view
        Menu menu = navigationView.getMenu();
        // Cleared first because this runs on every resume; without it, the items would be added
        // once more each time.
        menu.clear();

        // Fetch the side menu items
        final MenuItemHolder holder = ScreenManager.getInstance().getSideMenu().getMainMenu();

        for(DSMenuItem item : holder.getItems()) {
        	// indexOf returns the position of the first equal item, and that position is what
        	// selectItem later receives.
        	addMenuItem(menu, holder.getItems().indexOf(item), item);
        }
        
        updateImpressum();
    }
    
    private void addMenuItem(Menu menu, final int index, DSMenuItem item) {
        final MenuItem menuItem;
        menuItem = menu.add(ResourceUtils.getStringByName("title_" + item.getIdent()));
        int iconId = getResources().getIdentifier(item.getIconFilename(), "drawable", getPackageName());

        // getIdentifier returns 0 when no drawable has that name, and the item is then left
        // without an icon.
        if(iconId != 0) {
            menuItem.setIcon(iconId);
        }

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                // close
                drawerLayout.closeDrawers();

                // go to screen
                ScreenManager.getInstance().getSideMenu().selectItem(index);

                // Returning false leaves the click unconsumed, so other handlers for the item may
                // still run.
                return false;
            };
        });

    }

    private void updateImpressum() {
        TextView mail = (TextView)findViewById(R.id.sidebar_impressum_mail);
        TextView web = (TextView)findViewById(R.id.sidebar_impressum_webpage);
        TextView phone = (TextView)findViewById(R.id.sidebar_impressum_phone);
        TextView company = (TextView)findViewById(R.id.sidebar_impressum_company);
        
        // getText returns a CharSequence, and only a text equal to the String "" counts as empty
        // here.
        boolean isMailEmpty = mail.getText().equals("");
        boolean isWebEmpty = web.getText().equals("");
        boolean isPhoneEmpty = phone.getText().equals("");
        boolean isCompanyEmpty = company.getText().equals("");
        
        // If all four are empty, the whole impressum block is hidden. Otherwise each line is shown
        // or hidden by itself; for example, only a phone number leaves just the phone line
        // visible.
        if(isMailEmpty && isWebEmpty && isPhoneEmpty && isCompanyEmpty) {
            findViewById(R.id.sidebar_impressum).setVisibility(View.GONE);	
        } else {
        	setViewHidden(isMailEmpty, findViewById(R.id.sidebar_impressum_mail));
        	setViewHidden(isWebEmpty, findViewById(R.id.sidebar_impressum_webpage));
        	setViewHidden(isPhoneEmpty, findViewById(R.id.sidebar_impressum_phone));
        	setViewHidden(isCompanyEmpty, findViewById(R.id.sidebar_impressum_company));
        }

    }

	/*
	 * Register receiver for logout state changes, app rating and app reset events
	 */
	private void registerLogoutReceiver() {
		IntentFilter logoutFilter = new IntentFilter();
		logoutFilter
				.addAction(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS
						.toString());
		logoutFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR.toString());
		logoutFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE.toString());
        logoutFilter.addAction(ServiceEvent.MANAGER_SHOULD_SHOW_APP_RATING_DIALOG.toString());
        logoutFilter.addAction(ServiceEvent.MANAGER_DID_RESET_APP.toString());
		// Registered in onResume and removed in onPause, so events sent while the activity is
		// paused are not received here.
		BroadcastUtils.registerReceiver(logoutReceiver, logoutFilter);
	}
 
	/**
	 * Unregister receiver for logout state changes
	 */
	private void unregisterLogoutReceiver() {
		BroadcastUtils.unregisterReceiver(logoutReceiver);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds the content frame while the
        // base class is created.
        containerId = R.id.content_frame;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These views must be looked up before setupToolbar and setupDrawer run, because both read
        // these fields.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.toolbar_title);
        drawerLayout = (DrawerLayout)findViewById(R.id.navigation_drawer);
        navigationView = (NavigationView)findViewById(R.id.left_drawer_inner);

        setupToolbar();
        setupDrawer();

        // Runs after the toolbar and drawer are set up, so any navigation the replayed state
        // starts happens with them in place.
        restoreLogoutState();
    }
     
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the indicator with the drawer's open or closed state once creation, including
        // restored state, is complete.
        drawerToggle.syncState();
    }
     
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toggle handles the home click first. Only if it does not consume the click and
            // more than one back-stack entry exists does the click act as back; super runs in
            // every case.
            if(!drawerToggle.onOptionsItemSelected(item) && getSupportFragmentManager().getBackStackEntryCount() > 1) {
                onBackPressed();
            }
        }

        return super.onOptionsItemSelected(item);
    }
     
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        
        // Rebuilding here makes the menu, toggle and listener current each time the activity
        // returns. The new toggle's default listener is then passed on, so the icon matches the
        // present back-stack depth.
        setupDrawer();
        registerLogoutReceiver();
        setupToolbar();
        configureNavigationIcon(drawerToggle.getToolbarNavigationClickListener());
    }
 
    @Override
    protected void onPause() {
        super.onPause();

        unregisterLogoutReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
 
    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; back navigation happens only when the drawer
        // is closed.
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    // helper
    
    void setViewHidden(boolean hidden, View view) {
    	// GONE also frees the view's space in the layout, unlike INVISIBLE.
    	if(hidden) {
    		view.setVisibility(View.GONE);
    	} else {
    		view.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * An action that matches none of the five branches is logged and otherwise ignored.
     */
    private class LogoutStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			logger.debug("received broadcast with intent action = "
					+ intent.getAction());

			if (ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS.toString()
					.equals(intent.getAction())) {

				handleLogoutSuccess();
			} else if (ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR.toString()
					.equals(intent.getAction())) {
				handleLogoutError();
			} else if (ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE.toString()
                    .equals(intent.getAction())) {
                handleLogoutOffline();
            } else if (ServiceEvent.MANAGER_SHOULD_SHOW_APP_RATING_DIALOG.toString()
                    .equals(intent.getAction())) {
                showAppRatingDialog();
            } else if (ServiceEvent.MANAGER_DID_RESET_APP.toString()
                    .equals(intent.getAction())) {
                handleAppReset();
            }
		}
	}
        
	private void handleLogoutSuccess() {
		AppFlow.getInstance().onLogoutSuccess();
	}
	private void handleLogoutError() {
		AppFlow.getInstance().onLogoutError();
	}

	/**
	 * An offline logout takes the same path as a successful one.
	 */
	private void handleLogoutOffline() {
		AppFlow.getInstance().onLogoutSuccess();
	}

    private void showAppRatingDialog() {
        logger.info("app rating dialog should be shown");

        AppFlow.getInstance().showAppRatingDialog();
    }

    private void handleAppReset() {
        logger.info("app reset was successful");

        AppFlow.getInstance().goToLogin();
    }

	public void lockDrawer() {
		// LOCKED_CLOSED closes the drawer and blocks opening it by swipe; syncState then refreshes
		// the indicator.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerToggle.syncState();
	}

	public void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		drawerToggle.syncState();
	}

	/**
	 * A screen of the main flow came to the front: the drawer opens again, since web and
	 * tutorial screens lock it.
	 */
	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();
		unlockDrawer();
	}

	public void onMainFragmentResumed() {
		// Main and settings screens share the unlock path of onFragmentResumed.
		onFragmentResumed();
	}

	public void onSettingsScreenShown() {
		onFragmentResumed();
	}

	/**
	 * Reset password is a step below settings: it is left by back navigation, the drawer stays
	 * locked.
	 */
	public void onResetPasswordScreenShown() {
		enableBackNavigation();
		lockDrawer();
	}

    public static class LockScreenNotificationBroadcastReceiver extends BroadcastReceiver {

        protected org.slf4j.Logger logger = DSLogUtils.getLogger();


        @Override
        public void onReceive(Context context, Intent intent) {

            logger.info("should show lock screen now");

            // Every broadcast that reaches this receiver leads to the lock screen; its action and
            // extras are not checked.
            AppFlow.getInstance().goToLockScreen();
        }
    }

}
