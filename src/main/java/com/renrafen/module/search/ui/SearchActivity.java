/*
 * Runs a global search screen: text typed in the search bar decides whether the default cards
 * (history, hot words, H5 games) show or providers are queried. The first non-empty query asks for
 * SMS and contacts permissions, and the query runs once that request ends. Later queries go
 * straight to SearchManager, which answers per provider; each SearchSection is routed to a card by
 * provider id. A timestamp stamped into every search Bundle drops stale answers. Picking a word
 * opens a browser view and sets keyboardPending, which the next window focus gain consumes to show
 * a keyboard guide. onResume re-syncs provider settings and then re-renders.
 */
package com.renrafen.module.search.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;
import arch.talent.permissions.PermissionUtils;

import com.renrafen.app.config.RequestParams;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.dialog.KeyboardGuideDialog;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.settings.ActionBarBaseActivity;
import com.renrafen.launcher.settings.SearchSettingsActivity;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.matrix.MatrixSkins;
import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.provider.SearchCallback;
import com.renrafen.module.search.core.app.AppSearchProvider;
import com.renrafen.module.search.contact.ContactSearchProvider;
import com.renrafen.module.search.hotword.HotWordManager;
import com.renrafen.module.search.sms.SmsSearchEngine;
import com.renrafen.module.search.engine.SearchEngineManager;
import com.renrafen.module.search.results.SearchSection;
import com.renrafen.module.search.ui.view.ContactsView;
import com.renrafen.module.search.ui.view.H5GamesView;
import com.renrafen.module.search.ui.view.HistoryWordsView;
import com.renrafen.module.search.ui.view.HotWordsView;
import com.renrafen.module.search.ui.view.MessagesView;
import com.renrafen.module.search.ui.view.NetResultView;
import com.renrafen.module.search.ui.view.RecentAppsView;
import com.renrafen.module.search.ui.view.SearchBarView;
import com.renrafen.module.search.ui.view.SearchScrollView;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.stats.tracker.PageTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every card field is bound in bindViews, which onCreate runs before anything else touches the
 * views.
 */
public class SearchActivity extends ActionBarBaseActivity {

  /**
   * Set to this in onCreate and used by the listeners, the ad loader and the guide dialog.
   */
  private Context context;

  SearchScrollView scrollView;
  SearchBarView searchBar;

  /**
   * Latest text from the search bar. When it is empty, default cards show and back exits the
   * screen.
   */
  private String query;

  NetResultView netResultCard;
  RecentAppsView recentAppsCard;
  ContactsView contactsCard;
  MessagesView messagesCard;
  HistoryWordsView historyWordsCard;
  HotWordsView hotWordsCard;
  LinearLayout adContainer;
  H5GamesView h5GamesCard;
  View adDivider;

  /**
   * Stamped into each search Bundle as "new_time". A callback carrying an older stamp is ignored.
   * showDefaultCards also updates it, so answers that arrive after the query is cleared get
   * dropped.
   */
  private long lastSearchTime;

  /**
   * Matched in onActivityResult to recognise the voice input result.
   */
  private final int voiceRequestCode = 1010;
  /**
   * Bound to the main looper so the delayed guide dialog runs on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set once a search successfully launches another activity, and cleared on the next focus gain
   * or on a new intent.
   */
  private boolean keyboardPending = false;
  /**
   * Becomes true before the permission request completes. Later queries then skip the prompt and
   * search directly.
   */
  private boolean permissionsRequested = false;

  /**
   * The extra keys written here are the ones read by handleIntent and reportPageView.
   */
  public static void start(Context context, String query, String hint, String hintURL, String strFrom) {
    Intent searchIntent = new Intent(context, SearchActivity.class);
    searchIntent.putExtra("extra_query_text", query);
    searchIntent.putExtra("extra_hint_text", hint);
    searchIntent.putExtra("extra_hint_url", hintURL);
    searchIntent.putExtra("extra_source", strFrom);
    context.startActivity(searchIntent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this;

    // Views must be bound before the ad loader, the listeners and the intent handling use them.
    setActionBarVisible(false);
    setContentView(R.layout.activity_module_search);

    bindViews();
    loadNativeAd();

    setupListeners();
    initSearchProviders();

    handleIntent();

    // Any touch-down or drag inside the results hides the soft keyboard.
    scrollView.setOnDispatchTouchListener(motionEvent -> {
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
        searchBar.toggleKeyboard(false);
      }
    });
    reportPageView();
  }

