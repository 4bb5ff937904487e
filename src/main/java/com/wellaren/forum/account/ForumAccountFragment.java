/*
 * Shows one forum module's account screen as two cards: an account card whose rows depend on
 * sign-in state, and a forum card with people and statistics rows. In onActivityCreated the
 * fragment reads the module id from its arguments, fetches that module's account state from the
 * forum data store, hides both cards and starts LoadAccountTask. That task loads the forum config,
 * logs in with stored credentials and loads user status off the main thread. It then rebuilds both
 * cards, shows them, invalidates the options menu and fades out the progress bar. The options menu
 * offers a search view only when guest search is enabled or the user is signed in, and only inside
 * MainActivity. Tapping a row launches a module activity with ARG_MODULE_ID, and signing out
 * clears stored credentials before SignOutTask runs.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener: onQueryTextSubmit opens the search screen, while
 * onClose and onQueryTextChange return false so the search view keeps its default handling.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Set in onCreate and read by onCreateView, the tasks and every card, so onCreate must run
	 * before any of them; it gives access to the config manager, forum data store and credential
	 * store.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument in onActivityCreated and passed on to every activity
	 * this fragment launches; Bundle.getLong yields 0 if the key is absent.
	 */
	protected long moduleId;

	/**
	 * Looked up in the host activity's view tree and kept hidden until the first load finishes.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a
	 * search.
	 */
	protected MenuItem searchItem = null;
	
	/**
	 * Holds the most recent load so the refresh action can tell whether one is still running.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Fetched once in onActivityCreated and never reassigned; LoadAccountTask checks its config
	 * and user fields, and both cards read its flags each time they are built.
	 */
	private ForumAccountState account;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked and the search and refresh items
		// never appear.
		setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Any PrimaryBgColor other than exactly "DARK" falls to the light layout; the view is
		// inflated without a parent and attached by the fragment machinery.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumDataStore.getAccount(moduleId);
		
		// By onActivityCreated the fragment's view is attached, so the cards can be found through
		// the activity; both are hidden until LoadAccountTask fills them.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        
		// First load; later loads come from the refresh item and from onActivityResult.
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any failure while setting up the menu, including a malformed action bar colour string
        // that makes Color.parseColor throw, is logged rather than allowed to crash the screen.
        try
        {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search appears only when guest search is enabled or a user is signed in, and only
            // inside MainActivity; for example, a signed-out user on a forum without guest search
            // gets no search item.
            if ((this.account.isGuestSearchEnabled() || this.account.isSignedIn()) && getActivity() instanceof MainActivity)
            {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // The inner try keeps a failing search view setup from skipping the icon colouring
                // below.
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Attaches the host activity's searchable configuration when the search
                    // service is available; a null manager leaves the view without it.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null)
                    {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                }
                catch (Exception ex)
                {
                    ErrorLogger.log(ex);
                }
                // Picks icons that contrast with the action bar: if the contrast colour for the
                // bar is white, white icons are used, otherwise black; the refresh icon is only
                // recoloured in this branch.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE)
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                }
                else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
            else
            {
                searchItem.setVisible(false);
            }
        }
        catch (Exception ex)
        {
        	ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none exists or the previous one has finished, so
                // refresh presses during a running load are ignored.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
                {
                	loadTask = new LoadAccountTask();
                	loadTask.execute();
                }
                break;
        }
        // Every item, refresh included, still passes through to the superclass.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload, whatever the result code; other codes are left
		// to the superclass.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}
    
    @Override
    public boolean onClose() {
        return false;
    }
    
    @Override
    public boolean onQueryTextSubmit(String query) {

        // Hands the module id and the raw query to the search activity, then collapses the search
        // item; returning true marks the submit as handled.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchItem.collapseActionView();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    
    private final class LoadAccountTask extends BackgroundTask {

    	@Override
        protected void onPreExecute() {
    		try {
    			// getView() may be null here; any exception is logged so a missing progress bar
    			// never stops the load.
    			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
    			progressBar.setVisibility(View.VISIBLE);
    		} catch (Exception ex) {
    			ErrorLogger.log(ex);
    		}
        }

        @Override
        protected Object doInBackground() {

        	// The Boolean from loadAccount becomes the task result; onPostExecute rebuilds the
        	// cards whatever its value.
        	return loadAccount();
        }

        /**
         * Runs the steps in order: load the forum config if the account has none, then, if it has
         * no user, log in with the stored credentials unless the data store is already logged in,
         * and load the user status. Any exception stops the sequence and yields false; true means
         * every needed step finished. For example, with config present, user null and a live
         * login, only loadUserStatus runs.
         */
        private Boolean loadAccount() {
        	Boolean networkIsOnline = false;
        	try {
        		if (account.config == null)
        		{
        			// Get info
        			appContext.forumDataStore.loadForumConfig(moduleId);
        		}

        		if (account.user == null)
        		{
        			// auto login account
        			if (!appContext.forumDataStore.isLoggedIn()) {
        				// Credentials are stored per account object, so the login uses this
        				// module's saved user name and password.
        				String username = appContext.credentialStore.getUserName(account);
        				String password = appContext.credentialStore.getPassword(account);
        				appContext.forumDataStore.login(username, password);
        			}

        			// get status
        			appContext.forumDataStore.loadUserStatus(moduleId);
        		}

        		networkIsOnline = true;
        	} catch (Exception ex) {
        		ErrorLogger.log(ex);
        		networkIsOnline = false;
        	}
        	return networkIsOnline;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
        	// A detached fragment has no activity or resources to build cards with, so the result
        	// is dropped.
        	if (!isAdded()) return;
        	
            // Fresh card objects are built on each load; the first load installs them with
            // setCard, and later loads pass them to the existing view's a method instead.
            AccountCard accountCardEntry = new AccountCard(appContext);
            accountCardEntry.w();
            if (accountCard.getCard() == null)
            {
            	accountCard.setCard(accountCardEntry);
            }
            else
            {
            	accountCard.a(accountCardEntry);
            }
            accountCard.setVisibility(View.VISIBLE);
            
            ForumInfoCard forumCardEntry = new ForumInfoCard(appContext);
            forumCardEntry.w();
            if (forumCard.getCard() == null)
            {
            	forumCard.setCard(forumCardEntry);
            }
            else
            {
            	forumCard.a(forumCardEntry);
            }
            forumCard.setVisibility(View.VISIBLE);
            // The search item depends on the account that was just loaded.
            getActivity().supportInvalidateOptionsMenu();
            
			try {
				// The fade-out alone leaves the bar visible, so HideProgressListener sets it to
				// GONE once the animation ends.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOutAnimation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(fadeOutAnimation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
        }
    }
    
    /**
     * Runs the data store sign-out off the main thread and then drops the forum and topic caches
     * so no data from the old session is reused.
     */
    private final class SignOutTask extends BackgroundTask {

    	private boolean signedOut;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {

        	// Called after the click handler has already cleared the user and the stored
        	// credentials.
        	signedOut = appContext.forumDataStore.signOut(moduleId);
        	
        	// Clear Cache
        	appContext.forumDataStore.forumCache = null;
        	appContext.forumDataStore.topicCache = null;

        	return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
			try
			{
				isAdded();
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
        }
    }
    
    /**
     * Forum card: a header titled with the forum string plus a list of rows rebuilt from the
     * account state each time the list is requested.
     */
    public final class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cards;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// iconUrl is left unset, so the header's binding hides its icon and shows only the
			// title held in A.
			ForumCardHeader cardHeader = new ForumCardHeader(v);
			cardHeader.A = getString(R.string.forum);
			return cardHeader;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// A new list on each call, so the rows always reflect the account state at build time.
			cards = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			
			// People needs the forum config and no restriction, plus either the forum flag or a signed-in user
			boolean showPeopleIcon = false;
			// Examples: config null means no People row, even when signed in; config present, not
			// restricted, allowPeopleList "0" and signed in means the row is shown.
			if (account.config != null && !account.isRestricted())
			{
				if ((account.config.allowPeopleList != null && account.config.allowPeopleList.equals("1")) || account.isSignedIn())
				{
					showPeopleIcon = true;
				}
			}
			if (showPeopleIcon) {
				ForumItemEntry peopleItem = new ForumItemEntry(this);
				peopleItem.primaryText = getString(R.string.people);
				peopleItem.actionType = "PEOPLE";
				peopleItem.iconResId = R.drawable.ic_group_grey600_48dp;
				cards.add(peopleItem);
			}
			
			// The Statistics row is added in every case.
			if (true) {
				ForumItemEntry statisticsItem = new ForumItemEntry(this);
				statisticsItem.primaryText = getString(R.string.statistics);
				statisticsItem.actionType = "STATISTICS";
				statisticsItem.iconResId = R.drawable.ic_view_list_grey600_18dp;
				cards.add(statisticsItem);
			}

			return cards;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject, View convertView) {
			// Binds one row: label, secondary value and icon, with a fixed translucent tint (alpha
			// 200 of 255) over the icon.
			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView img = (ImageView) convertView.findViewById(R.id.icon);

			ForumItemEntry e = (ForumItemEntry) listObject;
			label.setText(e.primaryText);
			value.setText(e.secondaryText);
			img.setImageResource(e.iconResId);
			img.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int d() {
			// Row layout follows the same "DARK" theme test as the fragment layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * One row of the forum card; its actionType decides which activity a tap opens.
		 */
		public final class ForumItemEntry extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			/**
			 * Primary description
			 */
			public String primaryText;

			/**
			 * Secondary description
			 */
			public String secondaryText;

			/**
			 * Supporting icon
			 */
			public int iconResId;

			/**
			 * Action Type
			 */
			public String actionType;

			/**
			 * Constructor with a base card.
			 *
			 * @param card
			 */
			public ForumItemEntry(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				// Every entry created in c() sets actionType before it is shown, so the equals
				// calls below run on a non-null value; an unknown type does nothing.
				it.gmariotti.cardslib.library.prototypes.a_2.d_2 onItemClickListener = new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
						ForumItemEntry item = (ForumItemEntry) listObject;
						if (item.actionType.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionType.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				};
				a(onItemClickListener);
			}
		}

		/**
		 * Header for the forum card: an optional icon loaded from iconUrl and a title taken from
		 * A.
		 */
		public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// With no view to bind there is nothing to update.
				if (view == null) {
					return;
				}
				SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (icon != null) {
					// An empty or null URL hides the icon instead of leaving an empty slot.
					if (TextUtils.isEmpty(iconUrl)) {
						icon.setVisibility(View.GONE);
					} else {
						try {
							// Reuses the icon's current controller so Fresco can recycle it, with
							// animations not autoplaying; a bad URI is logged and the icon is left
							// unchanged.
							DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
									.setAutoPlayAnimations(false).setOldController(icon.getController()).build();
							icon.setController(draweeController);

						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}
				TextView title = (TextView) view.findViewById(R.id.card_header_title);
				if (title != null) {
					// Title colour follows the "DARK" theme test, so the header stays readable on
					// either background.
					title.setText(A);
					if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}

			}
		}
	}

	/**
	 * Account card: a header with the user name and avatar when signed in, and action rows chosen
	 * by sign-in state and forum capabilities.
	 */
	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountCardHeader cardHeader = new AccountCardHeader(v);
			// Both conditions must hold to show the user; a signed-in account with an empty user
			// name falls back to the account string, and avatarUrl stays null so the default
			// avatar is used.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				cardHeader.A = account.user.userName;
				cardHeader.avatarUrl = account.user.avatarUrl;
			} else {
				cardHeader.A = getString(R.string.account);
			}
			return cardHeader;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Rows appear in a fixed order. Signed out with allowRegistration "1" gives Sign in
			// and Sign up. Signed in with messages supported but not conversations gives Messages,
			// Profile and Sign out.
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			if (!account.isSignedIn()) {
				AccountItemEntry itemEntry = new AccountItemEntry(this);
				itemEntry.primaryText = getString(R.string.sign_in);
				itemEntry.actionType = "SIGNIN";
				itemEntry.iconResId = R.drawable.ic_person_grey600_18dp;
				items.add(itemEntry);
			}
			if (!account.isSignedIn() && account.config != null && account.config.allowRegistration != null && account.config.allowRegistration.equals("1")) {
				AccountItemEntry itemEntry = new AccountItemEntry(this);
				itemEntry.primaryText = getString(R.string.sign_up);
				itemEntry.actionType = "SIGNUP";
				itemEntry.iconResId = R.drawable.ic_person_grey600_18dp;
				items.add(itemEntry);
			}
			if (account.isSignedIn() && account.supportsMessages()) {
				AccountItemEntry messageItemEntry = new AccountItemEntry(this);
				messageItemEntry.primaryText = getString(R.string.messages);
				messageItemEntry.actionType = "MESSAGE";
				messageItemEntry.iconResId = R.drawable.ic_message_grey600_18dp;
				items.add(messageItemEntry);
			}
			if (account.isSignedIn() && account.supportsConversations()) {
				AccountItemEntry itemEntry = new AccountItemEntry(this);
				itemEntry.primaryText = getString(R.string.conversations);
				itemEntry.actionType = "CONVERSATION";
				itemEntry.iconResId = R.drawable.ic_message_grey600_18dp;
				items.add(itemEntry);
			}
			if (account.isSignedIn()) {
				AccountItemEntry itemEntry = new AccountItemEntry(this);
				itemEntry.primaryText = getString(R.string.profile);
				itemEntry.actionType = "PROFILE";
				itemEntry.iconResId = R.drawable.ic_account_circle_grey600_48dp;
				items.add(itemEntry);
			}
			if (account.isSignedIn()) {
				AccountItemEntry itemEntry = new AccountItemEntry(this);
				itemEntry.primaryText = getString(R.string.sign_out);
				itemEntry.actionType = "SIGNOUT";
				itemEntry.iconResId = R.drawable.ic_person_grey600_18dp;
				items.add(itemEntry);
			}

			return items;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject, View view) {
			// Same binding and tint as the forum card rows, against the account row layout.
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			AccountItemEntry itemEntry = (AccountItemEntry) listObject;
			labelView.setText(itemEntry.primaryText);
			valueView.setText(itemEntry.secondaryText);
			iconView.setImageResource(itemEntry.iconResId);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			// Same theme test as the other row layouts.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * One row of the account card; its actionType decides what a tap does.
		 */
		public final class AccountItemEntry extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			/**
			 * Primary description
			 */
			public String primaryText;

			/**
			 * Secondary description
			 */
			public String secondaryText;

			/**
			 * Supporting icon
			 */
			public int iconResId;

			/**
			 * Action Type
			 */
			public String actionType;

			/**
			 * Constructor with a base card.
			 *
			 * @param card
			 */
			public AccountItemEntry(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				// Dispatches on actionType; every entry built in c() sets it, and any value
				// without a branch is ignored.
				it.gmariotti.cardslib.library.prototypes.a_2.d_2 onItemClickListener = new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
						AccountItemEntry item = (AccountItemEntry) listObject;
						if (item.actionType.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionType.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionType.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionType.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionType.equals("PROFILE")) {
							// Sign-in state is checked again on tap, since it may have changed
							// after the list was built; user name and id go to the profile screen.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (item.actionType.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up start through the host activity with request
							// codes 3 and 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.actionType.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.actionType.equals("SIGNOUT")) {
							// Asks before signing out; the negative button is given no listener,
							// so it only dismisses the dialog.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
											// The in-memory user and the stored credentials are
											// cleared on the main thread first, then SignOutTask
											// signs out in the background; the cast below requires
											// MainActivity as host.
											account.user = null;
											appContext.credentialStore.setUserName(account, null);
											appContext.credentialStore.setPassword(account, null);
											new SignOutTask().execute();
											((MainActivity)getActivity()).refresh();
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				};
				a(onItemClickListener);
			}
		}

		/**
		 * Header for the account card: the avatar from avatarUrl, or a themed default avatar when
		 * none is set, plus a themed title taken from A.
		 */
		public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {

			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// With no view to bind there is nothing to update.
				if (view == null) {
					return;
				}
				SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (icon != null) {
					try {
						// A null or empty avatar URL selects the bundled default avatar that
						// matches the theme.
						if (TextUtils.isEmpty(avatarUrl)) {
							if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
										.setOldController(icon.getController()).build());

							} else {
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
										.setOldController(icon.getController()).build());
							}

						} else {
							icon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
									.setAutoPlayAnimations(false).setOldController(icon.getController()).build());
						}
					} catch (Exception ex) {
						// A failing image request is logged and the icon keeps its previous image.
						ErrorLogger.log(ex);
					}
				}
				TextView title = (TextView) view.findViewById(R.id.card_header_title);
				if (title != null) {
					// Title colour follows the same "DARK" test as the rest of the screen.
					title.setText(A);
					if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}
	}
	
	/**
	 * Hides the progress bar once its fade-out animation ends; the start and repeat callbacks do
	 * nothing.
	 */
	final class HideProgressListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Without this the bar would stay visible after the fade-out animation finishes.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};
}
