/*
 * Pages a tutorial whose page list comes from the TutorialProvider, with one looping video per
 * page played through a TextureView. instantiateItem inflates each page, styles its texts and
 * stores the page's texture view by position. showPage stops the previous page's player, resets
 * this page's player (created lazily per position), sets its data source and prepares it on the
 * texture's surface; the prepared listener then starts looping playback. If showPage runs before
 * the page's texture view exists, the position is kept in pendingPage and replayed from
 * instantiateItem. destroyItem releases the page's player, and the last page can show a settings
 * switch and a next button.
 */
package de.dalnotra.smartcapture.menumodel;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iuk.software.capture.R;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.ControlSwitch;
import de.valvono.ui.components.Label;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.ui.objects.Font;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.factory.ServiceLocator;
import de.dalnotra.smartcapture.provider.tutorial.TutorialProvider;
import de.dalnotra.smartcapture.navigation.AppFlow;
import de.dalnotra.smartcapture.navigation.ScreenManager;
import de.dalnotra.smartcapture.ui.tutorial.TutorialPage;

import java.io.File;

public class TutorialPagerAdapter extends PagerAdapter {

	/**
	 * Shared by the adapter and every listener it creates.
	 */
	private org.slf4j.Logger log = DSLogUtils.getLogger();
	
	// media players for all tutorial pages
	private MediaPlayer[] mediaPlayers;
	
	// texture views for all tutorial pages
	private TextureView[] textureViews;
	
	// tutorial page to which the content should be changed after initialising resources
	private int pendingPage = -1;
	
	/**
	 * Only read in instantiateItem, so it must be set before the last page is instantiated to have
	 * an effect.
	 */
	private boolean showSettings = false;
	
	/**
	 * Starts at -1, so the first showPage finds no player to stop, because hasPlayer rejects
	 * negative positions.
	 */
	private int currentPage = -1;
	
	/**
	 * Declared before pages because the pages initializer reads it; Java runs field initializers
	 * in textual order.
	 */
	private TutorialProvider pageSource = ServiceLocator.getTutorialProvider();
	
	// the pages to be shown
	private TutorialPage[] pages = pageSource.getPages();
	
	// views
	private TextureView videoTexture;
	/**
	 * These view fields are overwritten by every instantiateItem call, so they always refer to the
	 * most recently instantiated page, not to the page being shown.
	 */
	private View videoFrame;
	private LinearLayout settingsContainer;
	private ControlSwitch settingsSwitch;
	private Label headlineLabel;
	private MultiLineLabel descriptionLabel;
	private ContentButton nextButton;
	
	/**
	 * Creates a new instance.
	 */
	public TutorialPagerAdapter() {
		
		log.info("creating tutorial pages with size="+pages.length);
		// Both arrays get one slot per page so positions index all three arrays alike; their
		// entries stay null until a player is created or the page is instantiated.
		mediaPlayers = new MediaPlayer[pages.length];
		textureViews = new TextureView[pages.length];
	}

	/**
	 * Stops playing the video currently shown.
	 */
	private void stopCurrentVideo() {
		// No-op for currentPage -1 or a page whose player was never created or was released by
		// destroyItem.
		if (hasPlayer(currentPage)) {
			log.info("Stopping media player for the tutorial page " + currentPage);
			MediaPlayer mediaPlayer = getMediaPlayer(currentPage);
			stopAndReset(mediaPlayer);
		}
	}
	
	/**
	 * Stops and resets the media player specified.
	 */
	private void stopAndReset(MediaPlayer player) {
		// Both calls share one try, so if stop throws, reset is skipped and only the error is
		// logged.
		try {
			player.stop();
			player.reset();
		} catch (Exception e) {
			log.error("could not stop and reset media player with error= "
					+ e.getMessage());
		}
	}

	/**
	 * Prepares the media player with the surface texture specified.
	 */
	private void prepareVideo(MediaPlayer player, SurfaceTexture tex) {
		// getSurfaceTexture yields null until the TextureView's surface is available; that case is
		// left to the surface listener set in showPage, which calls this again with the ready
		// texture.
		if (player != null && tex != null) {
			
			log.info("setting surface for media player so video can be shown");
			// A new Surface wraps the texture on every call. The player keeps its own hold on
			// the texture, so this one is released at once.
			Surface surface = new Surface(tex);
			player.setSurface(surface);
			surface.release();
			try {
				// Preparation completes asynchronously in the OnPreparedListener set in
				// getMediaPlayer. For a page without video no data source was set, so this can
				// throw and is only logged.
				player.prepareAsync();
			} catch (IllegalStateException e) {
				log.error("catched illegal state exception for media player while preparing media player for new surface, with message= "
								+ e.getMessage());
			}
		} else {
			log.warn("surface texture view not yet initialised for playing tutorial page video file");
		}
	}
	
