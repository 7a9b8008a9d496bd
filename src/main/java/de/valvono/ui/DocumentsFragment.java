/*
 * Shows the user's documents in a list with pull-to-refresh, an add button and per-card send and
 * delete actions, and hands selection and navigation to DocumentActions. onCreate builds three
 * providers: a local document provider, a server provider that reports upload and download results
 * back through this fragment's listener methods, and a contracts provider that picks the screen
 * after a new document is created. onResume registers a local broadcast receiver, builds a fresh
 * adapter and attaches layout manager and adapter; onPause unregisters and sets the adapter to
 * null, so callbacks arriving in between skip their reloads. scrollOffset, summed from scroll
 * events, decides whether pull-to-refresh is enabled.
 */
package de.valvono.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.DocumentListAdapter;
import de.valvono.base.BaseFragment;
import de.valvono.domain.DSDocument;
import de.valvono.listeners.ItemClickListener;
import de.valvono.listeners.ItemLongClickListener;
import de.valvono.controller.DocumentActions;
import de.valvono.provider.contracts.ContractsProvider;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.provider.document.DSDocumentProviderImpl;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.document.server.DSDocumentServerProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProvider.UploadType;
import de.valvono.provider.document.server.DownloadListener;
import de.valvono.provider.document.server.DownloadListener.DownloadError;
import de.valvono.provider.document.server.UploadListener;
import de.valvono.provider.document.server.UploadListener.UploadError;
import com.iuk.software.capture.R;
import de.valvono.services.ServiceEvent;
import de.valvono.ui.components.DocumentRecyclerView;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.util.List;

/**
 * The Fragment responsible for displaying a list of documents.
 */