  private void bindViews() {
    scrollView = findViewById(R.id.search_scroll_view);
    searchBar = findViewById(R.id.search_activity_search_bar);
    netResultCard = findViewById(R.id.search_net_card);
    recentAppsCard = findViewById(R.id.search_recent_apps_card);
    contactsCard = findViewById(R.id.search_contacts_card);
    messagesCard = findViewById(R.id.search_messages_card);
    historyWordsCard = findViewById(R.id.search_history_words_card);
    hotWordsCard = findViewById(R.id.search_hot_word_card);
    h5GamesCard = findViewById(R.id.search_h5_game_card);
    adContainer = findViewById(R.id.ll_native_ad_container);
    adDivider = findViewById(R.id.view_ad_line);
  }

  /**
   * Maps the ad layout's view ids and requests one native ad. On load, it inflates the ad into
   * adContainer and registers the title, text, action and icon as clickable. Only then do the
   * container and its divider become visible.
   */
  private void loadNativeAd() {
    ViewIds widgetParams = new ViewIds.Builder(R.layout.ad_fb_bar)
        .setTitleId(R.id.tv_head_line)
        .setTextId(R.id.tv_des)
        .setCallToActionId(R.id.tv_action)
        .setIconImageId(R.id.iv_ad_logo)
        .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
        .build();
    RequestParams params = LauncherApplication.getConfig().getAdParams();
    NativeAdListener listener = new NativeAdListener() {
      @Override public void onNativeAdLoaded(BaseNativeAd ad) {
        super.onNativeAdLoaded(ad);
        View adView = ad.createAdView(adContainer);
        ad.renderAdView(adView);
        View callToAction = adView.findViewById(R.id.tv_action);
        TextView headLine = adView.findViewById(R.id.tv_head_line);
        View mediaView = adView.findViewById(R.id.iv_ad_logo);
        View des = adView.findViewById(R.id.tv_des);
        ad.prepare(adView, Arrays.asList(callToAction, des, headLine, mediaView));

        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        adDivider.setVisibility(View.VISIBLE);
      }
    }.setPosition("UNIT_ID_GLOBAL_SEARCH");
    new NativeAdLoader(context, params.getName(), params.getParam("UNIT_ID_GLOBAL_SEARCH"), widgetParams, listener).load();
  }

  private void reportPageView() {
    // Falls back to "none" when the source extra is missing or empty.
    String source = "none";
    if (getIntent() != null) {
      String extra = getIntent().getStringExtra("extra_source");
      if (!TextUtils.isEmpty(extra)) {
        source = extra;
      }
    }
    Map<String, String> sourceParams = new HashMap<>();
    sourceParams.put("source", source);
    AnalyticsEvents.logEvent("search_activity_pv", sourceParams);
  }

  private void handleIntent() {
    if (getIntent() != null) {
      Intent intent = getIntent();
      String queryText = intent.getStringExtra("extra_query_text");
      // The search bar is prefilled only for a non-empty query.
      if (!TextUtils.isEmpty(queryText)) {
        searchBar.setQuery(queryText);
      }

      String hintText = intent.getStringExtra("extra_hint_text");
      String hintURL = intent.getStringExtra("extra_hint_url");
      // A hint is set only when its text is non-empty; its URL may be null.
      if (!TextUtils.isEmpty(hintText)) {
        searchBar.setHintData(new HotWordManager.HotWord(hintText, hintURL));
      }
    }
  }

  /**
   * Caps contacts, SMS and web results at 3 each. SearchBundles.getMaxStart reads these caps as
   * defaults. The web engine is always enabled here, while the other providers are toggled in
   * syncSearchSettings.
   */
  private void initSearchProviders() {
    SearchManager.getInstance(this).updateHighlightColor(getResources(), R.color.search_high_light);

    SearchManager.getInstance(context).setProviderMaxCount(
        ContactSearchProvider.class, 3);
    SearchManager.getInstance(context)
        .setProviderMaxCount(SmsSearchEngine.class, 3);
    SearchManager.getInstance(context)
        .setProviderMaxCount(SearchEngineManager.class, 3);

    SearchManager.getInstance(context).enableProvider(SearchEngineManager.class);
  }