	/**
	 * Returns the page associated with the position specified.
	 */
	private TutorialPage getPage(int position) {
		TutorialPage page = null;
		// Returns null for -1, any index past the last page, or a null page array.
		if (position >= 0 && pages != null && pages.length > position) {
			log.info("tutorial page found for position=" + position);
			page = pages[position];
		} else {
			log.warn("could not find tutorial page with position="+position);
		}
		return page;
	}
	
	/**
	 * Returns the texture view associated with the page's position specified.
	 */
	private TextureView getTextureView(int position) {
		TextureView texture = null;
		// Null also for an in-range position whose page has not been instantiated yet, which is
		// what makes showPage defer that page.
		if (position >= 0 && textureViews != null && textureViews.length > position) {
			log.info("texture view found for position=" + position);
			texture = textureViews[position];
		} else {
			log.warn("could not find texture view with position="+position);
		}
		return texture;
	}
	
	/**
	 * Returns the media player associated with the page's position specified.
	 */
	private MediaPlayer getMediaPlayer(final int position) {
		
		MediaPlayer player = null;
		// A cached player is reused; otherwise a new one is created for any in-range position, and
		// an out-of-range position yields null.
		if(hasPlayer(position)){
			player = mediaPlayers[position];
		}else if(hasPlayerSlot(position)){
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Only logs the error codes; reset then returns the player to the idle state
					// so the next showPage can set a data source again.
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						log.error("Tutorial_" + "MEDIA_ERROR_UNKNOWN");
					} else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
						log.error("Tutorial_" + "MEDIA_ERROR_SERVER_DIED");
					}
					switch (extra) {
					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
						log.error("Tutorial_" + "MEDIA_ERROR_UNSUPPORTED");
						break;
					case MediaPlayer.MEDIA_ERROR_MALFORMED:
						log.error("Tutorial_" + "MEDIA_ERROR_MALFORMED");
						break;
					case MediaPlayer.MEDIA_ERROR_IO:
						log.error("Tutorial_" + "MEDIA_ERROR_IO");
						break;
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
						log.error("Tutorial_" + "MEDIA_ERROR_TIMED_OUT");
						break;
					}
					if (mp != null) {
						mp.reset();
					}
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call a completion listener.
					return true;
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					log.info("media player for playing tutorial video files successfully initialized!");
					if (mp != null) {
						// Playback starts only once preparation has finished; looping then repeats
						// the clip for as long as the page is shown.
						mp.start();
						mp.setLooping(true);
					}
				}
			});
			// Cached until destroyItem releases it and clears the slot.
			mediaPlayers[position] = player;
		} else {
			log.warn("could not find media player with position="+position);
		}
		return player;
	}
	
	/**
	 * Indicates whether a new media player can be instantiated to use at the specified page.
	 */
	private boolean hasPlayerSlot(int position) {
		return position >= 0 && mediaPlayers != null
				&& mediaPlayers.length > position;
	}
	
	/**
	 * Indicates whether the specified page already has a media player instantiated.
	 */
	private boolean hasPlayer(int position) {
		// True only when the slot exists and a player is already stored there.
		return hasPlayerSlot(position) && mediaPlayers[position] != null;
	}
	
	/**
	 * Prepares the tutorial page object with the specified position.
	 */
	public void showPage(int position) {
		// The old player is stopped using the previous currentPage, which is updated only after
		// this; showing the same page again stops its player here and resets it below.
		stopCurrentVideo();
		TutorialPage page = getPage(position);
		TextureView texture = getTextureView(position);
		// Whenever page is non-null the position is in range, and both arrays have pages.length
		// slots, so player is non-null inside that branch.
		final MediaPlayer player = getMediaPlayer(position);
		
		currentPage = position;
		if (page != null) {
			if(texture != null){
				File videoFile = page.getVideoFile();
				try {
					// Replaces any earlier listener on this texture view; it covers the case where
					// the surface is not ready yet, so preparation runs as soon as it becomes
					// available.
					texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

						@Override
						public void onSurfaceTextureUpdated(SurfaceTexture surface) {
						}
						
						@Override
						public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
						}
						
						@Override
						public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
							return false;
						}
						
						@Override
						public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
							log.info("surface for showing video player created, start preparing media player");
							prepareVideo(player,surface);
						}
					});
					
					// reset returns the player to the idle state, the only state in which
					// setDataSource is accepted, even if it already played this page.
					stopAndReset(player);
					// load video only if there is one to play
					if(page.hasVideo()){
						// An IOException here lands in the outer catch, which logs it and leaves
						// pendingPage unchanged.
						player.setDataSource(videoFile.getAbsolutePath());
						log.info("media player initialized with video at path=" + videoFile.getAbsolutePath());
					}
					
					try {
						// If the surface already exists the video is prepared at once; otherwise
						// prepareVideo only warns and the listener above takes over.
						prepareVideo(player, texture.getSurfaceTexture());
					} catch (Exception e) {
						log.error("media player could not be shown in surface view");
					}
					
					// indicates that the page has been initialized
					pendingPage = -1;
				} catch (Exception e) {
					if(page.hasVideo()){
						log.warn("media player could not be initialized with video at path=" + videoFile.getAbsolutePath()+", message was = "+e.getMessage());
					} else{
						log.warn("media player could not be initialized without video, message was = "+e.getMessage());
					}
					
				}
			} else{
				log.info("resources was not yet initialized, so we store the current page to initialize this page later on. Page number was ="+position);
				// Resumed from instantiateItem once a page with a video is built.
				pendingPage = position;
			}
		} else{
			log.warn("could not prepare media player because of invalid page position");
		}
	}
	
	/**
	 * Toggles showing of the settings.
	 */
	public void setShowSettings(boolean showSettings) {
		// Takes effect only for pages instantiated after this call.
		this.showSettings = showSettings;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		log.info("item at position "+position+" was released, item is not visible anymore, so resources are getting released");
		// The object is the RelativeLayout returned by instantiateItem.
		container.removeView((RelativeLayout) object);
		// The page's player is released with it; showing the page again creates a new one.
		if (hasPlayer(position)) {
			mediaPlayers[position].release();
			mediaPlayers[position] = null;
		}
	}

	@Override
	public int getCount() {
		// Also fixes the valid position range used by all the bounds checks.
		int count = pages.length;
		log.info("showing "+count+" tutorial pages");
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Inflated with the application context from AppContext, not the container's context, and
		// not attached until addView at the end.
		LayoutInflater inflater = (LayoutInflater) AppContext.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout itemView = (RelativeLayout) inflater.inflate(
				R.layout.cell_tutorials_page, container, false);

		videoFrame = itemView.findViewById(R.id.tutorial_video_frame);
		videoTexture = (TextureView) itemView
				.findViewById(R.id.page_video_texture_view);
		headlineLabel = (Label) itemView.findViewById(R.id.page_headline_label);
		descriptionLabel = (MultiLineLabel) itemView
				.findViewById(R.id.page_description_label);
		settingsContainer = (LinearLayout) itemView
				.findViewById(R.id.tutorials_settings_container);
		settingsSwitch = (ControlSwitch) itemView
				.findViewById(R.id.tutorials_settings_switch);
		nextButton = (ContentButton) itemView
				.findViewById(R.id.tutorials_button_next);

		// From here on showPage can find this page's texture view and no longer has to defer it.
		textureViews[position] = videoTexture;
		
		TutorialPage page = getPage(position);
		if (page != null) {
			// update headline
			headlineLabel.setText(page.getHeadlineText());
			headlineLabel.setTextColor(ResourceUtils.getColor(R.color.black));
			Font font = DSConfigurationUtils.appFontMainWithBigSize();
			headlineLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
			Typeface face = ResourceUtils.loadTypeface(font.getName());
			headlineLabel.setTypeface(face);

			descriptionLabel.setText(page.getDescriptionText());
			descriptionLabel.setTextColor(ResourceUtils.getColor(R.color.black));
			font = DSConfigurationUtils.appFontMainWithNormalSize();
			descriptionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
			face = ResourceUtils.loadTypeface(font.getName());
			descriptionLabel.setTypeface(face);

			// if the page should not show a video - hide the frame around the
			// video
			if (!page.hasVideo()) {
				videoFrame.setVisibility(View.GONE);
			}

			// start playback if there is already an media player waiting
			if (pendingPage >= 0 && page.hasVideo()) {
				videoFrame.setVisibility(View.VISIBLE);
				showPage(pendingPage);
			}

			// update state of settings
			if (showSettings && position == pages.length - 1) {

				settingsContainer.setVisibility(View.VISIBLE);
				settingsSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the switch turns the tutorials off. ActionStateHandler reads this
						// flag before showing the tutorial.
						ScreenManager.getInstance().setShowTutorialsEnabled(!isChecked);
					}
				});

				nextButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The next button ends the tutorial by handing over to the scan
						// precondition check in AppFlow.
						AppFlow.getInstance().checkScanPrecondition();
					}
				});
			}

		} else {
			log.warn("current tutorial page could not be prepared, position was = "
					+ position);
		}
		container.addView(itemView);
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by view equality, because instantiateItem returns the page's root view
		// as its key.
		return view.equals(object);
	}
}