@SuppressWarnings("unused")
public class DocumentsFragment extends BaseFragment implements
        ItemClickListener, ItemLongClickListener,
        DownloadListener, UploadListener {


    /**
     * Set by onItemClick to the tapped adapter position, before the adapter null check.
     */
    public int selectedPosition = 0;
    private boolean selectionMode;
    private DocumentProvider documentPresenter;
    private ContractsProvider contractsPresenter;
    private DocumentServerProvider serverPresenter;
    /**
     * Created once with the fragment and registered and unregistered on every resume and pause.
     */
    private final DocumentsBroadcastReceiver documentReceiver = new DocumentsBroadcastReceiver();
    /**
     * Rebuilt in startPresenters on each resume and set to null in onPause, so it is null while
     * the fragment is paused.
     */
    private DocumentListAdapter documentsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private DocumentRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addButton;
    /**
     * Running sum of vertical scroll deltas since the layout manager was last created; a positive
     * value means the list is scrolled away from its start.
     */
    private int scrollOffset;

    /**
     * Called from startPresenters on every resume; not final, so a subclass can return its own
     * adapter.
     */
    protected DocumentListAdapter createAdapter(DocumentProvider documentProvider) {
        return new DocumentListAdapter(documentProvider);
    }

    /**
     * Fixed answer here; the method is public and not final, so subclasses can change it.
     */
    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isDragEnabled() {
        return true;
    }


    @Override
    @SuppressWarnings("ConstantConditions")
    public void onDocumentUploaded(final int documentId) {
        // Reloads the list and asks the server for a new status list; that answer arrives in
        // onDocumentStatusListDownloaded.
        onUploadSuccess(documentId);
    }

    @Override
    public void onPageUploaded(int documentId, int pageId, int pageCount, int currentPageIndex) {
    }

    /**
     * Looks up the document at the tapped position in the adapter's current list, makes it the
     * provider's current document, then lets DocumentActions navigate; with no adapter only the
     * position is recorded.
     */
    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder) {

        selectedPosition = position;
        if (documentsAdapter != null) {
            final List<DSDocument> documents = documentsAdapter.getDocuments();
            DSDocument document = documents.get(position);
            documentPresenter.setCurrentDocumentId(document.getId());
            DocumentActions.getInstance().onDocumentSelected();
        }

    }

    @Override
    public void onError(int documentId, UploadError uploadError) {
        // Each upload error kind goes to its own handler; a value not listed here falls through
        // with no action.
        switch (uploadError) {
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON:
                onUploadError(documentId);
                break;
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE:
                onUploadOffline(documentId);
                break;
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR:
                onUploadCellular(documentId);
                break;
        }
    }

    @Override
    public void onError(DownloadError downloadError) {
        // Only common and offline download errors end the refresh; any other kind leaves the
        // refresh indicator as it is.
        if (downloadError.equals(DownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON)
                || downloadError.equals(DownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE)) {
            stopRefreshing();
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }


    @Override
    public void onSendClick(int position, RecyclerView.ViewHolder holder) {
        // Starts a backend upload of the tapped document and redraws all cards; success or failure
        // comes back later through onDocumentUploaded or onError.
        List<DSDocument> documents = documentsAdapter.getDocuments();
        final DSDocument document = documents.get(position);
        serverPresenter.doUploadDocumentWithUploadType(document, UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        documentsAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPlaceholderClick() {
        // Same path as the add button: create a document first, then navigate based on the
        // contracts provider.
        createNewDocument();
        boolean shouldShowContracts = contractsPresenter.shouldNavigateToContractList();
        navigateAfterCreate(shouldShowContracts);
    }

    @Override
    public void onDeleteClick(int position, RecyclerView.ViewHolder holder) {
        // Nothing is deleted here; the document is only removed if the user confirms the dialog.
        List<DSDocument> documents = documentsAdapter.getDocuments();
        DSDocument document = documents.get(position);
        confirmDeleteDocument(document);
    }

    /**
     * Cancel only reloads the adapter; OK deletes the document and reloads. If the provider then
     * holds no documents, the adapter is set on the recycler view again and the options menu is
     * invalidated so it is rebuilt for the empty list.
     */
    private void confirmDeleteDocument(final DSDocument document) {

        DialogUtils.buildDialog(
                ResourceUtils.getStringById(R.string.document_alert_delete_title),
                ResourceUtils.getStringById(R.string.document_alert_single_delete_message),
                null, null,
                ResourceUtils.getStringById(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        documentsAdapter.reload();
                    }
                },
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        documentPresenter.deleteDocument(document);
                        if (null != documentsAdapter) {
                            documentsAdapter.reload();

                            if (documentPresenter.documentList().length == 0) {
                                recyclerView.setAdapter(documentsAdapter);
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    }
                }
        ).show();
    }

    /**
     * Logs the failure, reloads the list when the adapter exists, then shows the device-offline
     * alert.
     */
    private void onUploadOffline(int uploadingDocumentId) {
        logger.error("could not upload document, because device is offline, document id = " + uploadingDocumentId);
        if (documentsAdapter != null) {
            documentsAdapter.reload();
        }
        DocumentActions.getInstance().showDeviceOfflineAlert();
    }

    /**
     * True leads to the contract list, false straight to the next step after the precondition.
     */
    private void navigateAfterCreate(boolean shouldShowContracts) {
        if (shouldShowContracts) {
            DocumentActions.getInstance().onContractsListed();
        } else {
            DocumentActions.getInstance().onPreconditionFulfilled();
        }

    }

    /**
     * Same steps as the offline case but with the cellular alert.
     */
    private void onUploadCellular(int uploadingDocumentId) {
        logger.error("could not upload document, because cellular connection, document id = " + uploadingDocumentId);
        if (documentsAdapter != null) {
            documentsAdapter.reload();
        }
        DocumentActions.getInstance().showCellularErrorAlert();
    }

    /**
     * Reloads, then chooses one alert in fixed order: blocked is checked first, then too large,
     * else the offline alert; a document both blocked and too large gets the blocked alert.
     */
    @SuppressWarnings("ConstantConditions")
    private void onUploadError(int uploadingDocumentId) {
        logger.error("could not upload document, document id = " + uploadingDocumentId);
        if (documentsAdapter != null) {
            documentsAdapter.reload();
        }

        if (DSDocumentProviderImpl.isDocumentUploadBlockedForDocument(uploadingDocumentId)) {
            DocumentActions.getInstance().showUploadBlockedAlert();
        } else if (DSDocumentProviderImpl.isDocumentUploadTooLargeForDocument(uploadingDocumentId)) {
            DocumentActions.getInstance().showUploadTooLargeAlert();
        } else {
            DocumentActions.getInstance().showOfflineAlert();
        }
    }

    private void onUploadSuccess(int uploadingDocumentId) {
        logger.info("document upload was successful, document id = " + uploadingDocumentId);
        if (documentsAdapter != null) {
            documentsAdapter.reload();
        }
        serverPresenter.doFetchDocumentsStatusList();
    }


    /**
     * Derives a 3:4 (width:height) thumbnail from the cell image height and shrinks it so neither
     * side exceeds 512. Example: height 800 gives width 600; ratios are 512/800 = 0.64 and 512/600
     * ≈ 0.85, scale 0.64, result 384 x 512. Height 300 gives ratios above 1, so 225 x 300 stays as
     * is; thumbnails are never enlarged.
     */
    private void updateThumbnailSize() {
        double height = ResourceUtils.getDimensionPixelSize(R.dimen.document_cell_image_height);
        double maxThumbnailSize = 512;
        double thumbnailWidth = height * 3d / 4;
        double thumbnailHeight = height;
        double heightRatio = ImageUtils.divide(maxThumbnailSize, thumbnailHeight);
        double widthRatio = ImageUtils.divide(maxThumbnailSize, thumbnailWidth);
        // Taking the smaller ratio makes both sides fit the 512 limit.
        double scale = heightRatio < widthRatio ? heightRatio : widthRatio;
        if (scale < 1) {
            thumbnailHeight = thumbnailHeight * scale;
            thumbnailWidth = thumbnailWidth * scale;
        }
        documentPresenter.setThumbnailSize((float) thumbnailWidth, (float) thumbnailHeight);
    }

    /**
     * Ends the pull-to-refresh spinner and reloads the list once the server status list has
     * arrived.
     */
    @Override
    public void onDocumentStatusListDownloaded() {
        stopRefreshing();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);


        // Rebuilds the layout manager on the main looper 5 ms later rather than inside this call;
        // createLayoutManager also resets scrollOffset.
        int delayMillis = 5;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                createLayoutManager();

            }
        }, delayMillis);


    }

    /**
     * Providers must exist before viewLoaded is called on them, so createPresenters comes first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenters();
        documentPresenter.viewLoaded();
        serverPresenter.viewLoaded();
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lookups come before their setup calls: setupRefresh needs refreshLayout and
        // setupScrollListener needs recyclerView. updateThumbnailSize relies on documentPresenter
        // from onCreate. The layout manager built here is attached only later in updateLayout.
        View view = inflater.inflate(R.layout.ds_fragment_my_documents, container, false);

        applyBackground(view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        setupRefresh();
        recyclerView = (DocumentRecyclerView) view.findViewById(R.id.documents_recycler_view);
        setupScrollListener();
        updateThumbnailSize();
        Context c = AppContext.getContext();
        layoutManager = new AdaptiveGridLayoutManager(c, 360);
        addButton = (FloatingActionButton) view.findViewById(R.id.my_documents_fab_add);
        setupAddButton(c);
        return view;
    }

    /**
     * Each scroll adds dy to scrollOffset. Pull-to-refresh is enabled only while the sum is zero
     * or less. Example: scrolling down 120 then up 120 returns it to 0 and enables refresh again.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                if (scrollOffset > 0) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    /**
     * Providers are told first, then the receiver is removed and the adapter dropped; later
     * callbacks see a null adapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        documentPresenter.viewDisappeared();
        serverPresenter.viewDisappeared();
        unregisterReceiver();
        documentsAdapter = null;
    }

    /**
     * startPresenters creates the adapter that updateLayout uses, so the order of these calls
     * matters.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        setTitle();
        startPresenters();
        updateLayout();
    }

    private void applyBackground(View view) {
        view.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());
    }

    /**
     * A pull triggers local status validation and a server status fetch. The spinner is stopped by
     * onDocumentStatusListDownloaded or by a common or offline download error.
     */
    private void setupRefresh() {
        refreshLayout.setDistanceToTriggerSync(300);
        refreshLayout.setColorSchemeColors(DSConfigurationUtils.mainColor());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                documentPresenter.refreshAndValidateDocumentsStatus();
                serverPresenter.doFetchDocumentsStatusList();
            }
        });
    }

    /**
     * The grow animation is set on the button, and a click runs the same create-and-navigate path
     * as the placeholder.
     */
    private void setupAddButton(Context c) {

        Animation animation = AnimationUtils.loadAnimation(c, R.anim.floating_button_grow);
        addButton.setAnimation(animation);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewDocument();
                boolean shouldShowContracts = contractsPresenter.shouldNavigateToContractList();
                navigateAfterCreate(shouldShowContracts);
            }
        });
    }

    /**
     * Any document still being created is cancelled before a new one is made and set as current.
     */
    private void createNewDocument() {
        documentPresenter.cancelCurrentDocumentCreation();
        DSDocument document = documentPresenter.createDocument();
        documentPresenter.setCurrentDocumentId(document.getId());
    }

    /**
     * The server provider gets this fragment as its download and upload listener before build. The
     * document and contracts providers are built with default settings.
     */
    private void createPresenters() {
        DSDocumentServerProviderBuilder serverProviderBuilder = new DSDocumentServerProviderBuilder();
        serverProviderBuilder.setDownloadListener(this);
        serverProviderBuilder.setUploadListener(this);
        serverPresenter = serverProviderBuilder.build();

        DocumentProviderBuilder documentProviderBuilder = new DocumentProviderBuilder();
        documentPresenter = documentProviderBuilder.build();


        ContractsProviderBuilder contractsProviderBuilder = new ContractsProviderBuilder();
        contractsPresenter = contractsProviderBuilder.build();

    }

    /**
     * Called on each resume. It registers this fragment as upload listener again, refreshes
     * document status and wires a new adapter with this fragment as item listener, card action
     * listener and the shared server provider.
     */
    private void startPresenters() {
        serverPresenter.registerUploadListener(this);
        serverPresenter.viewAppeared();
        documentPresenter.viewAppeared();
        documentPresenter.cancelCurrentDocumentCreation();
        documentPresenter.refreshAndValidateDocumentsStatus();
        documentsAdapter = createAdapter(documentPresenter);
        documentsAdapter.setListener(this);
        documentsAdapter.setCardActionListener(this);
        documentsAdapter.setServerProvider(serverPresenter);
    }

    private void setTitle() {
        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.title_my_documents));
    }

    /**
     * Items are reported removed before the layout manager is swapped and inserted after it, then
     * the adapter is attached; with no layout manager only a debug line is logged.
     */
    private void updateLayout() {
        if (null != layoutManager) {
            documentsAdapter.notifyRemovedAll();
            recyclerView.setLayoutManager(layoutManager);
            documentsAdapter.notifyInsertedAll();
            recyclerView.setAdapter(documentsAdapter);
        } else {
            logger.debug("layoutManager is null");
        }

        // Refresh is re-enabled only if the list has not scrolled away from its start; a cache of
        // 20 item views is kept.
        if (!isScrolled()) {
            refreshLayout.setEnabled(true);
        }
        recyclerView.setItemViewCacheSize(20);
    }

    private boolean isScrolled() {
        return scrollOffset > 0;
    }


    /**
     * Called from the delayed runnable after a configuration change. scrollOffset restarts at 0 so
     * pull-to-refresh is measured from the new manager's start.
     */
    private void createLayoutManager() {
        Context c = AppContext.getContext();
        layoutManager = new AdaptiveGridLayoutManager(c, 360);
        recyclerView.setLayoutManager(layoutManager);
        scrollOffset = 0;
    }

    /**
     * Works even when the view or adapter is gone: each step is guarded by a null check.
     */
    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (documentsAdapter != null) {
            documentsAdapter.reload();
        }
    }

    /**
     * Listens only for the push-notification action from ServiceEvent.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceEvent.GCM_SERVICE_NOTIFICATION_RECEIVED.toString());
        BroadcastUtils.registerLocalReceiver(documentReceiver, filter);
    }

    private void unregisterReceiver() {
        BroadcastUtils.unregisterLocalReceiver(documentReceiver);
    }

    private void refreshDocuments() {
        if (null != documentsAdapter) {
            documentsAdapter.reload();
        } else {
            logger.debug("mDocumentsAdapter is null");
        }
    }

    /**
     * Reloads the list when a push notification arrives; refreshDocuments does nothing but log
     * when the adapter is null.
     */
    private class DocumentsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("received broadcast with intent action = " + intent.getAction());
            if (ServiceEvent.GCM_SERVICE_NOTIFICATION_RECEIVED.toString().equals(intent.getAction())) {
                logger.info("received push notification, refreshing ui");
                refreshDocuments();
            }
        }
    }

}