  public void reportEvent(String eventKey) {
    AnalyticsEvents.logEvent(eventKey);
  }

  private void setupListeners() {
    // Every text change stores the query and re-renders the screen.
    searchBar.setOnTextChangeListener((query) -> {
      SearchActivity.this.query = query;
      refreshContent();
    });

    searchBar.setSearchAction(new SearchBarView.SearchActionListener() {
      @Override public void onEngineIconClick() {
        startActivity(new Intent(SearchActivity.this.context, SearchSettingsActivity.class));
        reportEvent("search_activity_click_setting");
      }

      @Override public void onSearch(String query, String url, String textSource, String source) {
        performSearch(query, url, textSource, source);
      }

      @Override public void onVoiceClick() {
        searchBar.startVoiceInput(SearchActivity.this, voiceRequestCode);
        reportEvent("search_activity_click_voice");
      }
    });

    //history click.
    historyWordsCard.setOnClickHistoryWordsListener(word -> {
      performSearch(word, null, "history_item", "click_history_item");
      reportEvent("search_activity_history_click_item");
    });
    //Hot words click.
    hotWordsCard.setOnClickHotWordsListener((word, url) -> {
      performSearch(word, url, "hot_item", "click_hot_item");
      reportEvent("search_activity_hot_click_item");
    });
    //Web click.
    netResultCard.setOnClickItemListener(query -> {
      performSearch(query, null, "net_item", "click_web_item");
      reportEvent("search_activity_web_click_item");
    });
  }

  /**
   * Empty or null text shows the default cards; anything else searches.
   */
  private void refreshContent() {
    if (TextUtils.isEmpty(query)) {
      showDefaultCards();
    } else {
      showSearchResults();
    }
  }

