/*
 * Shows a forum account's statistics as a list card. The fragment reads a module id from its
 * arguments and looks up the stored account state, then runs LoadStatisticsTask to fetch the
 * counts. The result becomes label and formatted-value pairs, one per non-null count, which
 * StatisticsCard renders as rows under a header; an empty view takes the card's place on failure
 * or when no count is present. The refresh menu item and an activity result with request code 111
 * start new loads, and a fade-out with ProgressHideListener hides the progress bar once a result
 * is applied. Layouts and title colours switch to dark variants only when the configured primary
 * background colour is exactly "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValue;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.web.forum.ForumResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {
    /**
     * The most recent load; refresh checks its status so that a second fetch is not started while
     * one is still running.
     */
    private LoadStatisticsTask loadTask;
    /**
     * Account state for moduleId; fetchStatistics checks its config to decide whether the forum
     * config must be loaded first.
     */
    private ForumAccountState moduleData;
    protected long moduleId;
    private TextView emptyView;
    private CardViewNative statsCard;
    protected ApplicationContext appContext;

    public StatisticsFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Cast to the app's ApplicationContext so that configManager and forumDataStore are
        // reachable from every later callback.
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the exact string "DARK" picks the dark layout; any other value, including a
        // different case, falls back to the light one.
        if (this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_statistics_light, null);
        }
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must carry ARG_MODULE_ID; a missing key gives getLong's default of 0.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.moduleData = this.appContext.forumDataStore.getAccount(this.moduleId);
        // The card and empty view are found through the host activity, not this fragment's view,
        // so they must be in the activity's view tree by now.
        this.statsCard = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
        // Both views start hidden so that only the progress bar shows until onPostExecute decides
        // which one to reveal.
        this.statsCard.setVisibility(View.GONE);
        this.emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);
        this.loadTask = new LoadStatisticsTask();
        this.loadTask.execute();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

            int bgColor = Color.parseColor(this.appContext.configManager.config.ActionBarBgColor);
            int foColor = ColorUtils.getContrastColor(bgColor);
            // A white foreground on the action bar gets the white icon and any other colour gets
            // the black one. If parsing the colour throws, the icon from the menu resource is left
            // unchanged.
            if (foColor == Color.WHITE) {
                refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }

        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A missing or finished task lets refresh start a new one, and taps during a
                // running load are ignored, so two refresh loads never update the same views at
                // once.
                if (this.loadTask == null || this.loadTask.status == BackgroundTask.Status.FINISHED) {
                    this.loadTask = new LoadStatisticsTask();
                    this.loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike refresh, this path starts a new load without checking loadTask's status.
        if (requestCode == 111) {
            this.loadTask = new LoadStatisticsTask();
            this.loadTask.execute();
        }
    }

    /**
     * Loads the statistics in doInBackground and applies them in onPostExecute, either rebuilding
     * the card or showing the empty view.
     */
    private class LoadStatisticsTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
            try {
                // The view lookup sits inside the try, so a missing view or progress bar is logged
                // rather than stopping the load.
                ProgressBar progressBar = (ProgressBar) StatisticsFragment.this.getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                ErrorLogger.log(exception);
            }
        }

        @Override
        protected Object doInBackground() {
            return this.fetchStatistics();
        }

        @Override
        protected void onPostExecute(Object result) {

            // A null result means fetchStatistics caught an exception.
            ForumResult<ForumStatistics> webResult = (ForumResult<ForumStatistics>) result;

            // The result can arrive after the fragment is detached; getString and getActivity
            // below need it attached, so nothing is touched otherwise.
            if (StatisticsFragment.this.isAdded()) {

                // A null result, success false or missing data each count as failure and show the
                // empty view instead of the card.
                if (webResult == null || !webResult.success || webResult.data == null) {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    // The server message is toasted only when it is non-empty, so a bare failure
                    // only shows the empty view.
                    if (webResult != null && webResult.message != null && webResult.message.length() > 0) {
                        Toast.makeText(StatisticsFragment.this.getActivity(), webResult.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The default DecimalFormat groups digits by locale, so for example 1234567
                    // threads become "1,234,567" in an English locale.
                    DecimalFormat df = new DecimalFormat();
                    List<LabelValue> statistics = new ArrayList<LabelValue>();
                    // Each count is added only when non-null, so rows keep this fixed order of
                    // threads, posts, members, active members, online and guests, with absent ones
                    // skipped.
                    if (webResult.data.totalThreads != null) {
                        LabelValue statistic = new LabelValue();
                        statistic.label = getString(R.string.total_threads);
                        statistic.value = df.format(webResult.data.totalThreads);
                        statistics.add(statistic);
                    }

                    if (webResult.data.totalPosts != null) {
                        LabelValue statistic = new LabelValue();
                        statistic.label = getString(R.string.total_posts);
                        statistic.value = df.format(webResult.data.totalPosts);
                        statistics.add(statistic);
                    }

                    if (webResult.data.totalMembers != null) {
                        LabelValue statistic = new LabelValue();
                        statistic.label = getString(R.string.total_members);
                        statistic.value = df.format(webResult.data.totalMembers);
                        statistics.add(statistic);
                    }

                    if (webResult.data.activeMembers != null) {
                        LabelValue statistic = new LabelValue();
                        statistic.label = getString(R.string.active_members);
                        statistic.value = df.format(webResult.data.activeMembers);
                        statistics.add(statistic);
                    }

                    if (webResult.data.totalOnline != null) {
                        LabelValue statistic = new LabelValue();
                        statistic.label = getString(R.string.total_online);
                        statistic.value = df.format(webResult.data.totalOnline);
                        statistics.add(statistic);
                    }

                    if (webResult.data.guestOnline != null) {
                        LabelValue statistic = new LabelValue();
                        statistic.label = getString(R.string.guest_online);
                        statistic.value = df.format(webResult.data.guestOnline);
                        statistics.add(statistic);
                    }

                    // Data whose six counts are all null still shows the empty view.
                    if (statistics.size() > 0) {
                        StatisticsCard statsCard = new StatisticsCard(appContext);

                        // statistics must be assigned before c() runs, since c() iterates it to
                        // build the rows.
                        statsCard.statistics = statistics;
                        statsCard.w();

                        // The first result installs the card with setCard; later loads pass the
                        // new card to a() on the existing view.
                        if (StatisticsFragment.this.statsCard.getCard() == null) {
                            StatisticsFragment.this.statsCard.setCard(statsCard);
                        } else {
                            StatisticsFragment.this.statsCard.a(statsCard);
                        }

                        StatisticsFragment.this.statsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        StatisticsFragment.this.statsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                try {
                    // The view can be gone even while the fragment is added, and in that case the
                    // fade-out is skipped.
                    if (StatisticsFragment.this.getView() != null) {
                        ProgressBar progressBar = (ProgressBar) StatisticsFragment.this.getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(StatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
                        // The animation only fades the bar; ProgressHideListener sets it GONE at
                        // the end so it stays hidden and stops taking layout space.
                        fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }

                } catch (Exception exception) {
                    ErrorLogger.log(exception);
                }
            }
        }

        @Override
        protected void onCancelled() {

        }

        private ForumResult<ForumStatistics> fetchStatistics() {
            ForumResult<ForumStatistics> result = null;
            try {
                // The forum config is loaded first when the account has none, so getStatistics
                // runs with it in place.
                if (StatisticsFragment.this.moduleData.config == null) {
                    StatisticsFragment.this.appContext.forumDataStore.loadForumConfig(StatisticsFragment.this.moduleId);
                }
                result = StatisticsFragment.this.appContext.forumDataStore.getStatistics(StatisticsFragment.this.moduleId);
            } catch (Exception exception) {
                ErrorLogger.log(exception);
            }

            return result;
        }
    }

    /**
     * Keeps the progress bar only so that it can be hidden when the fade-out ends; start and
     * repeat need no action.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    public final class StatisticsCard extends a_2 {
        List<LabelValue> statistics;

        private List<c_2> rows;
        /**
         * Header with an optional icon loaded from iconUrl and a title taken from A, coloured by
         * theme.
         */
        public final class StatisticsCardHeader extends i {

            public String iconUrl;

            public StatisticsCardHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            public void a(View view) {
                if (view != null) {

                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        // An empty or null iconUrl hides the icon view instead of leaving an empty
                        // placeholder.
                        if (TextUtils.isEmpty(iconUrl)) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the current controller as the old one lets Fresco reuse
                                // it when the header is rebound; animated images are not
                                // auto-played.
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController())
                                        .build());
                            } catch (Exception exception) {
                                ErrorLogger.log(exception);
                            }
                        }
                    }

                    TextView mTitleTextView = (TextView) view.findViewById(R.id.card_header_title);
                    if (mTitleTextView != null) {
                        mTitleTextView.setText(A);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            mTitleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            mTitleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class StatisticsRow extends a_3 {

            public String label;
            public String value;
            public int iconRes;

            /**
             * Tapping a row toasts its full value, which shows values that the row view cut short.
             */
            public StatisticsRow(b_2 parentCard) {
                super(parentCard);


                //Set a listener about the primary area of the Row
                a(new d_2() {
                    @Override
                    public void a(c_2 listRow) {
                        // The row arrives as c_2 and is cast back to reach value; every row here
                        // is built as a StatisticsRow in c().
                        StatisticsRow row = (StatisticsRow) listRow;
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }


        public StatisticsCard(Context context) {
            super(context);
        }

        protected i a() {
            StatisticsCardHeader header = new StatisticsCardHeader(this.v);
            // The header's A is set to the statistics string, which a(View) later writes into the
            // title view.
            header.A = StatisticsFragment.this.getString(R.string.statistics);
            return header;
        }


        protected void b() {
            this.a(false);
        }

        protected List<c_2> c() {
            // A new row list is built on each call, with label and value copied from statistics in
            // order and the same list icon on every row.
            rows = new ArrayList<c_2>();

            for (LabelValue stat : this.statistics) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = stat.label;
                row.value = stat.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;

                rows.add(row);
            }

            return rows;
        }

        @Override
        public View a(c_2 listRow, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRow statRow = (StatisticsRow) listRow;
            label.setText(statRow.label);

            //Limit string displayed.
            if (statRow.value.length() > 20) {
                value.setText(statRow.value.substring(0, 19) + "...");
            } else {
                value.setText(statRow.value);
            }

            icon.setImageResource(statRow.iconRes);

            // Every icon gets the same fixed colour filter, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }


        @Override
        public int d() {
            // Same "DARK" test as onCreateView, so the rows match the inflated fragment layout.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }
    }
}