  /**
   * Rejects null, empty or whitespace-only input with a toast. A supplied url (such as a hot
   * word's) opens directly; otherwise the search bar builds the engine URL. If the launch throws,
   * a no-browser toast shows and keyboardPending stays unset. History and analytics are still
   * recorded either way.
   */
  private void performSearch(final String query, final String url, String textSource, String source) {
    if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
      Intent intent;
      if (!TextUtils.isEmpty(url)) {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      } else {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchBar.buildSearchUrl(query)));
      }

      try {
        startActivity(intent);
        markKeyboardPending();
      } catch (Exception e) {
        ToastUtils.showTextRes(R.string.no_browser_found);
      }

      //Add word to history.
      if (historyWordsCard.isEnable()) {
        historyWordsCard.addWord(query);
      }
      Map<String, String> actionParams = new HashMap<>();
      actionParams.put("text_source", textSource);
      actionParams.put("source", source);
      AnalyticsEvents.logEvent("search_activity_action_search", actionParams);
    } else {//Show Toast.
      ToastUtils.showTextRes(R.string.search_no_input_toast);
    }
  }

  /**
   * Refreshing lastSearchTime first makes any in-flight provider answers stale, and then the
   * result cards are emptied.
   */
  private void showDefaultCards() {
    lastSearchTime = System.currentTimeMillis();
    setHistoryVisible(true);
    setHotWordsVisible(true);
    setH5GamesVisible(true);
    refreshCards();
  }

  private void setH5GamesVisible(boolean visible) {
    // A default card shows only when visibility is requested and it has content to show.
    h5GamesCard.setVisibility(visible && h5GamesCard.hasGames() ? View.VISIBLE : View.GONE);
  }

  private void refreshCards() {
    netResultCard.clearResults();
    recentAppsCard.clearResults();
    contactsCard.clear();
    messagesCard.clear();
  }

  private void setHistoryVisible(boolean visible) {
    historyWordsCard.setVisibility(
        visible && historyWordsCard.hasHistory() ? View.VISIBLE : View.GONE);
  }

  public void setHotWordsVisible(boolean visible) {
    if (hotWordsCard != null) {
      hotWordsCard.setVisibility(visible && hotWordsCard.hasWords() ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * If the activity is no longer alive, it logs and leaves permissionsRequested false, so the next
   * query asks again. Otherwise both the fallback and onFinish run querySearchProviders. The grant
   * and deny callbacks only log one analytics event per permission, labelled granted, denied or
   * permanentlyDenied.
   */
  private void requestPermissions() {
    if (!PermissionUtils.isContextAlive(this)) {
      PageTracker.logEvent(LauncherApplication.getContext(), "RPFinished");
    } else {
      permissionsRequested = true;

      String[] permissions =
          { Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS };

      PermissionManager.getInstance()
          .newBuilder(this)
          .setMaxRationales(8)
          .setRationaleTheme(1)
          .setSettingsTheme(1)
          .setOpenSettingsOnPermanentDenial(true)
          .setPermissions(permissions)
          .setFallback(() -> {
                //Query search provider.
                querySearchProviders();
              })
          .setCallback(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> allowedPermissions, boolean allGranted) {
              // Each granted permission is logged under "SMS" or "CONTACTS"; other permissions are
              // skipped.
              for (String permission : allowedPermissions) {
                if (permission.equals(Manifest.permission.READ_SMS)) {

                  Map<String, String> sourceParams = new HashMap<>();
                  String value = "granted";
                  sourceParams.put("SMS", value);
                  AnalyticsEvents.logEvent("requestedByPermission",
                      sourceParams);

                } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {

                  Map<String, String> sourceParams = new HashMap<>();
                  String value = "granted";
                  sourceParams.put("CONTACTS", value);
                  AnalyticsEvents.logEvent("requestedByPermission",
                      sourceParams);
                }
              }
            }

            @Override
            public void onFinish(int result) {
              querySearchProviders();
            }

            @Override
            public void onDenied(int requestCode, List<String> deniedPermissions,
                List<String> neverAskDeniedPermissions) {

              for (String permission : deniedPermissions) {
                if (permission.equals(Manifest.permission.READ_SMS)) {

                  Map<String, String> sourceParams = new HashMap<>();
                  String value = "denied";
                  sourceParams.put("SMS", value);
                  AnalyticsEvents.logEvent("requestedByPermission",
                      sourceParams);

                } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {

                  Map<String, String> sourceParams = new HashMap<>();
                  String value = "denied";
                  sourceParams.put("CONTACTS", value);
                  AnalyticsEvents.logEvent("requestedByPermission",
                      sourceParams);
                }
              }
              // Permissions denied with "never ask again" are logged separately as
              // permanentlyDenied.
              for (String permission : neverAskDeniedPermissions) {
                if (permission.equals(Manifest.permission.READ_SMS)) {

                  Map<String, String> sourceMap = new HashMap<>();
                  String value = "permanentlyDenied";
                  sourceMap.put("SMS", value);
                  AnalyticsEvents.logEvent("requestedByPermission", sourceMap);

                } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {

                  Map<String, String> sourceMap = new HashMap<>();
                  String value = "permanentlyDenied";
                  sourceMap.put("CONTACTS", value);
                  AnalyticsEvents.logEvent("requestedByPermission", sourceMap);
                }
              }
            }
          })
          .build()
          .execute();
    }
  }

  /**
   * Hides the default cards, then either searches directly or asks for permissions the first time.
   */
  private void showSearchResults() {
    setHistoryVisible(false);
    setHotWordsVisible(false);
    setH5GamesVisible(false);
    if (permissionsRequested) {
      querySearchProviders();
    } else {
      requestPermissions();
    }
  }

  /**
   * Each search gets a new Bundle holding its timestamp. For example, if searches start at 1000
   * and at 1200, a late answer stamped 1000 fails the check against 1200 and is discarded.
   */
  private void querySearchProviders() {
    lastSearchTime = System.currentTimeMillis();
    SearchBundles.BundleHolder bundleHolder = new SearchBundles.BundleHolder();
    Bundle bundle = bundleHolder.getBundle();
    bundle.putLong("new_time", lastSearchTime);

    SearchManager.getInstance(this)
        .search(this, query, bundle, new SearchCallback<SearchSection>() {
          @Override
          public void onSuccess(Context context, Bundle extras, SearchSection result) {
            // Without extras, the timestamp can't be checked, so the answer is dropped.
            if (extras == null) {
              return;
            }
            long newTime = extras.getLong("new_time", 0);
            // An equal timestamp is accepted, so answers to the current search pass.
            if (newTime < lastSearchTime) {
              return;
            }

            // Results without a header are ignored. The id is compared with each provider
            // singleton to choose a card, and unmatched ids are dropped.
            if (result != null && result.getHeader() != null) {
              if (result.getId() ==
                  SearchEngineManager.getInstance(context).getProviderId()) {
                //Web.
                netResultCard.setResults(result.getItems());
              } else if (result.getId() ==
                  AppSearchProvider.getInstance(context).getProviderId()) {
                //Recent apps.
                recentAppsCard.setResults(result.getItems());
              } else if (result.getId() ==
                  ContactSearchProvider.getInstance(context).getProviderId()) {
                contactsCard.setContacts(result.getItems());
              } else if (result.getId() ==
                  SmsSearchEngine.getInstance(context).getProviderId()) {
                messagesCard.setMessages(result.getItems());
              }
            }
          }

          // Failures change nothing, so cards keep their previous content.
          @Override
          public void onFailure(Context context, Bundle extras, SearchSection result) {
          }
        });
  }

  /**
   * The keyboard is raised first, and the guide dialog appears 300 ms later over it.
   */
  private void showKeyboardGuide() {
    searchBar.toggleKeyboard(true);
    handler.postDelayed(() -> new KeyboardGuideDialog(context).showFrom("global"), 300);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A new intent cancels any pending keyboard guide.
    keyboardPending = false;
    searchBar.resetFromIntent(intent);
  }

  /**
   * Reads the history preference and each provider's enabled state, then re-applies that state to
   * SearchManager. Disabled providers have their cards cleared so old results vanish. Turning
   * history off also erases the stored history.
   */
  private void syncSearchSettings() {
    boolean historyEnabled = LauncherPrefs.isShowSearchHistory(context);
    boolean appsEnabled = SearchManager.getInstance(context)
        .isProviderEnabled(AppSearchProvider.class);
    boolean contactsEnabled = SearchManager.getInstance(context)
        .isProviderEnabled(ContactSearchProvider.class);
    boolean smsEnabled = SearchManager.getInstance(context)
        .isProviderEnabled(SmsSearchEngine.class);
    SearchManager searchManager = SearchManager.getInstance(context);

    historyWordsCard.setEnable(historyEnabled);
    if (!historyEnabled) {
      historyWordsCard.clearHistory();
    }

    if (appsEnabled) {
      searchManager.enableProvider(AppSearchProvider.class);
    } else {
      searchManager.disableProvider(AppSearchProvider.class);
      recentAppsCard.clearResults();
    }

    if (contactsEnabled) {
      searchManager.enableProvider(ContactSearchProvider.class);
    } else {
      searchManager.disableProvider(ContactSearchProvider.class);
      contactsCard.clear();
    }

    if (smsEnabled) {
      searchManager.enableProvider(SmsSearchEngine.class);
    } else {
      searchManager.disableProvider(SmsSearchEngine.class);
      messagesCard.clear();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only successful results for the voice request code reach the search bar.
    if (requestCode == voiceRequestCode && resultCode == Activity.RESULT_OK) {
      searchBar.handleVoiceResult(data);
    }
  }

  @Override public void onBackPressed() {
    // With text present, back clears the query instead of leaving.
    if (TextUtils.isEmpty(query)) {
      super.onBackPressed();
    } else {
      searchBar.clearQuery();
    }
  }

  @Override public void onNavigateBack() {

  }

  public void markKeyboardPending() {
    keyboardPending = true;
  }

  /**
   * Settings are synced before refreshContent, so the re-run search or default view reflects
   * changes made in settings or another screen.
   */
  @Override protected void onResume() {
    super.onResume();
    searchBar.updateEngineIcon();
    historyWordsCard.refresh();
    syncSearchSettings();
    refreshContent();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onStop() {
    super.onStop();
    // Hides the voice input UI when the screen stops being visible.
    searchBar.onVoiceClickHide();
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // On regaining focus after a search, the guide is shown only while the keyboard skin is
    // available. Its flag is then cleared so the guide is not offered again.
    if (hasFocus && keyboardPending
        && MatrixSkins.isSkinAvailable(this, MatrixSkins.SkinType.KEYBOARD)) {
      showKeyboardGuide();
      MatrixSkins.setSkinEnabledFlag(this, MatrixSkins.SkinType.KEYBOARD, false);
    }
    // The return from a search is logged whether or not the guide was shown.
    if (hasFocus && keyboardPending) {
      AnalyticsEvents.logEvent("search_back_fin");
    }
    // Resetting last ensures both checks above see the pending flag on the same focus event.
    if (hasFocus && keyboardPending) {
      keyboardPending = false;
    }
  }
}
